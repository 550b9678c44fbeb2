// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, old API), which
// no reachable registry serves. It serves no ads: every request ends in ERROR_CODE_NO_FILL.
package com.google.android.gms.ads.mediation;

/** Marker for extras handed to a mediation adapter with a request. */
public interface NetworkExtras {
}
