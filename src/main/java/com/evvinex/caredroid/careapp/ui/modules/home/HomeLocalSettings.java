/*
 * Module settings store for home, backed by ModuleLocalSettings under the given name. At
 * construction it reads the installed version code and calls putValues when introducesFeature
 * reports the 33000 threshold for that code.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

public class HomeLocalSettings extends ModuleLocalSettings {

    public static final String TAG = HomeLocalSettings.class.getSimpleName();

    /**
     * Version code threshold passed to introducesFeature together with the installed version code.
     */
    private static final int VERSION_33000 = 33000;

    public HomeLocalSettings(final Context context,
                             final String settingsName) {
        super(context, settingsName);

        int currentVersionCode = PlatformUtils.getVersionCodeSilently(context);
        if (introducesFeature(currentVersionCode, VERSION_33000)) {
            putValues();
        }
    }

    /**
     * Migrations are handled entirely by the base class.
     */
    @Override
    public void update(int newVersion, int oldVersion) {
        super.update(newVersion, oldVersion);
    }

    private void putValues() {
    }

}
