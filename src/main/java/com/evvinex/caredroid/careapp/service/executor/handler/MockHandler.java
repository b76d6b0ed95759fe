package com.evvinex.caredroid.careapp.service.executor.handler;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.service.executor.ClientRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

import java.io.InputStreamReader;

/**
 * Handler that is used to remove the database business logic from the handled request.
 */
public class MockHandler extends BaseJsonHandler {

    /**
     * Default handler for every ClientRequest, so a request with no handler set still gets a
     * response handler.
     */
    @Override
    public final void handle(final Context c, final ClientRequest r, final InputStreamReader in) {
        // Do nothing
    }

    @Override
    public void parse(final Context context, final HttpRequest request, final HttpResponse response, final Content content) {
        // Do nothing
    }

}
