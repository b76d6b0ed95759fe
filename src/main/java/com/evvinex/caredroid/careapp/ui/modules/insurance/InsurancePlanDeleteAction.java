/*
 * Delete action for one insurance plan whose id is parsed from its URI. When deletion finishes, it
 * notifies the Card data store and syncs content type 60 for the person. It then asks the callback
 * to close if requested and logs analytics with the plan's label.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.utils.ModuleUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.InsurancePlan;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

public final class InsurancePlanDeleteAction extends EntityDeleteAction {

    public final boolean mShouldClose;
    public final InsurancePlan mInsurancePlan;

    public InsurancePlanDeleteAction(final Context context, final Uri uri, final ModuleCallback callback,
                                     final boolean shouldClose, final InsurancePlan insurancePlan) {
        super(context, uri, callback);
        mShouldClose = shouldClose;
        mInsurancePlan = insurancePlan;
    }

    @Override
    public long getEntityId() {
        return ModuleUri.getEntityId(getUri());
    }


    @Override
    public void onFinishActionAsked() {
        // Notification and sync are skipped without a context; closing and analytics still run.
        if (getContext() != null) {
            final long personId = ModuleUri.getPersonId(getUri());
            Content.get().getSyncableDao(Card.class, true).notifyContentChanges();
            // The synced type equals Config's content type and sync types for this module.
            UiUtils.sync(getContext(), personId, new Integer[] {60});
        }
        // Closing if asked
        if (mShouldClose) {
            // Runs only when constructed with shouldClose true; InsurancePlanActionMode passes
            // false.
            getModuleCallback().onModuleActionAsked(ModuleUtils.makeDefaultCloseUri(getUri()));
        }
        Analytics.builder().itemRemoved("Insurance").cardType(mInsurancePlan.getLabel()).trackEvent();
    }
}
