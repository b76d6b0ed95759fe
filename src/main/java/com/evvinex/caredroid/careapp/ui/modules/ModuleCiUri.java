/*
 * Builds and reads uris in the "evvinex" scheme, where the first element is the authority and the
 * rest are path segments and query parameters. An instance is a fluent builder: create it with
 * newBuilder(), chain segment() and withParameter(), then call build(). The static helpers read
 * such uris back: they check that a uri is valid, fetch a segment by position, fetch a query
 * parameter, or split the query parameters by whether their name contains "utm_". Support for a
 * uri is answered by whether ModulesProvider has a resolver for it.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.utils.PairCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ModuleCiUri {

    public static final String TAG = ModuleCiUri.class.getSimpleName();

    public static interface Constants {

        public static final String SCHEME = "evvinex";

        public static final String URI_SCHEME = SCHEME + "://";

        public static final String WILDCARD_TEXT = "*";

        public static final String WILDCARD_NUMBER = "#";

        public static final String CUR = "cur";
    }

    public static final String SCHEME = "evvinex";

    public static final Uri BASE_URI = new Uri.Builder().scheme(
            Constants.SCHEME
    ).build();

    public static final int POSITION_PEOPLE_ID = 1;

    public static final int POSITION_ENTITY_ID = 3;
    public static final int POSITION_SUBENTITY_ID = 5;

    /**
     * Each builder starts from "evvinex:" with no authority; the first non-empty segment becomes
     * the authority.
     */
    public ModuleCiUri() {
        mBuilder = BASE_URI.buildUpon();
    }

    /**
     * A parameter is kept when "utm_" appears nowhere in its name, so "x_utm_y" is dropped as
     * well. Each pair holds the first value for its name. A null uri gives an empty list.
     */
    public static List<PairCompat<String, String>> getNonUtmParams(Uri uri) {
        List<PairCompat<String, String>> list = new ArrayList<PairCompat<String, String>>();
        if (uri != null) {
            Set<String> parameterNames = uri.getQueryParameterNames();
            for (String parameterName : parameterNames) {
                if (!parameterName.contains("utm_")) {
                    list.add(new PairCompat<String, String>(parameterName, uri.getQueryParameter(parameterName)));
                }
            }
        }
        return list;
    }

    /**
     * A null or empty string returns a new empty list without parsing; any other string is parsed
     * as a uri and filtered by the Uri overload.
     */
    public static List<PairCompat<String, String>> getUtmProperties(String queryString){
        if(!TextUtils.isEmpty(queryString)){
            return getUtmProperties(Uri.parse(queryString));
        } else {
            return new ArrayList<>();
        }
    }

    public static List<PairCompat<String, String>> getUtmProperties(Uri uri) {
        List<PairCompat<String, String>> list = new ArrayList<PairCompat<String, String>>();
        if (uri != null) {
            Set<String> parameterNames = uri.getQueryParameterNames();
            for (String parameterName : parameterNames) {
                if (parameterName.contains("utm_")) {
                    list.add(new PairCompat<String, String>(parameterName, uri.getQueryParameter(parameterName)));
                }
            }
        }
        return list;
    }

    public Uri.Builder mBuilder;
    /**
     * Stays empty until the first non-empty segment, which is what tells segment() to set the
     * authority rather than append a path.
     */
    public String mFirstSegment;

    public Uri build() {
        return mBuilder.build();
    }

    public ModuleCiUri segment(String segment) {
        if (!TextUtils.isEmpty(segment)) {
            if (TextUtils.isEmpty(mFirstSegment)) {
                mFirstSegment = segment;
                mBuilder.authority(segment);
            } else {
                mBuilder.appendEncodedPath(segment);
            }
        }
        return this;
    }

    /**
     * A null or empty value drops the whole parameter, so the key does not appear in the uri at
     * all.
     */
    public ModuleCiUri withParameter(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            mBuilder.appendQueryParameter(key, value);
        }
        return this;
    }

    public static Uri defaultScheme() {
        return Uri.parse(Constants.URI_SCHEME);
    }

    public static Uri fromItemPath(String path) {
        StringBuilder content = new StringBuilder();
        content.append(defaultScheme());
        if (path.startsWith("/")) {
            content.append(path.substring(1));
        } else {
            content.append(path);
        }
        return Uri.parse(content.toString());
    }

    public static String getEntityId(Uri ciUri){
        return getSegment(ciUri, POSITION_ENTITY_ID);
    }

    public static String getParameter(Uri ciUri, String paramterName){
        String parameter = null;

        if(isValid(ciUri)){
            parameter = ciUri.getQueryParameter(paramterName);
        }

        return parameter;
    }

    public static String getPersonId(Uri ciUri){
        return getSegment(ciUri, POSITION_PEOPLE_ID);
    }

    /**
     * Returns null, after reporting to CareDroidBugReport, when the position is past the last path
     * segment or when the uri is null, because both exceptions are caught.
     */
    public static String getSegment(Uri ciUri, int position) {
        String segment = null;
        try {
            // position 0 is the authority, the following ones are path segments
            if(position == 0){
                segment = ciUri.getAuthority();
            } else {
                // in case of a bad syntax, will throw IndexOutOfBoundsException
                segment = ciUri.getPathSegments().get(position - 1);
            }

        } catch (Exception e){
            CareDroidBugReport.report("Failed to get segment " + position + " for ciuri: " + ciUri, e);
        }
        return segment;
    }

    public static String getSubEntityId(Uri ciUri){
        return getSegment(ciUri, POSITION_SUBENTITY_ID);
    }

    public static boolean isSupported(Uri ciUri) {
        return ModulesProvider.getInstance().getResolver(ciUri) != null;
    }

    /**
     * A uri counts as valid only when it is non-null, not Uri.EMPTY, uses the evvinex scheme and
     * has a non-empty host. The host check rejects a bare "evvinex:" such as BASE_URI.
     */
    public static boolean isValid(Uri ciUri){
        boolean isValid = false;
        if (ciUri != null) {
            isValid = ciUri != Uri.EMPTY
                    && TextUtils.equals(ciUri.getScheme(), ModuleCiUri.Constants.SCHEME)
                    && !TextUtils.isEmpty(ciUri.getHost());
        }
        return isValid;
    }

    public static ModuleCiUri newBuilder() {
        return new ModuleCiUri();
    }
}
