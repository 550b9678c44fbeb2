// Stand-in for the MoPub SDK (com.mopub), an ad service that no reachable registry serves. It
// serves no ads: every banner request fails with NO_FILL.
package com.mopub.mobileads.dfp.adapters;

import com.google.android.gms.ads.mediation.NetworkExtras;

/** Extras that mark a Google request as mediated through MoPub; it carries nothing. */
public final class MoPubExtras implements NetworkExtras {
}
