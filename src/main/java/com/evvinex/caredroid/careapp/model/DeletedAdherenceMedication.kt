/*
 * A Medication whose mId is set to a fresh random UUID on creation.
 */
package com.evvinex.caredroid.careapp.model

import java.util.UUID

class DeletedAdherenceMedication : Medication() {

    init {
        mId = UUID.randomUUID().toString()
    }
}
