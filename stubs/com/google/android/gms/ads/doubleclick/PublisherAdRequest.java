// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, old API), which
// no reachable registry serves. It serves no ads: every request ends in ERROR_CODE_NO_FILL.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PublisherAdRequest {
    final Set<String> keywords;
    final List<NetworkExtras> networkExtras;
    final Location location;

    PublisherAdRequest(Set<String> keywords, List<NetworkExtras> networkExtras, Location location) {
        this.keywords = keywords;
        this.networkExtras = networkExtras;
        this.location = location;
    }

    public static class Builder {
        private final Set<String> keywords = new LinkedHashSet<>();
        private final List<NetworkExtras> networkExtras = new ArrayList<>();
        private Location location;

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder addNetworkExtras(NetworkExtras extras) {
            networkExtras.add(extras);
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(keywords, networkExtras, location);
        }
    }
}
