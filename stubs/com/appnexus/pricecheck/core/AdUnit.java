// Stand-in for the AppNexus PriceCheck SDK (com.appnexus.pricecheck), a header-bidding service
// that no reachable registry serves. It holds no bids: a banner is handed back without one.
package com.appnexus.pricecheck.core;

import com.appnexus.pricecheck.demand.DemandSource;

import java.util.ArrayList;
import java.util.List;

public abstract class AdUnit {
    private final String auctionId;
    final List<DemandSource> demandSources = new ArrayList<>();

    protected AdUnit(String auctionId) {
        this.auctionId = auctionId;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public void addDemandSource(DemandSource source) {
        demandSources.add(source);
    }
}
