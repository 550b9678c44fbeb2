/*
 * Container that holds one ad layout plus references, set by the caller, to views that show the
 * ad's parts. bindNativeAd writes the ad's texts into the referenced views that are TextViews,
 * starts the icon and image loads when the ad has URLs, and wires up click reporting. fillNativeAd
 * does exactly the same by calling bindNativeAd.
 */
package com.bravoria.adadapter.ContainerView;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravoria.adadapter.NativeAd;

import java.util.List;

/**
 * Holds an ad's layout and the views in it that show the ad's parts. bindNativeAd fills them
 * from the ad and makes the click views (all of the layout when no list is set) report clicks to
 * the ad.
 */
public class NativeAdContainerView extends FrameLayout {
    private View contentView;
    private View adTitleView;
    private View adSubTitleView;
    private View adBodyView;
    private View adActionView;
    private ViewGroup adChoiceView;
    private AcbNativeAdIconView adIconView;
    private AcbNativeAdPrimaryView adPrimaryView;
    private List<View> clickViewList;

    public NativeAdContainerView(Context context) {
        super(context);
    }

    public void setContentView(View contentView) {
        // Any earlier layout is removed first, so the container holds at most one; null leaves it
        // empty and sets contentView to null.
        removeAllViews();
        this.contentView = contentView;
        if (contentView != null) {
            addView(contentView);
        }
    }

    public View getContentView() {
        return contentView;
    }

    public void setAdTitleView(View view) {
        // The setters only keep the reference; the view is not added to this container here.
        adTitleView = view;
    }

    public View getAdTitleView() {
        return adTitleView;
    }

    public void setAdSubTitleView(View view) {
        adSubTitleView = view;
    }

    public View getAdSubTitleView() {
        return adSubTitleView;
    }

    public void setAdBodyView(View view) {
        adBodyView = view;
    }

    public View getAdBodyView() {
        return adBodyView;
    }

    public void setAdActionView(View view) {
        adActionView = view;
    }

    public View getAdActionView() {
        return adActionView;
    }

    public void setAdChoiceView(ViewGroup view) {
        adChoiceView = view;
    }

    public ViewGroup getAdChoiceView() {
        return adChoiceView;
    }

    public void setAdIconView(AcbNativeAdIconView view) {
        adIconView = view;
    }

    public AcbNativeAdIconView getAdIconView() {
        return adIconView;
    }

    public void setAdPrimaryView(AcbNativeAdPrimaryView view) {
        adPrimaryView = view;
    }

    public AcbNativeAdPrimaryView getAdPrimaryView() {
        return adPrimaryView;
    }

    public void setClickViewList(List<View> views) {
        clickViewList = views;
    }

    public void fillNativeAd(NativeAd nativeAd) {
        bindNativeAd(nativeAd);
    }

    public void bindNativeAd(final NativeAd nativeAd) {
        // A view that is null or not a TextView is skipped silently, while a TextView gets the
        // text even when it is null, which clears it.
        setText(adTitleView, nativeAd.getTitle());
        setText(adSubTitleView, nativeAd.getSubtitle());
        setText(adBodyView, nativeAd.getBody());
        setText(adActionView, nativeAd.getCallToAction());
        // With no URL the icon is left as it was, so a view reused for another ad keeps the
        // earlier icon.
        if (adIconView != null && !TextUtils.isEmpty(nativeAd.getIconUrl())) {
            adIconView.loadIcon(getContext(), nativeAd.getIconUrl());
        }
        if (adPrimaryView != null && !TextUtils.isEmpty(nativeAd.getImageUrl())) {
            adPrimaryView.loadImage(nativeAd.getImageUrl());
        }
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click reports to the ad bound last, since setOnClickListener replaces the
                // listener from an earlier bind.
                nativeAd.notifyAdClicked();
            }
        };
        // Any non-null list, even an empty one, replaces the whole-layout default; with an empty
        // list no view reports clicks.
        if (clickViewList != null) {
            for (View view : clickViewList) {
                view.setOnClickListener(onClick);
            }
        } else if (contentView != null) {
            contentView.setOnClickListener(onClick);
        }
    }

    private static void setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
