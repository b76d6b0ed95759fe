package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.stmt.UpdateBuilder;

/**
 * Run when the schedule is left: ends the editing of the person's data points (held back from the
 * upload while the schedule is open), then sends the person's adherence to the server when some of
 * it is not synced yet (a dirty data point): a partial sync of the adherence content type.
 */
public class AdherenceSyncCheckTask implements RunnableExt {

    /**
     * Content type of adherence events and their data points.
     */
    public static final int ADHERENCE_CONTENT_TYPE = 50;

    private final Context mContext;
    private final Uri mUri;

    public AdherenceSyncCheckTask(Context context, Uri uri) {
        mContext = context.getApplicationContext();
        mUri = uri;
    }

    @Override
    public void run() throws Exception {
        final long personLocalId = ModuleUri.getPersonId(mUri);
        final UpdateBuilder<AdherenceDataPoint, Long> editing = Content.get().getBaseDao(AdherenceDataPoint.class).updateBuilder();
        editing.updateColumnValue("is_editing", false).where().eq("person_local_id", personLocalId);
        editing.update();
        final AdherenceDataPoint dirty = Content.get().getBaseDao(AdherenceDataPoint.class).queryBuilder()
                .where().eq("person_local_id", personLocalId)
                .and().eq("is_dirty", true)
                .queryForFirst();
        if (dirty != null) {
            UiUtils.sync(mContext, personLocalId, ADHERENCE_CONTENT_TYPE);
        }
    }
}
