/*
 * Represents the container element, written "view", which inflates to a RelativeLayout holding its
 * children. Besides the base class's animations element, it accepts a subviews element whose
 * children are parsed recursively through ViewData.parseXml and kept in subViews in document
 * order. inflate builds the group and applies the group's own attributes first, then inflates each
 * child and adds it to the group.
 */
package com.ralraria.ad.viewinflater.inflate.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralraria.ad.viewinflater.inflate.XmlFormatException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ViewGroupData extends ViewData {

    private List<ViewData> subViews = new ArrayList<>();

    protected ViewGroupData() {
        super(ViewType.ViewGroup);
    }

    @Override
    protected View createView(Context context) {
        return new RelativeLayout(context);
    }

    @Override
    public View inflate(Context context) throws XmlFormatException {
        ViewGroup viewGroup = (ViewGroup) super.inflate(context);
        // Children are added in document order, so later children draw above earlier ones.
        for (ViewData subView : subViews) {
            View view = subView.inflate(context);
            if (view != null) {
                viewGroup.addView(view);
            }
        }
        return viewGroup;
    }

    @Override
    protected boolean parseSubElement(String workPath, XmlPullParser parser)
            throws XmlFormatException, IOException, IllegalAccessException, InstantiationException, XmlPullParserException {
        // The base class gets the first try, so an animations element is consumed there and never
        // reaches the subviews check.
        if (super.parseSubElement(workPath, parser)) {
            return true;
        }

        String subElementName = parser.getName();
        if (TextUtils.equals(subElementName, "subviews")) {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                ViewData subView = parseXml(workPath, parser);
                if (subView != null) {
                    subViews.add(subView);
                }
            }
            return true;
        }
        return false;
    }
}
