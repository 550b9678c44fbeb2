/*
 * Frame filled by a single AcbNativeAdIconView, so the main image follows the same loading rules
 * as icons: local URIs load at once and http(s) URLs load in the background.
 */
package com.bravoria.adadapter.ContainerView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The ad's main image, filling this frame.
 */
public class AcbNativeAdPrimaryView extends FrameLayout {
    private final AcbNativeAdIconView imageView;

    public AcbNativeAdPrimaryView(Context context) {
        this(context, null);
    }

    public AcbNativeAdPrimaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new AcbNativeAdIconView(context);
        // Matching the parent on both sides makes the image cover the whole frame; the scale type
        // then decides how the image is fitted or cropped.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageViewScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    public void loadImage(String url) {
        imageView.loadIcon(getContext(), url);
    }
}
