/*
 * Translates content URIs to BzMapUriEnum entries in two steps: an Android UriMatcher turns a URI
 * into the entry's numeric code, and a SparseArray keyed by that code returns the entry. Both
 * tables are filled in the constructor from BzMapUriEnum.values(), matcher first.
 */
package com.valrotor.bbmap.provider;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

/**
 * Maps URIs to their {@link BzMapUriEnum} entries.
 */

public class BzMapProviderUriMatcher {

    /**
     * Keyed by code, so two entries sharing a code would overwrite each other; codes must stay
     * distinct.
     */
    private SparseArray<BzMapUriEnum> mEnumsMap = new SparseArray<>();
    private UriMatcher mUriMatcher;

    public BzMapProviderUriMatcher() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        buildUriMatcher();
    }

    /**
     * Build a {@link UriMatcher} that matches the content URIs of every {@link BzMapUriEnum} entry
     */
    private void buildUriMatcher() {
        BzMapUriEnum[] uriEnums = BzMapUriEnum.values();
        int i = 0;
        for (i = 0; i < uriEnums.length; i++) {
            BzMapUriEnum uriEnum = uriEnums[i];
            mUriMatcher.addURI("com.valrotor.bbmap", uriEnum.path, uriEnum.code);
        }

        buildEnumsMap();
    }

    private void buildEnumsMap() {
        BzMapUriEnum[] uriEnums = BzMapUriEnum.values();
        int i = 0;
        for (i = 0; i < uriEnums.length; i++) {
            BzMapUriEnum uriEnum = uriEnums[i];
            mEnumsMap.put(uriEnum.code, uriEnum);
        }
    }

    public BzMapUriEnum matchUri(Uri uri) {
        // An unregistered URI gives UriMatcher.NO_MATCH (-1), which has no map entry, so matchCode
        // throws; the exception is rethrown with the URI in its message.
        final int code = mUriMatcher.match(uri);
        try {
            return matchCode(code);
        } catch (UnsupportedOperationException e) {
            throw new UnsupportedOperationException("Unknown uri " + uri);
        }
    }

    public BzMapUriEnum matchCode(int code) {
        final BzMapUriEnum matched = mEnumsMap.get(code);
        if (matched != null) {
            return matched;
        } else {
            throw new UnsupportedOperationException("Unknown uri with code " + code);
        }
    }
}
