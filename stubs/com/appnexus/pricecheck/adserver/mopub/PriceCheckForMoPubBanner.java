// Stand-in for the AppNexus PriceCheck SDK (com.appnexus.pricecheck), a header-bidding service
// that no reachable registry serves. It holds no bids: a banner is handed back without one.
package com.appnexus.pricecheck.adserver.mopub;

import com.mopub.mobileads.MoPubView;

public final class PriceCheckForMoPubBanner {
    public interface OnAttachCompleteListener {
        void onAttachComplete(MoPubView view);
    }

    /** There is never a bid to attach, so the banner is handed back at once as it is. */
    public static void attachTopBidWhenReady(MoPubView view, String auctionId,
                                             OnAttachCompleteListener listener, int timeoutMillis) {
        // Called at once, ignoring auctionId and timeoutMillis; the real SDK first waits for bids.
        listener.onAttachComplete(view);
    }

    public static void detachUsedBid(MoPubView view) {
    }
}
