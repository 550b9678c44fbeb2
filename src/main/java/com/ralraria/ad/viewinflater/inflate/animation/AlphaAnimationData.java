/*
 * Builds an AlphaAnimation from the fromAlpha and toAlpha values stored on the element, each
 * defaulting to 0 when absent.
 */
package com.ralraria.ad.viewinflater.inflate.animation;

import android.content.Context;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ralraria.ad.viewinflater.inflate.XmlFormatException;

class AlphaAnimationData extends AnimationData {

    protected AlphaAnimationData() {
        super(AnimationType.Alpha);
    }

    @Override
    protected Animation createAnimation(Context context) throws XmlFormatException {
        final float fromAlpha = inflateFloatData(dataMap, 0.0f, "fromAlpha");
        final float toAlpha = inflateFloatData(dataMap, 0.0f, "toAlpha");
        return new AlphaAnimation(fromAlpha, toAlpha);
    }

    /**
     * The two alpha names are already consumed by createAnimation, so they are only reported as
     * recognized, after the shared attributes are tried.
     */
    @Override
    protected boolean inflateAttribute(Animation animation, String attrName, String attrValue) throws XmlFormatException {
        return super.inflateAttribute(animation, attrName, attrValue)
                || TextUtils.equals(attrName, "fromAlpha")
                || TextUtils.equals(attrName, "toAlpha")
                ;
    }
}
