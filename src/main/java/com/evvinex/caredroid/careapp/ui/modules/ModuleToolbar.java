/*
 * Keeps the given context and builds a default toolbar, with its preset menu, once at
 * construction.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;

import com.evvinex.caredroid.support.v7.widget.Toolbar;

public class ModuleToolbar {

    private Toolbar mToolbar;
    private Context mContext;

    public ModuleToolbar(Context context) {
        mContext = context;
        // The toolbar is created from the same context that is stored alongside it.
        mToolbar = new ModuleToolbar$DefaultToolbar(context);
    }

}
