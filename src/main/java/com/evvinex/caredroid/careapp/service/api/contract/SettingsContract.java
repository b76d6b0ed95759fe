/*
 * Maps a settings response whose JSON array is reduced to its first element, or to null when the
 * array is missing or empty.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.Settings;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SettingsContract
{
    public static final String ENTITY_PATH_SETTINGS = "settings";

    public static class Response
    {
        @SerializedName(ENTITY_PATH_SETTINGS)
        public List<Settings> mSettings;

        public Settings getSettings()
        {
            // Any entries after the first are ignored.
            if (mSettings != null && mSettings.size() >= 1)
            {
                return mSettings.get(0);
            }
            return null;
        }
    }
}
