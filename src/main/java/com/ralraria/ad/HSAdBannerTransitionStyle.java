/*
 * Pairs each banner transition style with a fixed integer code; get turns a code back into its
 * constant and getValue gives a constant's code.
 */
package com.ralraria.ad;

public enum HSAdBannerTransitionStyle {
    FlipFromRight(0),
    CurlUp(1),
    SlideFromRight(2),
    PushFromRight(3),
    None(100);

    private int value;

    HSAdBannerTransitionStyle(int style) {
        this.value = style;
    }

    /**
     * Unknown codes such as 4 or -1 return null, so callers must check the result; the cases 0 to
     * 3 and 100 must stay in step with the constructor arguments above.
     */
    public static HSAdBannerTransitionStyle get(int style) {
        HSAdBannerTransitionStyle transitionStyle;
        switch (style) {
            case 0:
                transitionStyle = FlipFromRight;
                break;
            case 1:
                transitionStyle = CurlUp;
                break;
            case 2:
                transitionStyle = SlideFromRight;
                break;
            case 3:
                transitionStyle = PushFromRight;
                break;
            case 100:
                transitionStyle = None;
                break;
            default:
                transitionStyle = null;
                break;
        }
        return transitionStyle;
    }

    public int getValue() {
        return value;
    }
}
