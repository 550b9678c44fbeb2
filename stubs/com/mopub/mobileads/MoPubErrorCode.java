// Stand-in for the MoPub SDK (com.mopub), an ad service that no reachable registry serves. It
// serves no ads: every banner request fails with NO_FILL.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * Only three of the real enum's codes.
     */
    NO_FILL,
    NETWORK_FAILURE,
    INTERNAL_ERROR
}
