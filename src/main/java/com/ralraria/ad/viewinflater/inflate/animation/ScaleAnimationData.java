/*
 * Builds a ScaleAnimation from start and end scales on each axis plus a pivot, read from the
 * element's stored attributes.
 */
package com.ralraria.ad.viewinflater.inflate.animation;

import android.content.Context;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.ralraria.ad.viewinflater.inflate.XmlFormatException;

class ScaleAnimationData extends AnimationData {

    protected ScaleAnimationData() {
        super(AnimationType.Scale);
    }

    @Override
    protected Animation createAnimation(Context context) throws XmlFormatException {
        // Every scale defaults to 0, so an element that gives fromXScale="1" but no toXScale
        // shrinks the view to zero width.
        final float fromXScale = inflateFloatData(dataMap, 0.0f, "fromXScale");
        final float fromYScale = inflateFloatData(dataMap, 0.0f, "fromYScale");
        final float toXScale = inflateFloatData(dataMap, 0.0f, "toXScale");
        final float toYScale = inflateFloatData(dataMap, 0.0f, "toYScale");

        final float pivotX = inflateFloatData(dataMap, 0.0f, "pivotX");
        final float pivotY = inflateFloatData(dataMap, 0.0f, "pivotY");

        // Pivot types default to ABSOLUTE, making pivotX and pivotY pixel offsets from the view's
        // top-left corner.
        final int pivotXType = inflatePivotType(dataMap, Animation.ABSOLUTE, "pivotXType");
        final int pivotYType = inflatePivotType(dataMap, Animation.ABSOLUTE, "pivotYType");

        // Values are read axis by axis, but the constructor wants both X scales, then both Y
        // scales, then pivot type and value for each axis.
        return new ScaleAnimation(fromXScale, toXScale, fromYScale, toYScale, pivotXType, pivotX, pivotYType, pivotY);
    }

    /**
     * Lists the eight names that createAnimation reads, so they count as recognized after the
     * shared attributes are tried.
     */
    @Override
    protected boolean inflateAttribute(Animation animation, String attrName, String attrValue) throws XmlFormatException {
        return super.inflateAttribute(animation, attrName, attrValue)
                || TextUtils.equals(attrName, "fromXScale")
                || TextUtils.equals(attrName, "fromYScale")
                || TextUtils.equals(attrName, "toXScale")
                || TextUtils.equals(attrName, "pivotXType")
                || TextUtils.equals(attrName, "pivotYType")
                || TextUtils.equals(attrName, "toYScale")
                || TextUtils.equals(attrName, "pivotX")
                || TextUtils.equals(attrName, "pivotY")
                ;
    }
}
