/*
 * Sets an order's packaging type from the first synced medication, or the first unsynced one if
 * there are none; with no medications at all, the packaging type is removed.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common

import com.evvinex.caredroid.careapp.model.Order

fun Order.resolvePackagingType() {
    val isStripPackaging = (mMedicationList + unsyncedMedications)
            .firstOrNull()
            ?.mIsStripPackaging
    when (isStripPackaging) {
        true -> setStripPackaging()
        false -> setBottlesPackagingType()
        null -> removePackagingType()
    }
}
