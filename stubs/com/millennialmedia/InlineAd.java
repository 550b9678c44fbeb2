// Stand-in for the Millennial Media SDK (com.millennialmedia), an ad service that no reachable
// registry serves. It serves no ads: every request ends in onRequestFailed.
package com.millennialmedia;

import android.view.ViewGroup;

public class InlineAd {
    public interface InlineListener {
        void onRequestSucceeded(InlineAd inlineAd);

        void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);

        void onClicked(InlineAd inlineAd);

        void onResize(InlineAd inlineAd, int width, int height);

        void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);

        void onExpanded(InlineAd inlineAd);

        void onCollapsed(InlineAd inlineAd);

        void onAdLeftApplication(InlineAd inlineAd);
    }

    public static class InlineErrorStatus {
        private final String description;

        InlineErrorStatus(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class AdSize {
        public static final AdSize BANNER = new AdSize(320, 50);
        public static final AdSize FULL_BANNER = new AdSize(468, 60);
        public static final AdSize LEADERBOARD = new AdSize(728, 90);

        public final int width;
        public final int height;

        public AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class InlineAdMetadata {
        private AdSize adSize;
        private String keywords;

        public InlineAdMetadata setAdSize(AdSize adSize) {
            this.adSize = adSize;
            return this;
        }

        public InlineAdMetadata setKeywords(String keywords) {
            this.keywords = keywords;
            return this;
        }
    }

    private final String placementId;
    private final ViewGroup container;
    private InlineListener listener;
    private int refreshInterval;

    private InlineAd(String placementId, ViewGroup container) {
        this.placementId = placementId;
        this.container = container;
    }

    /** Throws IllegalArgumentException without a placement id or a container. */
    public static InlineAd createInstance(String placementId, ViewGroup container) {
        if (placementId == null || container == null) {
            throw new IllegalArgumentException("placement id and container are required");
        }
        return new InlineAd(placementId, container);
    }

    public void setListener(InlineListener listener) {
        this.listener = listener;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    /** No ad is served: the listener hears a failed request. */
    public void request(InlineAdMetadata metadata) {
        if (listener != null) {
            // Called synchronously inside request, with the metadata ignored; the real SDK
            // requests an ad over the network and calls back later.
            listener.onRequestFailed(this, new InlineErrorStatus("No fill"));
        }
    }
}
