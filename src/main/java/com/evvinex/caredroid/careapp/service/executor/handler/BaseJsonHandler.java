/*
 * Base for handlers whose response is JSON. handleResponse fetches the shared Content with
 * Content.get() and passes it, with the request and response, to the subclass's parse. Checked
 * storage and IPC exceptions from parse become unchecked RuntimeExceptions, while an IOException
 * becomes a HandlerException tied to the request. The owner and back-reference ids are only stored
 * here, for subclasses to read through the getters.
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

/**
 * All response handler should extends one of this class. This class define the type of resource that it support.
 */
public abstract class BaseJsonHandler extends BaseHandler {

    /**
     * Both ids stay 0 when the no-argument constructor is used. They are public, so callers may
     * also change them after construction.
     */
    public long mOwnerId = 0L;
    public long mBackReferenceId = 0L;

    public BaseJsonHandler() {
    }

    public BaseJsonHandler(long ownerId) {
        mOwnerId = ownerId;
        mBackReferenceId = 0L;
    }

    public BaseJsonHandler(long ownerId, long backRefId) {
        mOwnerId = ownerId;
        mBackReferenceId = backRefId;
    }

    public long getOwnerId() {
        return mOwnerId;
    }

    public long getBackReferenceId() {
        return mBackReferenceId;
    }

    /**
     * Handle service response
     *
     * @throws HandlerException
     */
    @Override
    public void handleResponse(Context context, HttpRequest request, HttpResponse response) throws HandlerException {
        try {
            // Only IOException is reported as a HandlerException. The other three failures are
            // rethrown unchecked, so they fall outside this method's throws clause.
            parse(context, request, response, Content.get());
        } catch (SQLException e) {
            throw new RuntimeException("Problem while storing data", e);
        } catch (OperationApplicationException e) {
            throw new RuntimeException("Constraint failed", e);
        } catch (RemoteException e) {
            throw new RuntimeException("Remote problem", e);
        } catch (IOException e) {
            throw new HandlerException(request, "Problem parsing JSON", e);
        }
    }

    /**
     * @return Resource type to return
     */
    @Override
    public String getContentType() {
        return "application/json; charset=utf-8";
    }

    public abstract void parse(Context context,
                               HttpRequest request,
                               HttpResponse response,
                               Content content)
            throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException;
}
