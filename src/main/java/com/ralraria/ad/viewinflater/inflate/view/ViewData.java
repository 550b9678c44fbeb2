/*
 * Parses a view description from an XmlPullParser into a tree of data objects, and later builds
 * Android views from that tree. parseXml maps the element name to a ViewType, creates that type's
 * data class by reflection, stores each XML attribute as a raw string in dataMap, and passes each
 * child element to parseSubElement. inflate creates the view through the subclass's createView and
 * applies each stored attribute through inflateAttribute. Subclasses extend inflateAttribute after
 * the base handlers for tag, layout and background have had their try. inflate also attaches any
 * parsed animations as one AnimationSet, and workPath is kept from parsing so subclasses can
 * resolve file paths.
 */
package com.ralraria.ad.viewinflater.inflate.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;

import com.ralraria.ad.viewinflater.inflate.XmlFormatException;
import com.ralraria.ad.viewinflater.inflate.animation.AnimationData;
import com.tormerio.commons.utils.HSLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ViewData {

    /**
     * Each constant names its XML element and the data class that parseXml instantiates. The name
     * is the constant's own name unless one is given, so the group element is written "view".
     */
    enum ViewType {
        ViewGroup("view",ViewGroupData.class),
        Label(LabelData.class),
        ImageView(ImageViewData.class),
        AcbNativeAdIconView(AcbNativeAdIconViewData.class);

        /**
         * Keys are upper-cased names, so from() ignores case: "label", "Label" and "LABEL" all
         * give Label. The static block fills the map once, after every constant exists.
         */
        private static Map<String, ViewType> stringMap = new HashMap<>();
        static {
            for (ViewType viewType : values()) {
                stringMap.put(viewType.name.toUpperCase(), viewType);
            }
        }

        public static ViewType from(String name) {
            // A null or empty name yields null, the same as an unknown name.
            if (TextUtils.isEmpty(name)) {
                return null;
            }
            return stringMap.get(name.toUpperCase());
        }

        private String name;
        private Class dataClass;

        ViewType(String name, Class dataClass) {
            this.name = name;
            this.dataClass = dataClass;
        }

        ViewType(Class dataClass) {
            this.name = name();
            this.dataClass = dataClass;
        }

        public Class getDataClass() {
            return dataClass;
        }

        public String getName() {
            return name;
        }
    }

    final ViewType viewType;
    /**
     * Raw attribute values keyed by attribute name, filled while parsing and read back as String
     * during inflate. It is a HashMap, so attributes are applied in no defined order.
     */
    final Map<String, Object> dataMap = new HashMap<>();
    String workPath;
    /**
     * Filled in document order from the animations child element.
     */
    private final List<AnimationData> animations = new ArrayList<>();

    ViewData(ViewType viewType) {
        this.viewType = viewType;
    }

    private int dpToPixel(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before the int cast, so 11 dp at density 1.5 is 16.5 and becomes 17 pixels.
        return (int) (dp * scale + 0.5);
    }

    private boolean inflateAttributeBackground(View view, String name, String value)
            throws XmlFormatException {
        try {
            int backgroundColor = Color.parseColor(value);
            view.setBackgroundColor(backgroundColor);
            return true;
        } catch (IllegalArgumentException e) {
            throw XmlFormatException.invalidAttrValueException(
                    "Invalid color",
                    viewType.getName(), name, value);
        }
    }

    /**
     * Edits the view's existing RelativeLayout params, or new 0×0 params if the view has none, and
     * sets them back, so several layout attributes build up on one object. If the view has params
     * of another type, an AssertionError is thrown when debug logging is on; otherwise they are
     * replaced. Returns false, before setting any params, for a layout name it does not handle.
     */
    private boolean inflateAttributeLayout(View view, String name, String value) throws XmlFormatException {
        ViewGroup.LayoutParams abstractLayoutParams = view.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams;
        if (abstractLayoutParams != null && abstractLayoutParams instanceof RelativeLayout.LayoutParams) {
            layoutParams = (RelativeLayout.LayoutParams) abstractLayoutParams;
        } else {
            if (HSLog.isDebugging() && abstractLayoutParams != null) {
                throw new AssertionError();
            }
            layoutParams = new RelativeLayout.LayoutParams(0, 0);
        }

        if (TextUtils.equals(name, "layout_alignParentRight")) {
            // Boolean.valueOf treats anything other than "true", in any case, as false; false adds
            // no rule and removes none.
            boolean alignParentRight = Boolean.valueOf(value);
            if (alignParentRight) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        } else {
            // Each margin change rewrites all four margins: left, top and right keep their current
            // values, and bottom is reset to 0.
            int left = layoutParams.leftMargin;
            int right = layoutParams.rightMargin;
            int top = layoutParams.topMargin;
            int bottom = 0;
            int length;
            // Sizes and margins share one parser: match_parent, wrap_content, or a whole number of
            // dp converted to pixels. So a margin of match_parent stores -1.
            if (TextUtils.equals(value, "match_parent")) {
                length = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (TextUtils.equals(value, "wrap_content")) {
                length = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                try {
                    length = dpToPixel(view.getContext(), Integer.valueOf(value));
                } catch (NumberFormatException e) {
                    throw XmlFormatException.attrValueIntegerFormatException(viewType.getName(), name, value);
                }
            }

            if (TextUtils.equals(name, "layout_width")) {
                layoutParams.width = length;
            } else if (TextUtils.equals(name, "layout_height")) {
                layoutParams.height = length;
            } else if (TextUtils.equals(name, "layout_marginLeft")) {
                left = length;
            } else if (TextUtils.equals(name, "layout_marginRight")) {
                right = length;
            } else if (TextUtils.equals(name, "layout_marginTop")) {
                top = length;
            } else {
                return false;
            }
            layoutParams.setMargins(left, top, right, bottom);
        }

        view.setLayoutParams(layoutParams);
        return true;
    }

    private void parseAttributes(AttributeSet attrs) {
        for (int i = 0; i < attrs.getAttributeCount(); ++i) {
            String name = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);
            setData(name, value);
        }
    }

    /**
     * Reads events up to the END_TAG that closes this element. parseSubElement must consume each
     * child through its own end tag, or the loop would stop early on a nested END_TAG. An
     * unrecognised child is an error naming the element.
     */
    private void parseSubElements(String workPath, XmlPullParser parser)
            throws XmlFormatException, IOException, IllegalAccessException, InstantiationException, XmlPullParserException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (!parseSubElement(workPath, parser)) {
                throw XmlFormatException.invalidAttrNameException(viewType.getName(), name);
            }
        }
    }

    /**
     * Expects the parser on the element's START_TAG and leaves it on the matching END_TAG. The
     * attributes are read before parseSubElements moves the parser, because the AttributeSet reads
     * whichever tag is current.
     */
    public static ViewData parseXml(String workPath, XmlPullParser parser)
            throws XmlFormatException, IOException, IllegalAccessException, InstantiationException, XmlPullParserException {
        String typeString = parser.getName();
        ViewType type = ViewType.from(typeString);
        if (type == null) {
            throw new XmlFormatException(String.format("Invaoid view type : %s", typeString));
        }

        // Reflection errors from newInstance propagate as IllegalAccessException or
        // InstantiationException.
        ViewData viewData = (ViewData) type.getDataClass().newInstance();
        viewData.setWorkPath(workPath);
        viewData.parseAttributes(Xml.asAttributeSet(parser));
        viewData.parseSubElements(workPath, parser);
        return viewData;
    }

    private void setData(String name, Object data) {
        dataMap.put(name, data);
    }

    private void setWorkPath(String workPath) {
        this.workPath = workPath;
    }

    protected abstract View createView(Context context);

    /**
     * Each call builds a new view and new animations from the same data. An XmlFormatException
     * from any attribute propagates and abandons the view. The boolean from inflateAttribute is
     * not checked, so an attribute no handler knows is passed over without error.
     */
    public View inflate(Context context) throws XmlFormatException {
        View view = createView(context);
        for (String key : dataMap.keySet()) {
            String value = (String) dataMap.get(key);
            inflateAttribute(view, key, value);
        }

        if (!animations.isEmpty()) {
            // The true argument makes every animation in the set share the set's interpolator.
            AnimationSet animationSet = new AnimationSet(true);
            for (AnimationData animationData : animations) {
                Animation animation = animationData.inflate(context);
                animationSet.addAnimation(animation);
            }
            view.setAnimation(animationSet);
        }

        return view;
    }

    /**
     * Subclasses call this first and handle their own names only when it returns false. Any name
     * starting with "layout" goes to the layout handler, which can itself return false.
     */
    protected boolean inflateAttribute(View view, String name, String value)
            throws XmlFormatException {
        if (TextUtils.equals(name, "tag")) {
            view.setTag(value);
            return true;
        } else if (name != null && name.startsWith("layout")) {
            return inflateAttributeLayout(view, name, value);
        } else if (TextUtils.equals(name, "background")) {
            return inflateAttributeBackground(view, name, value);
        }
        return false;
    }

    /**
     * Called with the parser on a child START_TAG. Returns true after consuming the animations
     * element through its end tag, or false without moving the parser for any other child, so a
     * subclass can try it.
     */
    protected boolean parseSubElement(String workPath, XmlPullParser parser)
            throws XmlFormatException, IOException, IllegalAccessException, InstantiationException, XmlPullParserException {
        String subElementName = parser.getName();
        if (TextUtils.equals(subElementName, "animations")) {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                AnimationData animationData = AnimationData.parseXml(parser);
                animations.add(animationData);
            }
            return true;
        }
        return false;
    }

}
