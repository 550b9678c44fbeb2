// Stand-in for the AppNexus PriceCheck SDK (com.appnexus.pricecheck), a header-bidding service
// that no reachable registry serves. It holds no bids: a banner is handed back without one.
package com.appnexus.pricecheck.demand;

public abstract class DemandSource {
}
