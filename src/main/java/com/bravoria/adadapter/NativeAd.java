/*
 * Holds one native ad's display texts and URLs, which a network-specific subclass fills in, and
 * tracks whether the ad was released. release sets the released flag and drops the click listener,
 * so afterwards load reports failure and clicks are no longer passed on. The holder link points
 * the ad back to the cache of the adapter that loaded it.
 */
package com.bravoria.adadapter;

/**
 * One loaded native ad: its texts, its icon and image URLs and the listeners that hear its
 * clicks. A subclass fills the fields from its network's ad.
 */
public class NativeAd extends AdClickEvent {

    /** load() flag: get the ad's resources (icon and image) ready before it is shown. */
    public static final int LOAD_RESOURCE = 1;

    /**
     * Receives the ad itself, as the clicked AdClickEvent, each time notifyAdClicked runs on a
     * live ad.
     */
    public interface NativeAdListener {
        void onAdClick(AdClickEvent clickedAd);
    }

    public interface LoadListener {
        void onLoadSucc(NativeAd ad);

        void onLoadFailed(NativeAd ad, com.tormerio.commons.utils.HSError error);
    }

    protected String title;
    protected String subtitle;
    protected String body;
    protected String iconUrl;
    protected String imageUrl;
    protected String callToAction;
    protected String actionUrl;

    private NativeAdListener nativeAdListener;
    private AcbAdapter.AdHolder holder;
    /**
     * Set once by release and never cleared again; load and notifyAdClicked both check it.
     */
    private boolean released;

    public NativeAd(AdapterConfig adapterConfig) {
        super(adapterConfig);
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getBody() {
        return body;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setNativeAdListener(NativeAdListener listener) {
        nativeAdListener = listener;
    }

    /**
     * The icon and image are URLs that the ad views load when they show them, so there is nothing
     * to fetch first: a live ad reports success, a released one failure.
     */
    public void load(int flags, LoadListener listener) {
        // With no listener there is nobody to tell, so the call does nothing, even on a released
        // ad.
        if (listener == null) {
            return;
        }
        if (released) {
            // The outcome is reported synchronously, on the caller's thread, before load returns.
            listener.onLoadFailed(this, new com.tormerio.commons.utils.HSError(1, "NativeAd is released"));
        } else {
            listener.onLoadSucc(this);
        }
    }

    /** Tells the listener that this ad was clicked. A released ad reports nothing. */
    public void notifyAdClicked() {
        if (!released && nativeAdListener != null) {
            nativeAdListener.onAdClick(this);
        }
    }

    /** The cache of the adapter that loaded this ad; null once it is out of it. */
    public AcbAdapter.AdHolder getHolder() {
        return holder;
    }

    /**
     * Package-private, so only code in this package can attach the ad to an adapter cache or
     * detach it.
     */
    void setHolder(AcbAdapter.AdHolder holder) {
        this.holder = holder;
    }

    public void removeListeners() {
        nativeAdListener = null;
    }

    public void release() {
        // The flag is set first; from then on load fails and clicks are dropped.
        released = true;
        removeListeners();
    }

    public void destroy() {
        // Same effect as release; nothing more is freed here.
        release();
    }
}
