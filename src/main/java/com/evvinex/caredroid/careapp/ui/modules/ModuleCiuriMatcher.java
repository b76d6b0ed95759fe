package com.evvinex.caredroid.careapp.ui.modules;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps ciuris (evvinex://...) to the module resolver that handles them. Each module config
 * registers its patterns in bindUris; a pattern is a ciuri whose authority and path segments are
 * literal text or a wildcard: ModuleCiUri.Constants.WILDCARD_TEXT ("*") for any segment,
 * ModuleCiUri.Constants.WILDCARD_NUMBER ("#") for a numeric one. Query parameters of a pattern
 * must be present with the same value in the matched uri. Patterns are tried in the order they
 * were added and the first match wins, so a more specific pattern is added before a general one.
 */
public class ModuleCiuriMatcher {

    public static final class Entry {

        public final Uri mUri;
        public final List<String> mSegments;
        public final ModuleResolver mResolver;

        public Entry(final Uri uri, final ModuleResolver resolver) {
            mUri = uri;
            mSegments = getSegments(uri);
            mResolver = resolver;
        }
    }

    public final List<Entry> mEntries = new ArrayList<>();

    public ModuleCiuriMatcher() {
    }

    /**
     * The authority followed by the path segments, as ModuleCiUri builds them.
     */
    public static List<String> getSegments(final Uri uri) {
        final List<String> segments = new ArrayList<>();
        final String authority = uri.getAuthority();
        if (!TextUtils.isEmpty(authority)) {
            segments.add(authority);
        }
        segments.addAll(uri.getPathSegments());
        return segments;
    }

    public void addURI(final Uri uri, final ModuleResolver resolver) {
        mEntries.add(new Entry(uri, resolver));
    }

    /**
     * @return the resolver of the first pattern matching the ciuri, or null when none does
     */
    public ModuleResolver match(final Uri uri) {
        if (uri == null || !TextUtils.equals(ModuleCiUri.Constants.SCHEME, uri.getScheme())) {
            return null;
        }
        final List<String> segments = getSegments(uri);
        for (final Entry entry : mEntries) {
            if (matchSegments(entry.mSegments, segments) && matchParameters(entry.mUri, uri)) {
                return entry.mResolver;
            }
        }
        return null;
    }

    /**
     * Every registered pattern, in registration order.
     */
    public Uri[] getUris() {
        final Uri[] uris = new Uri[mEntries.size()];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = mEntries.get(i).mUri;
        }
        return uris;
    }

    public static boolean matchSegments(final List<String> patterns, final List<String> segments) {
        if (patterns.size() != segments.size()) {
            return false;
        }
        for (int i = 0; i < patterns.size(); i++) {
            final String pattern = patterns.get(i);
            final String segment = segments.get(i);
            if (TextUtils.equals(ModuleCiUri.Constants.WILDCARD_TEXT, pattern)) {
                continue;
            }
            if (TextUtils.equals(ModuleCiUri.Constants.WILDCARD_NUMBER, pattern)) {
                if (TextUtils.isEmpty(segment) || !TextUtils.isDigitsOnly(segment)) {
                    return false;
                }
                continue;
            }
            if (!TextUtils.equals(pattern, segment)) {
                return false;
            }
        }
        return true;
    }

    public static boolean matchParameters(final Uri pattern, final Uri uri) {
        for (final String name : pattern.getQueryParameterNames()) {
            if (!TextUtils.equals(pattern.getQueryParameter(name), uri.getQueryParameter(name))) {
                return false;
            }
        }
        return true;
    }
}
