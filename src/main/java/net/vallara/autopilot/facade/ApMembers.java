package net.vallara.autopilot.facade;

import android.os.Parcelable;

/**
 * Implementations must also meet the Parcelable contract so they can travel in a Bundle or Intent.
 */
public interface ApMembers extends Parcelable {

    /**
     * Gets member.
     *
     * @param <T>        the type parameter
     * @param key        the member key
     * @param memberType the member type
     * @return the corresponding member
     */
    <T>
    T getMember(final String key, final Class<T> memberType);
}
