/*
 * JSON handler whose parse does nothing, so the response body is never read. It still reports the
 * JSON content type and runs through the inherited handleResponse, which calls parse with
 * Content.get().
 */
package com.evvinex.caredroid.careapp.service.executor.handler;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;

import java.io.IOException;
import java.sql.SQLException;

public class VoidHandler extends BaseJsonHandler {
    @Override
    public void parse(Context context, HttpRequest request, HttpResponse response, Content content)
            throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException {
    }
}
