package com.evvinex.caredroid.careapp.service.executor;

import com.evvinex.caredroid.careapp.model.base.Session;

/**
 * Http Head request
 * <p/>
 * An HTTP HEAD request can serve several purposes:
 * <ul>
 * <li>To obtain the HTTP header information of the response.
 * <li>To inquire if the resource is available on the network.
 * <li>To obtain service information regarding the resource itself rather than the resource
 * itself. <br>
 * This is valuable in situations where interactions with the actual resource are quite costly.
 * <br>
 * One major advantage of HTTP HEAD is that it avoids the overhead that comes with transferring
 * the full resource via the network.
 * <p/>
 * Thus, You might want to use a HEAD request as a pre-test before deciding whether to do a regular
 * HTTP GET or HTTP POST request.
 * For example, if an application needs to be directed to a .wav file located on a server. <br>
 * However, it is not really aware of the actual size of that file.<br>
 * If the file were very large, and if there were more than one such file the application might need
 * to send an HTTP HEAD request first to find out the file sizes.
 */
public class HttpHeadRequest extends ClientRequest {

    /**
     * Without a session, the HEAD request is sent with no authorization.
     */
    public HttpHeadRequest(String uri) {
        this(uri, null);
    }

    public HttpHeadRequest(String uri, Session session) {
        super(uri, Method.HEAD, session);
    }

    /**
     * Final so no HEAD subclass can claim a body, since a HEAD response carries none.
     */
    @Override
    public final boolean hasBody() {
        return false;
    }

}
