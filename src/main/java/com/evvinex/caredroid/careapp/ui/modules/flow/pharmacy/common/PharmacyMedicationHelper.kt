/*
 * Copies medications that exist locally but not yet on the server from an old order into a new
 * one.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common

import com.evvinex.caredroid.careapp.model.Order

fun resolveUnsyncedMedication(oldOrder : Order, newOrder : Order) {
    // Entries with a client reference but no id are looked up again through OrderUtil, and lookups
    // that return null are dropped.
    oldOrder.mMedicationList
            .filter { !it.clientRefId.isNullOrBlank() && it.id.isNullOrBlank() }
            .mapNotNull { OrderUtil.getMedication(it.personLocalId, it.clientRefId) }
            .let { newOrder.mMedicationList.addAll(it) }
    // An unsynced entry carries over only while its stored medication still has no id.
    oldOrder.unsyncedMedications
            .filter { OrderUtil.getMedication(it.personLocalId, it.clientRefId)?.id.isNullOrBlank() }
            .let { newOrder.unsyncedMedications.addAll(it) }
}
