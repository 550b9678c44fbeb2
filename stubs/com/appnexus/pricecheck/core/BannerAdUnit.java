// Stand-in for the AppNexus PriceCheck SDK (com.appnexus.pricecheck), a header-bidding service
// that no reachable registry serves. It holds no bids: a banner is handed back without one.
package com.appnexus.pricecheck.core;

import java.util.ArrayList;
import java.util.List;

public class BannerAdUnit extends AdUnit {
    private final List<int[]> sizes = new ArrayList<>();

    public BannerAdUnit(String auctionId) {
        super(auctionId);
    }

    public void addSize(int width, int height) {
        sizes.add(new int[]{width, height});
    }
}
