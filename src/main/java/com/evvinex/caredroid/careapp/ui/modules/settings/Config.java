/*
 * Registers the settings module: it maps the settings URI to a SettingsResolver and gives the
 * module its icon, the default theme, the analytics type and its name. The resolver gets both the
 * context and this config, so it can read these values back.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public static final String CIURI_SETTINGS = "settings";

    public Config(Context context) {
        super(context);
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher) {
        // Each URI added here is sent to a new SettingsResolver built once at bind time.
        matcher.addURI(SettingsResolver.SETTINGS_URI, new SettingsResolver(mContext, this));
    }

    @Override
    @Nullable
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_settings);
    }

    @NonNull
    @Override
    public CareDroidTheme.Theme getTheme() {
        return CareDroidTheme.getInstance().getDefaultTheme();
    }

    @Override
    public String getAnalyticsType() {
        return "Settings";
    }

    @Override
    public String getName() {
        return CIURI_SETTINGS;
    }
}
