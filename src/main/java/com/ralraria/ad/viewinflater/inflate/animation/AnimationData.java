/*
 * Turns one animation element of the layout XML into a stored description and later into an
 * Android Animation. parseXml picks the subclass from the element name through AnimationType,
 * stores each attribute as a raw string in dataMap and rejects child elements; inflate lets the
 * subclass build the animation from its own values, then applies the shared attributes. Values are
 * checked only at inflate time, so a bad number surfaces there as XmlFormatException.
 */
package com.ralraria.ad.viewinflater.inflate.animation;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.animation.Animation;

import com.ralraria.ad.viewinflater.inflate.XmlFormatException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AnimationData {

    /**
     * Attribute name to its raw string value, filled by parseAttributes and read both by
     * subclasses in createAnimation and by inflate.
     */
    Map<String, Object> dataMap = new HashMap<String, Object>();

    private AnimationType animationType;

    AnimationData(AnimationType type) {
        animationType = type;
    }

    private void parseAttributes(AttributeSet attrs) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            dataMap.put(attrs.getAttributeName(i), attrs.getAttributeValue(i));
        }
    }

    /**
     * Reads up to this element's END_TAG, ignoring other events; since any start tag throws, the
     * first END_TAG met is the element's own, and the parser is left on it for the caller.
     */
    private void parseSubElements(XmlPullParser parser) throws XmlFormatException, IOException, XmlPullParserException {
        while (true) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    throw new XmlFormatException(String.format("%s should not have sub element", animationType.getName()));
                case XmlPullParser.END_TAG:
                    return;
            }
        }
    }

    public static AnimationData parseXml(XmlPullParser parser) throws XmlFormatException, IOException, IllegalAccessException, InstantiationException, XmlPullParserException {
        String elementName = parser.getName();
        AnimationType type = AnimationType.from(elementName);
        if (type == null) {
            throw new XmlFormatException(String.format("Invalid animation : %s", elementName));
        }
        // Each data class has a no-argument constructor, which newInstance calls; failures surface
        // as IllegalAccessException or InstantiationException.
        AnimationData animationData = (AnimationData) type.getDataClass().newInstance();
        AttributeSet attrs = Xml.asAttributeSet(parser);
        animationData.parseAttributes(attrs);
        animationData.parseSubElements(parser);
        return animationData;
    }

    protected abstract Animation createAnimation(Context context) throws XmlFormatException;

    /**
     * createAnimation runs first so the subclass builds the object, then each stored attribute
     * goes through inflateAttribute, in the HashMap's unspecified order.
     */
    public Animation inflate(Context context) throws XmlFormatException {
        Animation animation = createAnimation(context);
        Iterator it = dataMap.keySet().iterator();
        while (it.hasNext()) {
            String attrName = (String) it.next();
            String attrValue = (String) dataMap.get(attrName);
            inflateAttribute(animation, attrName, attrValue);
        }
        return animation;
    }

    /**
     * Handles the attributes shared by every type and returns false for any other name, so an
     * override can check its own. repeatCount takes "infinite" or an integer, repeatMode takes
     * restart or reverse, and duration and startOffset are longs in milliseconds; e.g.
     * repeatCount="3" sets 3, while "three" throws an integer format XmlFormatException.
     */
    protected boolean inflateAttribute(Animation animation, String attrName, String attrValue) throws XmlFormatException {
        if (TextUtils.equals(attrName, "repeatCount")) {
            if (TextUtils.equals(attrValue, "infinite")) {
                animation.setRepeatCount(Animation.INFINITE);
            } else {
                try {
                    int value = Integer.valueOf(attrValue);
                    animation.setRepeatCount(value);
                } catch (NumberFormatException e) {
                    throw XmlFormatException.attrValueIntegerFormatException(animationType.getName(), attrName, attrValue);
                }
            }
        } else if (TextUtils.equals(attrName, "repeatMode")) {
            if (TextUtils.equals(attrValue, "restart")) {
                animation.setRepeatMode(Animation.RESTART);
            } else if (TextUtils.equals(attrValue, "reverse")) {
                animation.setRepeatMode(Animation.REVERSE);
            } else {
                throw XmlFormatException.invalidAttrValueException("Unknown reportMode", animationType.getName(), attrName, attrValue);
            }
        } else if (TextUtils.equals(attrName, "duration")) {
            try {
                long value = Long.valueOf(attrValue);
                animation.setDuration(value);
            } catch (NumberFormatException e) {
                throw XmlFormatException.attrValueLongFormatException(animationType.getName(), attrName, attrValue);
            }
        } else if (TextUtils.equals(attrName, "startOffset")) {
            try {
                long value = Long.valueOf(attrValue);
                animation.setStartOffset(value);
            } catch (NumberFormatException e) {
                throw XmlFormatException.attrValueLongFormatException(animationType.getName(), attrName, attrValue);
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Returns defaultValue when the name is absent; otherwise the string must parse as a float, so
     * "0.5" gives 0.5f and "half" throws XmlFormatException.
     */
    float inflateFloatData(Map<String, Object> dataMap, float defaultValue, String dataName) throws XmlFormatException {
        final String attrValue = (String) dataMap.get(dataName);

        if (attrValue != null) {
            try {
                defaultValue = Float.valueOf(attrValue);
            } catch (NumberFormatException e) {
                throw XmlFormatException.attrValueFloatFormatException(animationType.getName(), dataName, attrValue);
            }
        }

        return defaultValue;
    }

    /**
     * Maps absolute, relativeToSelf and relativeToParent to the Animation constants; an absent
     * name keeps defaultValue, and any other text throws.
     */
    int inflatePivotType(Map<String, Object> dataMap, int defaultValue, String dataName) throws XmlFormatException {
        final String attrValue = (String) dataMap.get(dataName);

        if (attrValue != null) {
            if (TextUtils.equals(attrValue, "absolute")) {
                defaultValue = Animation.ABSOLUTE;
            } else if (TextUtils.equals(attrValue, "relativeToSelf")) {
                defaultValue = Animation.RELATIVE_TO_SELF;
            } else if (TextUtils.equals(attrValue, "relativeToParent")) {
                defaultValue = Animation.RELATIVE_TO_PARENT;
            } else {
                throw XmlFormatException.invalidAttrValueException(animationType.getName(), dataName, attrValue);
            }
        }

        return defaultValue;
    }

    /**
     * Links each element name to its data class; each subclass constructor passes its own constant
     * back, so the two must stay in step.
     */
    enum AnimationType {
        Rotate(RotateAnimationData.class),
        Scale(ScaleAnimationData.class),
        Translate(TranslateAnimationData.class),
        Alpha(AlphaAnimationData.class);

        private Class dataClass;
        private static Map<String, AnimationType> stringMap = new HashMap<>();
        private String name;

        static {
            // Registration runs here rather than in the constructor because the constants are
            // built before stringMap is initialised. Keys are upper-cased, so Rotate, rotate and
            // ROTATE all map to Rotate.
            for (AnimationType t : values()) {
                stringMap.put(t.name.toUpperCase(), t);
            }
        }

        AnimationType(Class dataClass) {
            // The name is the constant's own text, e.g. Rotate, used for lookups and error
            // messages.
            name = toString();
            this.dataClass = dataClass;
        }

        /**
         * Returns null for a null, empty or unknown name.
         */
        public static AnimationType from(String typeStr) {
            AnimationType type = null;
            if (!TextUtils.isEmpty(typeStr)) {
                type = stringMap.get(typeStr.toUpperCase());
            }
            return type;
        }

        public Class getDataClass() {
            return dataClass;
        }

        public String getName() {
            return name;
        }
    }
}
