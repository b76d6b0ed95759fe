/*
 * Delete action for one Card whose entity id is read from its URI. When the deletion finishes, it
 * marks Card data as changed and starts a sync for the person. It then asks the module callback to
 * close if that was requested and records an analytics event.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.utils.ModuleUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

public final class CardDeleteAction extends EntityDeleteAction {

    public final boolean mShouldClose;
    public final Card mCard;

    public CardDeleteAction(final Activity activity, final Uri uri, final ModuleCallback callback,
                            final boolean shouldClose, Card card) {
        super(activity, uri, callback);
        mShouldClose = shouldClose;
        mCard = card;
    }

    @Override
    public long getEntityId() {
        // The id is parsed from the URI rather than taken from mCard.
        return ModuleUri.getEntityId(getUri());
    }


    @Override
    public void onFinishActionAsked() {
        // Refreshing data needs a context; without one, only the close request and analytics run.
        if (getContext() != null) {
            final long personId = ModuleUri.getPersonId(getUri());
            Content.get().getSyncableDao(Card.class, true).notifyContentChanges();
            // Syncs the same content type that InsuranceFragment reports and refreshes on pull.
            UiUtils.sync(getContext(), personId, new Integer[] {38});
        }
        // Closing if asked
        if (mShouldClose) {
            getModuleCallback().onModuleActionAsked(ModuleUtils.makeDefaultCloseUri(getUri()));
        }
        // The analytics type comes from the module registered for this URI, and the card type
        // comes from mCard.mLabel.
        Analytics.builder().itemRemoved(ModulesProvider.getInstance().get(getUri()).getAnalyticsType()).cardType(mCard.mLabel).trackEvent();
    }
}
