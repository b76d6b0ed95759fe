/*
 * Action mode for a selected Card that offers deletion, handing the work to a CardDeleteAction
 * built with the given URI and callback and set not to close the module afterwards.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

public final class CardActionMode extends EntityDeleteActionMode<Card> {

    public CardActionMode(final Activity activity, final Uri uri, final ModuleCallback callback, final Card card) {
        super(activity);
        setEntityAction(new CardDeleteAction(activity, uri, callback, false, card));
    }
}
