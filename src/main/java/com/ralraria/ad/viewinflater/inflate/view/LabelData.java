/*
 * Turns a Label element into a TextView that ellipsizes at the end. After the base class has its
 * turn, the text colour, size, font family, text style, gravity, maximum lines and extra line
 * spacing are mapped onto the view. While attributes are applied, the shadow attributes are only
 * acknowledged; inflate later reads all four from the data map and sets them in one setShadowLayer
 * call, and a missing key takes a zero default. Bad numbers, colours, styles or gravity words
 * raise XmlFormatException naming the view type, attribute and value, while a font file that fails
 * to load is only logged.
 */
package com.ralraria.ad.viewinflater.inflate.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ralraria.ad.viewinflater.inflate.FileUtils;
import com.ralraria.ad.viewinflater.inflate.XmlFormatException;
import com.tormerio.commons.utils.HSLog;

import java.util.Map;

class LabelData extends ViewData {

    protected LabelData() {
        super(ViewType.Label);
    }

    /**
     * Starts from the view's current typeface, or a normal default, so fontFamily keeps the
     * current style and textStyle keeps the current family. Attributes are applied in the data
     * map's HashMap order, so neither of the two can count on the other having run first. Always
     * returns true; when a font load throws, the starting typeface is set again.
     */
    private boolean inflateAttributeFont(TextView textView, String workPath, String attrName, String attrValue)
            throws XmlFormatException {
        Typeface typeface = textView.getTypeface();
        if (typeface == null) {
            typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        }
        if (TextUtils.equals(attrName, "fontFamily")) {
            if (attrValue.startsWith("asset://")) {
                try {
                    typeface = Typeface.createFromAsset(textView.getContext().getAssets(), attrValue.substring("asset://".length()));
                } catch (RuntimeException ex) {
                    if (HSLog.isDebugging()) {
                        HSLog.d("HSViewParser", ex.toString());
                    }
                }
            } else if (attrValue.startsWith("file://")) {
                try {
                    // Unlike the asset branch, the whole value, scheme included, goes with
                    // workPath to FileUtils.getAbsolutePath.
                    typeface = Typeface.createFromFile(FileUtils.getAbsolutePath(workPath, attrValue));
                } catch (RuntimeException ex) {
                    if (HSLog.isDebugging()) {
                        HSLog.d("HSViewParser", ex.toString());
                    }
                }
            } else {
                // Any other value is taken as a family name and is given the current style.
                typeface = Typeface.create(attrValue, typeface.getStyle());
            }
            // The two catch branches keep the earlier typeface, so this logs only when a create
            // call itself returned null.
            if (typeface == null) {
                HSLog.d("HSViewParser",
                        String.format("Create typeface failed from value : %s", attrValue));
            }
        } else if (TextUtils.equals(attrName, "textStyle")) {
            int style;
            if (TextUtils.equals(attrValue, "normal")) {
                style = Typeface.NORMAL;
            } else if (TextUtils.equals(attrValue, "bold")) {
                style = Typeface.BOLD;
            } else if (TextUtils.equals(attrValue, "italic")) {
                style = Typeface.ITALIC;
            } else if (TextUtils.equals(attrValue, "bolditalic")) {
                style = Typeface.BOLD_ITALIC;
            } else {
                // Only normal, bold, italic and bolditalic are accepted.
                throw XmlFormatException.invalidAttrValueException("Unknown text type",
                        viewType.getName(), attrName, attrValue);
            }
            // Typeface.create(Typeface, int) keeps the family and swaps the style, so "bold" on a
            // serif face gives bold serif.
            typeface = Typeface.create(typeface, style);
        }
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
        return true;
    }

    /**
     * Splits on "|" and ORs together the flag of each trimmed token, so "center_vertical | right"
     * gives CENTER_VERTICAL | RIGHT. The first unknown token stops the loop, and the error names
     * that token, not the whole value. An empty value splits into one empty token and is rejected.
     * RtlHardcoded is suppressed for the LEFT and RIGHT constants, which are accepted alongside
     * START and END.
     */
    @SuppressLint("RtlHardcoded")
    private boolean inflateAttributeGravity(TextView textView,
                                            String attrName,
                                            String attrValue)
            throws XmlFormatException {
        int gravity = 0;
        for (String gravityString : attrValue.split("\\|")) {
            gravityString = gravityString.trim();
            if (TextUtils.equals(gravityString, "top")) {
                gravity |= Gravity.TOP;
            } else if (TextUtils.equals(gravityString, "bottom")) {
                gravity |= Gravity.BOTTOM;
            } else if (TextUtils.equals(gravityString, "left")) {
                gravity |= Gravity.LEFT;
            } else if (TextUtils.equals(gravityString, "right")) {
                gravity |= Gravity.RIGHT;
            } else if (TextUtils.equals(gravityString, "center_vertical")) {
                gravity |= Gravity.CENTER_VERTICAL;
            } else if (TextUtils.equals(gravityString, "fill_vertical")) {
                gravity |= Gravity.FILL_VERTICAL;
            } else if (TextUtils.equals(gravityString, "center_horizontal")) {
                gravity |= Gravity.CENTER_HORIZONTAL;
            } else if (TextUtils.equals(gravityString, "fill_horizontal")) {
                gravity |= Gravity.FILL_HORIZONTAL;
            } else if (TextUtils.equals(gravityString, "center")) {
                gravity |= Gravity.CENTER;
            } else if (TextUtils.equals(gravityString, "fill")) {
                gravity |= Gravity.FILL;
            } else if (TextUtils.equals(gravityString, "clip_vertical")) {
                gravity |= Gravity.CLIP_VERTICAL;
            } else if (TextUtils.equals(gravityString, "clip_horizontal")) {
                gravity |= Gravity.CLIP_HORIZONTAL;
            } else if (TextUtils.equals(gravityString, "start")) {
                gravity |= Gravity.START;
            } else if (TextUtils.equals(gravityString, "end")) {
                gravity |= Gravity.END;
            } else {
                throw XmlFormatException.invalidAttrValueException(
                        "Invalid gravity",
                        viewType.getName(), attrName, gravityString);
            }
        }

        textView.setGravity(gravity);
        return true;
    }

