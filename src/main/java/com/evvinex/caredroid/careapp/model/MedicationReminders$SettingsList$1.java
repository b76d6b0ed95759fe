package com.evvinex.caredroid.careapp.model;

import com.google.gson.reflect.TypeToken;

/**
 * Carries the generic map type so Gson can build a SettingsList rather than a plain map.
 */
final class SettingsListTypeToken extends TypeToken<MedicationReminders$SettingsList> {
    }
