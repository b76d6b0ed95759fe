/*
 * Insertion-ordered map from reminder local id to its card, filled by TimeQueryProcessor.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import java.util.LinkedHashMap;

class MedicationsAdapterActive$AdapterResult extends LinkedHashMap<Long, AdapterUtils.CardItem> {
}