    private boolean inflateAttributeLineSpacingExtra(TextView textView, String attrName, String attrValue)
            throws XmlFormatException {
        try {
            // The number is extra space added to each line, in pixels as setLineSpacing takes it,
            // and the multiplier stays at 1.0.
            textView.setLineSpacing(Float.valueOf(attrValue), 1.0f);
            return true;
        } catch (NumberFormatException e) {
            throw XmlFormatException.attrValueFloatFormatException(viewType.getName(), attrName, attrValue);
        }
    }

    private boolean inflateAttributeMaxLines(TextView textView, String attrName, String attrValue) throws XmlFormatException {
        try {
            textView.setMaxLines(Integer.valueOf(attrValue));
            return true;
        } catch (NumberFormatException e) {
            throw XmlFormatException.attrValueIntegerFormatException(viewType.getName(), attrName, attrValue);
        }
    }

    private boolean inflateAttributeTextColor(TextView textView, String attrName, String attrValue)
            throws XmlFormatException {
        try {
            // Color.parseColor accepts #RRGGBB, #AARRGGBB and named colours; anything else throws
            // IllegalArgumentException, which becomes an XmlFormatException.
            textView.setTextColor(Color.parseColor(attrValue));
            return true;
        } catch (IllegalArgumentException e) {
            throw XmlFormatException.invalidAttrValueException("Invalid color", viewType.getName(), attrName, attrValue);
        }
    }

    private boolean inflateAttributeTextSize(TextView textView, String attrName, String attrValue)
            throws XmlFormatException {
        try {
            // setTextSize(float) reads the number as scaled pixels (sp).
            textView.setTextSize(Float.valueOf(attrValue));
            return true;
        } catch (NumberFormatException e) {
            throw XmlFormatException.attrValueFloatFormatException(viewType.getName(), attrName, attrValue);
        }
    }

    /**
     * Returns defaultValue when the key is absent and the parsed colour otherwise. The stored
     * value is cast to String because the data map is filled from XML attribute strings.
     */
    private int inflateColorData(Map<String, Object> dataMap, int defaultValue, String key) throws XmlFormatException {
        String colorString = (String) dataMap.get(key);
        if (colorString != null) {
            try {
                defaultValue = Color.parseColor(colorString);
            } catch (IllegalArgumentException e) {
                throw XmlFormatException.invalidAttrValueException(
                        "Invalid color",
                        viewType.getName(),
                        key,
                        colorString);
            }
        }
        return defaultValue;
    }

    /**
     * Same contract as inflateColorData, but for floats: an absent key returns defaultValue, and
     * an unparseable value throws.
     */
    private float inflateFloatData(Map<String, Object> dataMap, float defaultValue, String key) throws XmlFormatException {
        String floatString = (String) dataMap.get(key);
        if (floatString != null) {
            try {
                defaultValue = Float.valueOf(floatString);
            } catch (NumberFormatException e) {
                throw XmlFormatException.attrValueFloatFormatException(viewType.getName(), key, floatString);
            }
        }
        return defaultValue;
    }

    @Override
    protected View createView(Context context) {
        TextView textView = new TextView(context);
        // Every label ellipsizes at its end, so text cut off by maxLines ends in an ellipsis.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    @Override
    public View inflate(Context context) throws XmlFormatException {
        // The shadow is set here, after all attributes, because setShadowLayer takes the radius,
        // the offsets and the colour together. A label with no shadow keys gets radius 0 and
        // colour 0, which means no shadow layer.
        View view = super.inflate(context);
        if (view != null) {
            float dx = inflateFloatData(dataMap, 0.0f, "shadowDx");
            float dy = inflateFloatData(dataMap, 0.0f, "shadowDy");
            float radius = inflateFloatData(dataMap, 0.0f, "shadowRadius");
            int color = inflateColorData(dataMap, 0, "shadowColor");
            ((TextView) view).setShadowLayer(radius, dx, dy, color);
        }
        return view;
    }

    @Override
    protected boolean inflateAttribute(View view, String name, String value) throws XmlFormatException {
        TextView textView = (TextView) view;
        if (super.inflateAttribute(view, name, value)) {
            return true;
        } else if (TextUtils.equals(name, "textColor")) {
            return inflateAttributeTextColor(textView, name, value);
        } else if (TextUtils.equals(name, "textSize")) {
            return inflateAttributeTextSize(textView, name, value);
        } else if (TextUtils.equals(name, "fontFamily") || TextUtils.equals(name, "textStyle")) {
            return inflateAttributeFont(textView, workPath, name, value);
        } else if (name != null && name.startsWith("shadow")) {
            // Shadow attributes are applied together in inflate()
            return true;
        } else if (TextUtils.equals(name, "gravity")) {
            return inflateAttributeGravity(textView, name, value);
        } else if (TextUtils.equals(name, "maxLines")) {
            return inflateAttributeMaxLines(textView, name, value);
        } else if (TextUtils.equals(name, "lineSpacingExtra")) {
            return inflateAttributeLineSpacingExtra(textView, name, value);
        }
        return false;
    }
}
