/*
 * Builds a TranslateAnimation from start and end deltas on each axis, read from the element's
 * stored attributes.
 */
package com.ralraria.ad.viewinflater.inflate.animation;

import android.content.Context;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.ralraria.ad.viewinflater.inflate.XmlFormatException;

class TranslateAnimationData extends AnimationData {

    protected TranslateAnimationData() {
        super(AnimationType.Translate);
    }

    @Override
    protected Animation createAnimation(Context context) throws XmlFormatException {
        // Each delta defaults to 0 and is taken as an absolute pixel offset by this
        // TranslateAnimation constructor; fromXDelta="100" with no toXDelta slides the view back
        // to its own position.
        final float fromXDelta = inflateFloatData(dataMap, 0.0f, "fromXDelta");
        final float fromYDelta = inflateFloatData(dataMap, 0.0f, "fromYDelta");
        final float toXDelta = inflateFloatData(dataMap, 0.0f, "toXDelta");
        final float toYDelta = inflateFloatData(dataMap, 0.0f, "toYDelta");

        return new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
    }

    /**
     * The four delta names and the two pivot type names count as recognized after the shared
     * attributes are tried.
     */
    @Override
    protected boolean inflateAttribute(Animation animation, String attrName, String attrValue) throws XmlFormatException {
        return super.inflateAttribute(animation, attrName, attrValue)
                || TextUtils.equals(attrName, "fromXDelta")
                || TextUtils.equals(attrName, "fromYDelta")
                || TextUtils.equals(attrName, "toXDelta")
                || TextUtils.equals(attrName, "toYDelta")
                || TextUtils.equals(attrName, "pivotXType")
                || TextUtils.equals(attrName, "pivotYType")
                ;
    }
}
