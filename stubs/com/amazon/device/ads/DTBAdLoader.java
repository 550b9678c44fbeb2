// Stand-in for the Amazon Mobile Ads / DTB SDK (com.amazon.device.ads), an ad service that no
// reachable registry serves. It serves no ads: every request fails.
package com.amazon.device.ads;

import android.content.Context;

public interface DTBAdLoader {
    void setSizes(DTBAdSize... sizes);

    void loadAd(DTBAdCallback callback);

    void stop();

    final class Factory {
        public static DTBAdLoader createAdLoader(Context context) {
            return new DTBAdLoader() {
                private boolean stopped;

                @Override
                public void setSizes(DTBAdSize... sizes) {
                }

                /** No bid is served: the callback hears a failure unless the loader was stopped. */
                @Override
                public void loadAd(DTBAdCallback callback) {
                    if (!stopped) {
                        // The failure arrives synchronously inside loadAd; the real SDK answers
                        // later, after a bid request over the network.
                        callback.onFailure(new AdError("No bid"));
                    }
                }

                @Override
                public void stop() {
                    stopped = true;
                }
            };
        }
    }
}
