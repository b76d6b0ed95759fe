/*
 * Soft-deletes or restores one entity row with an ORMLite update. The update clears is_draft and
 * sets is_deleted for the row whose _id is getEntityId(). setDeleted registers this instance on
 * the event bus and passes the prepared statement to Content's edit().update under the fixed
 * ENTITY_UPDATER_ID. onUpdateEvent then unregisters and calls onFinishActionAsked, but only on
 * success. start() always deletes; calling setDeleted with false restores the row instead.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.content.UpdateContentEvent;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

public abstract class EntityDeleteAction extends EntityAction {

    public static final String TAG = "EntityDeleteAction";

    /** Entity updater loader id */
    public static final long ENTITY_UPDATER_ID = Authorities.createLoaderId(EntityDeleteAction.class.getSimpleName(), "entityUpdaterId");


    public EntityDeleteAction(Context context, Uri uri) {
        super(context, uri);
    }

    public EntityDeleteAction(Context context, Uri uri, ModuleCallback callback) {
        super(context, uri, callback);
    }

    @Subscribe
    public void onUpdateEvent(UpdateContentEvent event) {
        // Every instance uses the same ENTITY_UPDATER_ID, so a registered instance handles the
        // first update event with this id, whichever update sent it.
        if (event.mLoaderId == ENTITY_UPDATER_ID) {
            EventProvider.BUS.unregister(this);

            // A failed update only unregisters; no callback is made.
            if (CareDroidException.isSuccess(event.mResult)) {
                onFinishActionAsked();
            }
        }
    }

    public abstract void onFinishActionAsked();

    public <T extends BaseCachedModel> void setDeleted(@NonNull Class<T> clazz, boolean isDeleted) {
        try {
            final Context context = getContext();
            // Without a context, nothing is registered and no update is sent.
            if (context != null) {
                final Content content = Content.get();
                final UpdateBuilder builder = content.getBaseDao(clazz).updateBuilder();
                builder.updateColumnValue("is_draft", false);
                builder.updateColumnValue("is_deleted", isDeleted)
                        .where()
                        .eq("_id", getEntityId());
                EventProvider.BUS.register(this);
                content.edit().update(ENTITY_UPDATER_ID, clazz, builder.prepare());
            }
        } catch (SQLException ex) {
            // Example: isDeleted false yields "Failed to undelete the entity."
            final String message = "Failed to " + (isDeleted ? "" : "un") + "delete the entity.";
            CareDroidBugReport.report(message, ex);
        }
    }

    @Override
    public <T extends BaseCachedModel> void start(@NonNull Class<T> clazz) {
        setDeleted(clazz, true);
    }
}
