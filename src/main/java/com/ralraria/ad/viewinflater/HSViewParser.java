/*
 * Reads a view description XML into a ViewData, from a file or from a stream. Each checked
 * exception the read or the parse can raise is swallowed, logged only when HSLog is debugging, and
 * turned into a null result, so callers must check for null.
 */
package com.ralraria.ad.viewinflater;

import android.util.Xml;

import com.ralraria.ad.viewinflater.inflate.XmlFormatException;
import com.ralraria.ad.viewinflater.inflate.view.ViewData;
import com.tormerio.commons.utils.HSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HSViewParser {

    public static final String LOG_TAG = "HSViewParser";

    /**
     * The file's parent directory is passed on as the work path; try-with-resources closes the
     * stream, and a missing file surfaces as an IOException and yields null.
     */
    public static ViewData parse(File viewXmlFile) {
        ViewData viewData = null;
        try (InputStream inputStream = new FileInputStream(viewXmlFile)) {
            viewData = parse(viewXmlFile.getParent(), inputStream);
        } catch (IOException ex) {
            if (HSLog.isDebugging()) {
                HSLog.d(LOG_TAG, ex.toString());
            }
        }

        return viewData;
    }

    /**
     * The stream is not closed here; that stays with the caller.
     */
    public static ViewData parse(String workPath, InputStream in) {
        ViewData viewData = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            // A null encoding lets the parser detect it from the input; nextTag then skips to the
            // root start tag, so ViewData.parseXml is handed the parser positioned on the root
            // element.
            parser.setInput(in, null);
            parser.nextTag();
            viewData = ViewData.parseXml(workPath, parser);
        } catch (IllegalAccessException ex) {
            if (HSLog.isDebugging()) {
                HSLog.d(LOG_TAG, ex.toString());
            }
        } catch (InstantiationException ex) {
            if (HSLog.isDebugging()) {
                HSLog.d(LOG_TAG, ex.toString());
            }
        } catch (XmlPullParserException ex) {
            if (HSLog.isDebugging()) {
                HSLog.d(LOG_TAG, ex.toString());
            }
        } catch (IOException ex) {
            if (HSLog.isDebugging()) {
                HSLog.d(LOG_TAG, ex.toString());
            }
        } catch (XmlFormatException ex) {
            if (HSLog.isDebugging()) {
                HSLog.d(LOG_TAG, ex.toString());
            }
        }
        return viewData;
    }
}
