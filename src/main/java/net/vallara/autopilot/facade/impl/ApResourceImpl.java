package net.vallara.autopilot.facade.impl;

import android.os.Parcel;
import android.os.Parcelable;

import net.vallara.autopilot.facade.ApResource;

/**
 * ApResource的实现类
 */
public final class ApResourceImpl implements ApResource, Parcelable {

    /**
     * Wraps the module-level resource. Every getter delegates to it, and it is the only value
     * written to a parcel.
     */
    private final net.vallara.autopilot.module.base.ApResource resource;

    public ApResourceImpl(net.vallara.autopilot.module.base.ApResource resource) {
        this.resource = resource;
    }

    @Override
    public String getKey() {
        return resource.getKey();
    }

    @Override
    public ResourceType getResourceType() {
        // Any origin other than LOCAL, including null, is reported as REMOTE.
        if (resource.getType() == net.vallara.autopilot.module.base.ApResource.Location.LOCAL) {
            return ResourceType.LOCAL;
        } else {
            return ResourceType.REMOTE;
        }
    }

    @Override
    public String getValue() {
        return resource.getValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only the wrapped resource, so the Parcel constructor must read back
        // exactly that one value.
        dest.writeParcelable(resource, flags);
    }

    public ApResourceImpl(String resourceValue, String resourceKey, net.vallara.autopilot.base.data.topic.x.ResourceType resourceType) {
        // Only the local type (LOCAL) maps to a local origin and every other type becomes REMOTE.
        // resourceType must not be null, since equals is called on it.
        resource = new net.vallara.autopilot.module.base.ApResource(resourceValue, resourceKey,
                (resourceType.equals(net.vallara.autopilot.base.data.topic.x.ResourceType.LOCAL) ? net.vallara.autopilot.module.base.ApResource.Location.LOCAL : net.vallara.autopilot.module.base.ApResource.Location.REMOTE));
    }

    protected ApResourceImpl(Parcel in) {
        // Uses the wrapped class's loader so the nested parcelable can be resolved while
        // unparceling.
        this.resource = in.readParcelable(net.vallara.autopilot.module.base.ApResource.class.getClassLoader());
    }

    public static final Creator<ApResourceImpl> CREATOR = new Creator<ApResourceImpl>() {
        @Override
        public ApResourceImpl createFromParcel(Parcel source) {
            return new ApResourceImpl(source);
        }

        @Override
        public ApResourceImpl[] newArray(int size) {
            return new ApResourceImpl[size];
        }
    };
}
