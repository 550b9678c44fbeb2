/*
 * Collects up to three ad identifiers from an ad item map into an array.
 */
package com.ralraria.ad;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HSAdConfig {
    /**
     * Reads id1, id2 and id3 in that order and skips any that are missing or empty, so an item
     * holding only id1 "a" and id3 "c" gives ["a", "c"]; the values must be Strings or the casts
     * throw.
     */
    public static String[] getIds(Map<String, Object> adItem) {
        List<String> ids = new ArrayList<String>();
        String adIdentifier = (String) adItem.get(HSAdDictKey.AdIdentifierKey);
        if (!TextUtils.isEmpty(adIdentifier)) {
            ids.add(adIdentifier);
        }

        String adSubIdentifier = (String) adItem.get(HSAdDictKey.AdSubIdentifierKey);
        if (!TextUtils.isEmpty(adSubIdentifier)) {
            ids.add(adSubIdentifier);
        }

        String adSubSubIdentifier = (String) adItem.get(HSAdDictKey.AdSubSubIdentifierKey);
        if (!TextUtils.isEmpty(adSubSubIdentifier)) {
            ids.add(adSubSubIdentifier);
        }

        return ids.toArray(new String[ids.size()]);
    }

}
