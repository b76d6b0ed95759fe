/*
 * Fetches the options of the person tied to the current session, posting start, then finish or
 * failed events on the event bus. The person is looked up from SessionController rather than taken
 * from the sync extra.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.OptionsSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.OptionsApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;

public class OptionsConnector extends BaseConnector {

    /**
     * API used by sync to fetch the options.
     */
    public final OptionsApi mOptionsApi;

    public OptionsConnector() {
        super(true);
        mOptionsApi = new OptionsApi();
    }

    @Override
    public void sync(final Context context,
                     final Content content, final Session session, final SyncParameters parameters,
                     final Object extra, final SyncResult syncResult) throws Exception {
        try {
            // The start event is posted before the person lookup, so a lookup failure still
            // follows a start.
            EventProvider.BUS.post(OptionsSyncEvent.start());
            final Person person = OrmLiteUtils.queryPersonById(SessionController.getInstance().getPersonId());
            mOptionsApi.get(session, person);
            // The finish event is posted only after the fetch returns.
            EventProvider.BUS.post((OptionsSyncEvent.finish()));
        } catch (final CareDroidException ex) {
            // Only CareDroidException becomes a failed event; any other exception propagates out
            // of sync with no finish or failed event posted.
            EventProvider.BUS.post(OptionsSyncEvent.failed(ex));
        }
    }
}
