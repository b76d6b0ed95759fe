package com.evvinex.caredroid.careapp.service.executor;

import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.MockHandler;
import com.evvinex.caredroid.careapp.utils.Base64Utils;

import org.apache.http.entity.mime.content.ContentBody;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * This class describes an http request.
 * <p/>
 * It essentially contains the following fields:
 * <ul>
 * <li>URL: (required)
 * <li>HTTP method: GET, POST, PUT, DELETE or HEAD (required)
 * <li>Query parameters: a list of key/value
 * <li>Body content: in case of form data (x/www-urlformencoded)
 * <li>List of parts: in case of multipart POST/PUT
 * <li>Handler: parsing handler to process web service responses (required)
 * <ul/>
 */
public abstract class ClientRequest {

    public static enum Method {GET, POST, PUT, DELETE, HEAD}

    /**
     * Handler to interpret web services' response.
     */
    private BaseHandler handler = new MockHandler();

    protected String uri;

    private String tag;
    private final Method method;
    private final Session session;

    /**
     * Raw body content.
     */
    private String bodyContent;

    /**
     * Multipart message: a list of {@link Part} objects.
     */
    private List<Part> parts;

    private boolean isMultipart;

    private boolean authorizationRequired;

    /**
     * Multipart message: a body message.
     */
    public static class Part {

        final String name;
        final ContentBody body;

        public Part(String name, ContentBody body) {
            this.name = name;
            this.body = body;
        }
    }

    /**
     * Query parameters: a list of key/value.
     */
    private HashMap<String, String> queryParams;

    /**
     * Base constructor.
     *
     * @param path      the resource path
     * @param resId     the resource id
     * @param subPath   the subpath after the relation path
     * @param subRelId  the subrelation id, if any
     * @param extraPath not used
     * @param relPath   the relation path, if any
     * @param relId     the relation id, if any
     * @param grandPath the grand path, if any
     * @param extraId   not used
     * @param method    the Http verb
     * @param session   the session
     */
    private ClientRequest(String path, String resId, String subPath, String subRelId, String extraPath, String relPath, String relId, String grandPath, String extraId, Method method, Session session) {
        // The verb and session are fixed at construction; only the handler, body, parts, tag and
        // query parameters can change later.
        this.method = method;
        this.session = session;
        this.isMultipart = false;

        // The id arguments pick the URI shape: no resId gives "path", no subPath gives
        // "path/resId", no subRelId gives "path/resId/subPath/relPath" with an optional relId, and
        // otherwise all six segments plus an optional grandPath.
        if (resId == null) {
            this.uri = path;
        } else if (subPath == null) {
            this.uri = path + "/" + resId;
        } else if (subRelId == null) {
            // subPath comes before relPath in the joined string, so for example path "beloveds",
            // resId "101", subPath "notes", relPath "x" gives "beloveds/101/notes/x".
            this.uri = path + "/" + resId + "/" + subPath + "/" + relPath;
            // An empty or null relId adds no segment, so the URI never ends in a bare slash from
            // it.
            if (!TextUtils.isEmpty(relId)) {
                this.uri = this.uri + "/" + relId;
            }
        } else {
            // relId is joined in without a check, so a null value here becomes the text "null" in
            // the path.
            this.uri = path + "/" + resId + "/" + relPath + "/" + subPath + "/" + relId + "/" + subRelId;
            if (!TextUtils.isEmpty(grandPath)) {
                this.uri = this.uri + "/" + grandPath;
            }
        }

        // Authorization follows the session alone: any non-null session marks the request as
        // needing a token.
        if (session == null) {
            this.authorizationRequired = false;
        } else {
            this.authorizationRequired = true;
        }

        // Created here so putQueryParam and getQueryParam can be called on any request without a
        // null check.
        queryParams = new HashMap<String, String>();
    }

    /**
     * Constructor for "unary" resource URLs, such as: <br/>
     * <br/>
     * <i>Constructor parameters</i><br/>
     * - uri: beloveds" <br/>
     * - method: POST <br/>
     * <br/>
     * <i>Corresponding request</i><br/>
     * - POST: /api/beloveds
     *
     * @param path    the resource path
     * @param method  the Http verb
     * @param session the session
     */
    public ClientRequest(final String path, final Method method, final Session session) {
        // Passing a null resId makes the private constructor use the path unchanged as the URI.
        this(path, null, method, session); // Resource id should be ignored in the call below
    }

    /**
     * Constructor for "1st level" resource URLs, such as: <br/>
     * <br/>
     * <i>Constructor parameters</i><br/>
     * - resourcePath: "beloveds" <br/>
     * - resourceId: 101 <br/>
     * - method: PUT <br/>
     * <br/>
     * <i>Corresponding request</i><br/>
     * - PUT: /api/beloveds/101
     *
     * @param path   the resource path
     * @param resId  the resource id
     * @param method the Http verb
     */
    public ClientRequest(final String path, final String resId, final Method method) {
        // A null session means requests built this way are sent without authorization.
        this(path, resId, method, null); // Resource id should be set in the call below
    }

    /**
     * Constructor for "1st level" resource URLs, such as: <br/>
     * <br/>
     * <i>Constructor parameters</i><br/>
     * - resPath: "beloveds" <br/>
     * - resId: 101<br/>
     * - method: PUT <br/>
     * <br/>
     * <i>Corresponding request</i><br/>
     * - PUT: /api/beloveds/101
     *
     * @param path    the resource path
     * @param resId   the resource id
     * @param method  the Http verb
     * @param session the session
     */
    public ClientRequest(final String path, final String resId, final Method method, final Session session) {
        // A null subPath stops URI building at "path/resId", so the two relation ids passed here
        // never reach the URI.
        this(path, resId, null, BaseCachedModel.INVALID_SERVER_ID, BaseCachedModel.INVALID_SERVER_ID, method, session);
    }

