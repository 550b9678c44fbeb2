// Stand-in for the AppNexus PriceCheck SDK (com.appnexus.pricecheck), a header-bidding service
// that no reachable registry serves. It holds no bids: a banner is handed back without one.
package com.appnexus.pricecheck.demand.appnexus;

import com.appnexus.pricecheck.demand.DemandSource;

public class AppNexusDemandSource extends DemandSource {
    private final int memberId;

    public AppNexusDemandSource(int memberId) {
        this.memberId = memberId;
    }
}
