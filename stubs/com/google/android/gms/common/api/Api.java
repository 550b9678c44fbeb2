// Stand-in for Google Play services' Api descriptor (com.google.android.gms:play-services-base).
// The served library's Api needs a real client of Google Play services, which this host lacks, so
// here it is only a name that GoogleApiClient.Builder.addApi records.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    /**
     * The real constructor also takes a client builder.
     */
    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
