/*
 * Describes the wallet module to the module framework: Card as its model, content type 38, the
 * name "wallet", a title string from resources and "Photo ID" for analytics. A local settings
 * object is created once in the constructor using the module name.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.content.Context;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * Config for Wallet module
 */
public class Config extends ModuleConfig {

    //////////////////////////////
    // Constants
    //////////////////////////////

    public static final String WALLET_MODULE_NAME = "wallet";


    //////////////////////////////
    // Fields
    //////////////////////////////

    /** Settings */
    public final WalletLocalSettings mSettings;

    //////////////////////////////
    // Constructor
    //////////////////////////////

    public Config(Context context) {
        super(context);
        // getName only returns a constant, so calling it while the constructor is still running
        // yields "wallet".
        mSettings = new WalletLocalSettings(context, getName());
    }

    //////////////////////////////
    // Public
    //////////////////////////////

    @Override
    public Class getModelClass() {
        return Card.class;
    }

    @Override
    public int getContentType() {
        return 38;
    }

    @Override
    public String getTitle() {
        return mResources.getString(R.string.module_title_photo_id);
    }

    @Override
    public String getName() {
        return WALLET_MODULE_NAME;
    }

    @Override
    public WalletLocalSettings getModuleSettings() {
        return mSettings;
    }

    @Override
    public String getAnalyticsType() {
        return "Photo ID";
    }

}
