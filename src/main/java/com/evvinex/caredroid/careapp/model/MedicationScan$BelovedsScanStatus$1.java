package com.evvinex.caredroid.careapp.model;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Captures the generic map type so serialization keeps the value type.
 */
final class MedicationScan$BelovedsScanStatus$1 extends TypeToken<HashMap<String, MedicationScan$Status>> {
    MedicationScan$BelovedsScanStatus$1() {
    }
}
