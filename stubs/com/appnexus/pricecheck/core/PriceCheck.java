// Stand-in for the AppNexus PriceCheck SDK (com.appnexus.pricecheck), a header-bidding service
// that no reachable registry serves. It holds no bids: a banner is handed back without one.
package com.appnexus.pricecheck.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class PriceCheck {
    private static final List<AdUnit> adUnits = new ArrayList<>();

    public static void init(Context context, List<AdUnit> units) {
        adUnits.addAll(units);
    }
}
