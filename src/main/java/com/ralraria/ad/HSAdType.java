/*
 * Catalogues ad network types, each paired with the adapter class that serves it (or null when
 * there is none) and a minimum SDK value. from resolves a type from a configuration value given as
 * a name or a zero-based ordinal, so the order of the constants is part of the numeric format.
 * Several types share one adapter class: Nexage and Millennial both use HSMillennialAdapter, and
 * every type whose name ends in Native uses HSNativeAdapter.
 */
package com.ralraria.ad;

import com.ralraria.ad.adapter.HSAdAdapter;
import com.ralraria.ad.adapter.HSAdCaffeAdapter;
import com.ralraria.ad.adapter.HSAdMobAdapter;
import com.ralraria.ad.adapter.HSAdMobExpressAdapter;
import com.ralraria.ad.adapter.HSAmazonAdapter;
import com.ralraria.ad.adapter.HSAmazonMopubAdapter;
import com.ralraria.ad.adapter.HSAppNexusMopubAdapter;
import com.ralraria.ad.adapter.HSDFPAdapter;
import com.ralraria.ad.adapter.HSFacebookAdapter;
import com.ralraria.ad.adapter.HSInneractiveAdapter;
import com.ralraria.ad.adapter.HSMillennialAdapter;
import com.ralraria.ad.adapter.HSMopubAdapter;
import com.ralraria.ad.adapter.HSNativeAdapter;
import com.ralraria.ad.adapter.HSSmaatoAdapter;

public enum HSAdType {
    None(null),
    Internal(null),
    Apple(null),
    Google(null),
    AdMob(HSAdMobAdapter.class, 9),
    InMobi(null),
    AdMobExpress(HSAdMobExpressAdapter.class, 9),
    JumpTap(null),
    MdotM(null),
    Millennial(HSMillennialAdapter.class, 16),
    MoPub(HSMopubAdapter.class, 9),
    Amazon(HSAmazonAdapter.class, 4),
    Flurry(null),
    DFP(HSDFPAdapter.class, 14),
    RevMob(null),
    TapIt(null),
    Greystripe(null),
    MOcean(null),
    Madvertise(null),
    Inneractive(HSInneractiveAdapter.class, 8),
    Nexage(HSMillennialAdapter.class, 16),
    Facebook(HSFacebookAdapter.class, 15),
    MobFox(null),
    Smaato(HSSmaatoAdapter.class, 9),
    UC(null),
    AdX(HSAdMobAdapter.class, 9),
    FacebookNative(HSNativeAdapter.class, 15),
    AdmobNative(HSNativeAdapter.class, 9),
    AdXNative(HSNativeAdapter.class, 9),
    HSAdCaffe(HSAdCaffeAdapter.class, 9),
    MoPubNative(HSNativeAdapter.class, 9),
    AppnextNative(HSNativeAdapter.class, 9),
    ApplovinNative(HSNativeAdapter.class, 9),
    AppNexusMopub(HSAppNexusMopubAdapter.class, 9),
    AvocarrotNative(HSNativeAdapter.class, 9),
    AmazonMopub(HSAmazonMopubAdapter.class, 9),
    YeahmobiNative(HSNativeAdapter.class, 15),
    /**
     * Inserting, removing or reordering constants shifts every later ordinal and so changes what
     * numeric values resolve to; for example, MoPub is currently index 10.
     */
    ;

    private Class<? extends HSAdAdapter> adapterClass;
    /**
     * Defaults to 4 for constants built with the one-argument constructor; the two-argument
     * constructor overwrites it, because field initializers run before the constructor body.
     */
    private int minimumSupportSDK = 4;

    HSAdType(Class<? extends HSAdAdapter> adapterClass) {
        this.adapterClass = adapterClass;
    }

    HSAdType(Class<? extends HSAdAdapter> adapterClass, int minimumSupportSDK) {
        this.adapterClass = adapterClass;
        this.minimumSupportSDK = minimumSupportSDK;
    }

    /**
     * Cached copy of values() that get indexes by ordinal.
     */
    private static HSAdType[] types = HSAdType.values();

    private static HSAdType get(int index) {
        return types[index];
    }

    public Class<? extends HSAdAdapter> getAdapterClass() {
        return this.adapterClass;
    }

    public int getMinimumSupportSDK() {
        return this.minimumSupportSDK;
    }

    /**
     * Returns null rather than a default when arg is null, is neither a String nor an Integer, or
     * matches nothing. A String is matched by name ignoring case and then parsed as an ordinal, so
     * "admob" and "4" both give AdMob, while "99" or "abc" give null because the exceptions are
     * swallowed.
     */
    public static HSAdType from(Object arg) {
        HSAdType type = null;
        do {
            if (arg == null) {
                break;
            }

            if (arg instanceof String) {
                String name = (String) arg;
                for (HSAdType t : values()) {
                    if (name.equalsIgnoreCase(t.name())) {
                        type = t;
                        return type;
                    }
                }

                try {
                    type = get(Integer.parseInt(name));
                } catch (Exception e) {

                }
            } else if (arg instanceof Integer) {
                try {
                    type = get((Integer) arg);
                } catch (Exception e) {

                }
            }
        } while (false);

        return type;
    }
}
