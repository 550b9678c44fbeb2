/*
 * Fits a text view's line count to its measured height once, at first draw, and logs any drawing
 * exception instead of letting it escape.
 */
package com.ralraria.ad.promptPage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tormerio.app.analytics.HSAnalytics;

public class PromptPageTextView extends TextView {

    private boolean calculatedLines = false;

    public PromptPageTextView(Context context) {
        super(context);
    }

    public PromptPageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PromptPageTextView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    private int calculateLines() {
        int height = getMeasuredHeight();
        int lineHeight = getLineHeight();
        // Integer division drops any partial line: 100 px of height with 33 px lines gives 3
        // lines.
        int lines = height / lineHeight;
        setLines(lines);
        return lines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lines = -1;
        try {
            if (!calculatedLines) {
                lines = calculateLines();
                calculatedLines = true;
            }
            super.onDraw(canvas);
        } catch (Exception e) {
            // lines stays -1 when the count was already set in an earlier draw; calculatedLines
            // stays false if the count itself threw, so the next draw tries again.
            HSAnalytics.logEvent("HSInterstitial_Error", "TextViewDraw", lines + " : " + getText());
        }
    }
}
