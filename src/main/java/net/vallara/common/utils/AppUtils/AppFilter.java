/*
 * Carries a whitelist and a blacklist of strings between Android components by writing both lists
 * to a Parcel and rebuilding them from one.
 */
package net.vallara.common.utils.AppUtils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppFilter implements Parcelable {

    public static final Creator<AppFilter> CREATOR = new Creator<AppFilter>() {
        @Override
        public AppFilter createFromParcel(Parcel source) {
            return new AppFilter(source);
        }

        @Override
        public AppFilter[] newArray(int size) {
            return new AppFilter[size];
        }
    };
    private List<String> whitelist = new ArrayList<>();
    private List<String> blacklist = new ArrayList<>();

    public AppFilter(Parcel source) {
        // Reads into the field lists created at declaration, in the same order writeToParcel
        // writes them; swapping either order would mix the two lists.
        source.readStringList(whitelist);
        source.readStringList(blacklist);
    }

    public AppFilter() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(whitelist);
        dest.writeStringList(blacklist);
    }
}
