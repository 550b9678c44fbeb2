/*
 * Builds the view for one native ad by inflating one of five prompt page layouts, chosen by name,
 * and binding its title, subtitle, body, action, choice, icon and primary image views to the ad.
 * After filling the ad it hides an empty body, moves the big picture in the fourth layout, crops
 * the main image, and wires the close button to finish the hosting activity. In debug builds the
 * static test title and body replace the ad text.
 */
package com.ralraria.ad.promptPage;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravoria.adadapter.ContainerView.AcbNativeAdIconView;
import com.bravoria.adadapter.ContainerView.AcbNativeAdPrimaryView;
import com.bravoria.adadapter.ContainerView.NativeAdContainerView;
import com.bravoria.adadapter.NativeAd;
import com.ralraria.alarmclock.R;
import com.tormerio.commons.utils.HSLog;

import java.util.HashMap;

public class NativeAdViewFactory {

    public enum ViewType {
        EFFECT_1(R.layout.ads_prompt_page_effect_1),
        EFFECT_2(R.layout.ads_prompt_page_effect_2),
        EFFECT_3(R.layout.ads_prompt_page_effect_3),
        EFFECT_4(R.layout.ads_prompt_page_effect_4),
        EFFECT_5(R.layout.ads_prompt_page_effect_5);

        /**
         * Built once from the constant names in lower case, so lookups ignore case: "Effect_2"
         * becomes "effect_2" and maps to EFFECT_2.
         */
        private static final HashMap<String, ViewType> stringMap;

        static {
            stringMap = new HashMap<>();
            for (ViewType type : ViewType.values()) {
                stringMap.put(type.toString().toLowerCase(), type);
            }
        }

        public static ViewType get(String str) {
            ViewType viewType = stringMap.get(str.toLowerCase());
            if (viewType == null) {
                // Any name that matches no constant, including an empty one, gets the fifth
                // layout.
                viewType = EFFECT_5;
            }
            return viewType;
        }

        private int resID;

        ViewType(int resID) {
            this.resID = resID;
        }

        public int getResID() {
            return resID;
        }
    }

    public static String testAdTitle;
    public static String testAdBody;

    public static NativeAdContainerView createNativeAdView(
            final Activity activity, ViewGroup parent, ViewType viewType, NativeAd nativeAd) {
        // Passing the parent with attachToRoot false gives the layout root its parameters without
        // adding it; the caller adds the returned container instead.
        View view = LayoutInflater.from(activity)
                .inflate(viewType.getResID(), parent, false);
        NativeAdContainerView nativeAdView = new NativeAdContainerView(activity);
        nativeAdView.setContentView(view);
        nativeAdView.setAdTitleView((TextView) view.findViewById(R.id.title));
        nativeAdView.setAdSubTitleView((TextView) view.findViewById(R.id.subtitle));
        nativeAdView.setAdBodyView((TextView) view.findViewById(R.id.content));
        nativeAdView.setAdActionView(view.findViewById(R.id.action));
        nativeAdView.setAdChoiceView((ViewGroup) view.findViewById(R.id.choice));
        nativeAdView.setAdIconView((AcbNativeAdIconView) view.findViewById(R.id.icon));
        nativeAdView.setAdPrimaryView((AcbNativeAdPrimaryView) view.findViewById(R.id.primary_view));
        nativeAdView.fillNativeAd(nativeAd);
        // 调整布局
        if (TextUtils.isEmpty(nativeAd.getBody())) {
            nativeAdView.getAdBodyView().setVisibility(View.GONE);
            if (viewType == ViewType.EFFECT_4) {
                View picView = view.findViewById(R.id.frameLayoutbigpic);
                if (picView != null) {
                    ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                        // With no body text the picture is placed below relativeLayout2 with a 10
                        // dp top margin; the +0.5 rounds the pixel count, so density 2.0 gives
                        // 20.5 and then 20 px, and density 1.5 gives 15 px.
                        params.addRule(RelativeLayout.BELOW, R.id.relativeLayout2);
                        params.topMargin = (int) (activity.getResources().getDisplayMetrics()
                                .density * 10 + 0.5);
                        picView.setLayoutParams(layoutParams);
                    }
                }
            }
        }
        nativeAdView.getAdPrimaryView().setImageViewScaleType(ImageView.ScaleType.CENTER_CROP);

        // 关闭按钮
        view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the host is AdsNativePromptActivity, finishing it leads to its onDestroy,
                // which releases the ad and clears its statics.
                activity.finish();
            }
        });

        // 测试专用
        if (HSLog.isDebugging()) {
            // Applied after fillNativeAd, so these strings overwrite whatever the ad put in the
            // title and body views.
            if (!TextUtils.isEmpty(NativeAdViewFactory.testAdTitle)) {
                TextView textView = (TextView) view.findViewById(R.id.title);
                textView.setText(NativeAdViewFactory.testAdTitle);
            }
            if (!TextUtils.isEmpty(NativeAdViewFactory.testAdBody)) {
                TextView textView = (TextView) view.findViewById(R.id.content);
                textView.setText(NativeAdViewFactory.testAdBody);
            }
        }
        return nativeAdView;
    }
}
