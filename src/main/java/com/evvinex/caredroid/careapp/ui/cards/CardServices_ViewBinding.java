/*
 * Binds CardServices' services container from the inflated layout and clears it on unbind; no
 * click handlers are wired here.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class CardServices_ViewBinding implements Unbinder {
    private CardServices target;

    public CardServices_ViewBinding(CardServices target, View source) {
        this.target = target;

        target.mServicesContainer = Utils.findRequiredViewAsType(source, R.id.card_services_container, "field 'mServicesContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        CardServices target = this.target;
        // The target is cleared before the field is nulled, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mServicesContainer = null;
    }
}
