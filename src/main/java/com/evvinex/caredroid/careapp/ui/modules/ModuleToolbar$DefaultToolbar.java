/*
 * Toolbar subclass that inflates the default toolbar menu as soon as it is constructed, so every
 * instance starts with that menu.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.content.res.Resources;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.support.v7.widget.Toolbar;

public final class ModuleToolbar$DefaultToolbar extends Toolbar {

    private final Resources mResources = getContext().getResources();

    public ModuleToolbar$DefaultToolbar(Context context) {
        super(context);

        // The menu is inflated inside the constructor, before the caller can add items or attach
        // the toolbar anywhere.
        inflateMenu(R.menu.toolbar_default);
    }

}
