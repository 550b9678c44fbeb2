// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), an ad service that no
// reachable registry serves. It serves no ads: every request ends in onError.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
