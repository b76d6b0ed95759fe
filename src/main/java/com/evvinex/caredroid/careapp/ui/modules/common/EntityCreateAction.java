/*
 * Saves a draft entity through Content's save task and reports the result back over the Otto event
 * bus. Each instance gets its own loader id when it is constructed. start() registers on the bus
 * and then launches a SaveContentTask tagged with that id. onStoreEvent waits for the
 * StoreContentEvent carrying the same id, then unregisters and calls the success or failure hook.
 * setEntity must supply the draft before start(), because start() passes mDraft as it is.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.squareup.otto.Subscribe;

public abstract class EntityCreateAction extends EntityAction {

    public static final String TAG = "EntityCreateAction";

    public static final long ENTITY_CREATOR_TEMPLATE_ID =
            Authorities.createLoaderId(EntityCreateAction.class.getSimpleName(), "entityCreatorId");

    /**
     * -1 means no id has been assigned yet; the constructor replaces it through
     * generateUniqueLoaderId.
     */
    public long mEditControllerId = -1;

    /**
     * The last id handed out to any instance in the process; it is read and written only under the
     * class lock.
     */
    private static long sLastLoaderId = -1;

    /**
     * Entity to be created
     */
    public BaseCachedModel mDraft;

    public EntityCreateAction(Activity activity, Uri uri) {
        super(activity, uri);
        generateUniqueLoaderId();
    }

    public EntityCreateAction(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity, uri, callback);
        generateUniqueLoaderId();
    }

    private void generateUniqueLoaderId() {
        if (mEditControllerId == -1) {
            synchronized (EntityCreateAction.class) {
                // Clock time is offset by the template id. Example: two instances are built in the
                // same millisecond and the first gets id N. The second computes N again, fails the
                // check below and takes N + 1, so ids strictly increase.
                long id = System.currentTimeMillis() + ENTITY_CREATOR_TEMPLATE_ID;
                if (id <= sLastLoaderId) {
                    id = sLastLoaderId + 1;
                }
                sLastLoaderId = id;
                mEditControllerId = id;
            }
        }
    }

    private long getUniqueLoaderId() {
        return mEditControllerId;
    }

    /**
     * Returns the draft entity
     */
    public BaseCachedModel getEntity() {
        return mDraft;
    }

    @Override
    public long getEntityId() {
        return ModuleUri.getEntityId(getUri());
    }

    /**
     * Unregisters on the first store event carrying this action's loader id.
     */
    @Subscribe
    public void onStoreEvent(StoreContentEvent event) {
        // Events for other loader ids are ignored and the subscription stays active.
        if (event.mLoaderId == getUniqueLoaderId()) {
            EventProvider.BUS.unregister(this);
            if (CareDroidException.isSuccess(event.mResult)) {
                onFinishActionAsked();
            } else {
                onFinishActionFailedAsked();
            }
        }
    }

    public abstract void onFinishActionAsked();
    public abstract void onFinishActionFailedAsked();

    /**
     * Provide a new draft entity.
     */
    public void setEntity(BaseCachedModel draft) {
        mDraft = draft;
    }

    @Override
    public <T extends BaseCachedModel> void start(Class<T> clazz) {
        // Registering before the task starts means no subscriber is missing when the store event
        // for this id arrives.
        EventProvider.BUS.register(this);
        final Content.Edit edit = Content.get().edit();
        edit.new SaveContentTask<>(getUniqueLoaderId())
                .executeParallel(new Content.Edit.SaveTaskParameters[]{
                        edit.new SaveTaskParameters<>(clazz, (T) mDraft, Bundle.EMPTY)});

    }
}
