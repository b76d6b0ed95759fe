package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.OffersApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;

/**
 * Fetches the account's offers; they are only read from the server, never pushed.
 */
public class OffersConnector extends BaseConnector {

    private static final String TAG = OffersConnector.class.getSimpleName();

    public final OffersApi mApi = new OffersApi();

    public OffersConnector() {
        super(false);
    }

    @Override
    public void sync(Context context, Content content, Session session, SyncParameters parameters,
            Object holder, SyncResult syncResult) throws Exception {
        Log.v(TAG, "sync()");
        mApi.fetchAll(context, session, parameters, System.currentTimeMillis());
    }
}
