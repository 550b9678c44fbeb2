package net.vallara.autopilot.facade;

import android.os.Parcelable;

/**
 * Parcelable, so implementations must meet that contract to pass in a Bundle or Intent;
 * getResourceType reports REMOTE or LOCAL for each key.
 */
public interface ApResource extends Parcelable {

    /**
     * The resource type.
     */
    enum ResourceType {
        /**
         * The remote resource.
         */
        REMOTE,
        /**
         * The local resource.
         */
        LOCAL
    }


    /**
     * Gets the resource key.
     *
     * @return the key
     */
    String getKey();

    /**
     * Gets the resource type.
     *
     * @return the type
     */
    ResourceType getResourceType();

    /**
     * Gets value.
     *
     * @return the value
     */
    String getValue();

}
