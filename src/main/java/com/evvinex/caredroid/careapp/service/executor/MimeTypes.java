/*
 * Shared OkHttp media type for plain-text bodies, parsed once at class load.
 */
package com.evvinex.caredroid.careapp.service.executor;

import okhttp3.MediaType;

public class MimeTypes {

    public static final MediaType MEDIA_TYPE_TEXT_PLAIN = MediaType.parse("text/plain");

}
