// Stand-in for the Amazon Mobile Ads / DTB SDK (com.amazon.device.ads), an ad service that no
// reachable registry serves. It serves no ads: every request fails.
package com.amazon.device.ads;

public class DTBAdSize {
    private final int width;
    private final int height;
    private final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }
}
