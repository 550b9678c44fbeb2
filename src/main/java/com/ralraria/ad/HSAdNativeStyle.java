/*
 * Maps each native ad style to a layout resource and resolves a style from a configuration value
 * that may be a name or a zero-based index.
 */
package com.ralraria.ad;

import com.ralraria.alarmclock.R;

public enum HSAdNativeStyle {
    NativeStyle1(R.layout.native_style_layout1),
    NativeStyle2(R.layout.native_style_layout2),
    NativeStyle3(R.layout.native_style_layout3),;

    private int layoutId;

    private static HSAdNativeStyle[] styles = HSAdNativeStyle.values();

    HSAdNativeStyle(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return this.layoutId;
    }

    private static HSAdNativeStyle get(int index) {
        return styles[index];
    }

    /**
     * Always returns a style, falling back to NativeStyle1. A String is first matched by name
     * ignoring case and then parsed as an index, so "nativestyle2" gives NativeStyle2 and "2"
     * gives NativeStyle3. Non-numeric text, out-of-range indexes such as 7, null and other types
     * all keep the default, because the exceptions are swallowed.
     */
    public static HSAdNativeStyle from(Object arg) {
        HSAdNativeStyle style = HSAdNativeStyle.NativeStyle1;
        do {
            if (arg == null) {
                break;
            }
            if (arg instanceof String) {
                String name = (String) arg;
                for (HSAdNativeStyle s : values()) {
                    if (name.equalsIgnoreCase(s.name())) {
                        style = s;
                        return style;
                    }
                }

                try {
                    style = get(Integer.parseInt(name));
                } catch (Exception e) {

                }
            } else if (arg instanceof Integer) {
                try {
                    style = get((Integer) arg);
                } catch (Exception e) {

                }
            }
        } while (false);
        return style;
    }
}
