/*
 * Parses a one-element XML description with HSViewParser, inflates it against the Robolectric
 * application and checks that a "label" becomes a TextView with its tag and a normal typeface
 * style.
 */
package com.ralraria.ad.viewinflater;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HSViewParserTest {

    @Test
    public void aLabelTakesTheNormalTextStyle() throws Exception {
        String xml = "<label tag=\"title\" textStyle=\"normal\"/>";
        // The cast throws ClassCastException if inflate returns anything but a TextView for
        // "label".
        TextView label = (TextView) HSViewParser.parse("/",
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .inflate(RuntimeEnvironment.getApplication());
        assertEquals("title", label.getTag());
        assertEquals(Typeface.NORMAL, label.getTypeface().getStyle());
    }
}