    /**
     * Constructor for "2nd level" resource URLs.
     *
     * @param path    the resource path
     * @param resId   the resource id
     * @param relPath the relation path
     * @param relId   the relation id
     * @param method  the Http verb
     * @param session the session
     */
    public ClientRequest(final String path, final String resId, final String relPath, final String relId, final Method method, final Session session) {
        // Same signature order as the 3rd-level constructor but with subRelId null, so the URI
        // takes the subPath/relPath form.
        this(path, resId, relPath, relId, null, method, session);
    }

    /**
     * Constructor for "3rd level" resource URLs.
     *
     * @param path     the resource path
     * @param resId    the resource id
     * @param subPath  the relation path
     * @param relId    the relation id
     * @param subRelId the subrelation id
     * @param method   the Http verb
     * @param session  the session
     */
    public ClientRequest(final String path, final String resId, final String subPath, final String relId, final String subRelId, final Method method, final Session session) {
        // The null becomes subRelId in the next call; the argument named relId here is passed on
        // as that call's relPath.
        this(path, resId, subPath, null, relId, subRelId, method, session);
    }

    /**
     * Constructor for "4th level" resource URLs.
     *
     * @param path      the resource path
     * @param resId     the resource id
     * @param subPath   the relation path
     * @param relId     the relation id
     * @param subRelId  the subrelation id
     * @param grandPath the grand path
     * @param method    the Http verb
     * @param session   the session
     */
    public ClientRequest(final String path, final String resId, final String subPath, final String relId, final String subRelId, final String grandPath, final Method method, final Session session) {
        // The null is passed as that call's relPath and the named relId as its grandPath.
        this(path, resId, subPath, relId, subRelId, grandPath, null, method, session);
    }

    /**
     * Constructor for the most nested resource URLs.
     *
     * @param path      the resource path
     * @param resId     the resource id
     * @param subPath   the subpath after the relation path
     * @param subRelId  the subrelation id
     * @param relPath   the relation path
     * @param relId     the relation id
     * @param grandPath the grand path
     * @param method    the Http verb
     * @param session   the session
     */
    public ClientRequest(final String path, final String resId, final String subPath, final String subRelId, final String relPath, final String relId, final String grandPath, final Method method, final Session session) {
        // extraPath and extraId are passed as null and never read by the private constructor.
        this(path, resId, subPath, subRelId, null, relPath, relId, grandPath, null, method, session);
    }

    public final boolean isMultipart() {
        return isMultipart;
    }

    public final void setMultipart(final boolean isMultipart) {
        this.isMultipart = isMultipart;
    }

    /**
     * Reads the session without a check, so this must only be called when
     * isAuthorizationRequired() is true.
     */
    public final String getEncodedAuthToken() {
        return new String(Base64Utils.encode(session.getAuthToken().getBytes()));
    }

    /**
     * Defaults to true; subclasses whose verb carries no body return false.
     */
    public boolean hasBody() {
        return true;
    }

    public final boolean isAuthorizationRequired() {
        return authorizationRequired;
    }

    public final BaseHandler getHandler() {
        return handler;
    }

    public final void setHandler(final BaseHandler handler) {
        this.handler = handler;
    }

    public final String getBodyContent() {
        return bodyContent;
    }

    public final void setBodyContent(final String content) {
        bodyContent = content;
    }

    public final Method getMethod() {
        return method;
    }

    public final List<Part> getParts() {
        return parts;
    }

    public final void setParts(final List<Part> parts) {
        this.parts = parts;
    }

    /**
     * Returns a constant containing the <strong>uppercase</strong> name of the http method
     *
     * @return the name of the http method
     */
    public final String getMethodName() {
        // Enum constants are declared in upper case, so this gives the HTTP verb text, such as
        // "PUT".
        return method.toString();
    }

    /**
     * Returns a URI, with additional query parameters
     *
     * @return the full URI
     */
    public final URI getUri() {
        // Query parameters are added at each call and never stored in the uri field, so the base
        // path is left unchanged.
        Uri.Builder uriBuilder = Uri.parse(this.uri).buildUpon();

        if (queryParams != null) {
            Set<Entry<String, String>> set = queryParams.entrySet();
            for (Entry<String, String> entry : set) {
                // HashMap order is not defined, so the order of parameters in the query string can
                // vary between calls.
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        // The Android Uri builder encodes the keys and values; the result is then turned into a
        // java.net.URI.
        return URI.create(uriBuilder.build().toString());
    }

    /**
     * Returns the full URI as a string.
     *
     * @return uri with parameters
     */
    public final String getUriString() {
        return getUri().toString();
    }

    public final void putQueryParam(String key, String value) {
        queryParams.put(key, value);
    }

    public final String getQueryParam(String param) {
        return queryParams.get(param);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ClientRequest [mFullUri=");
        sb.append(uri);
        sb.append(", mHttpMethod=");
        sb.append(method);
        sb.append(", mSession=");
        // The session is printed through its own toString, and the body content is printed as is.
        sb.append(session);
        sb.append(", mBodyContent=");
        sb.append(bodyContent);
        sb.append(", mIsMultipart=");
        sb.append(isMultipart);
        sb.append(", mHandler=");
        sb.append(handler);
        sb.append(", mIsAuthorizationRequired=");
        sb.append(authorizationRequired);
        sb.append("]");
        return sb.toString();
    }

    public final String getTag() {
        return tag;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

}
