/*
 * Builds a RotateAnimation from the degree range and pivot stored on the element.
 */
package com.ralraria.ad.viewinflater.inflate.animation;

import android.content.Context;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.ralraria.ad.viewinflater.inflate.XmlFormatException;

class RotateAnimationData extends AnimationData {

    protected RotateAnimationData() {
        super(AnimationType.Rotate);
    }

    @Override
    protected Animation createAnimation(Context context) throws XmlFormatException {
        // Missing values default to 0 and missing pivot types to ABSOLUTE, so with no pivot given
        // the rotation turns about the view's top-left corner.
        final float fromDegrees = inflateFloatData(dataMap, 0.0f, "fromDegrees");
        final float toDegrees = inflateFloatData(dataMap, 0.0f, "toDegrees");
        final float pivotX = inflateFloatData(dataMap, 0.0f, "pivotX");
        final float pivotY = inflateFloatData(dataMap, 0.0f, "pivotY");

        // Pivot types accept absolute, relativeToSelf or relativeToParent; with relativeToSelf, a
        // pivotX of 0.5 is the view's horizontal centre.
        final int pivotXType = inflatePivotType(dataMap, Animation.ABSOLUTE, "pivotXType");
        final int pivotYType = inflatePivotType(dataMap, Animation.ABSOLUTE, "pivotYType");

        return new RotateAnimation(fromDegrees, toDegrees, pivotXType, pivotX, pivotYType, pivotY);
    }

    /**
     * The six names read in createAnimation are reported as recognized here; the shared attributes
     * are tried first and applied to the animation.
     */
    @Override
    protected boolean inflateAttribute(Animation animation, String attrName, String attrValue) throws XmlFormatException {
        return super.inflateAttribute(animation, attrName, attrValue)
                || TextUtils.equals(attrName, "fromDegrees")
                || TextUtils.equals(attrName, "toDegrees")
                || TextUtils.equals(attrName, "pivotX")
                || TextUtils.equals(attrName, "pivotY")
                || TextUtils.equals(attrName, "pivotXType")
                || TextUtils.equals(attrName, "pivotYType");
    }
}
