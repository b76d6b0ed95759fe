package com.evvinex.caredroid.careapp.ui.common.queryable

import android.text.TextUtils
import android.text.format.Time
import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.`MedicationScan$BelovedsScanStatus`
import com.evvinex.caredroid.careapp.model.`MedicationScan$Status`
import com.evvinex.caredroid.careapp.model.Metadata
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.utils.TimeUtils

/**
 * The stored row of everyone's medication scan statuses; null before the first scan sync.
 */
fun queryScanStatusMetadata(): Metadata? =
    queryBuilderOf<Metadata>().apply { where().eq(Metadata.TYPE, Metadata.TYPE_MEDICATION_SCANS_STATUS) }.queryForFirst()

/**
 * The person's medication scan status (by their server id); null when they have none.
 */
fun scanStatus(person: Person): `MedicationScan$Status`? {
    val metadata = queryScanStatusMetadata() ?: return null
    return `MedicationScan$BelovedsScanStatus`.deserialize(metadata.value)[person.id]
}

@JvmName("personScanStatus")
fun Person.scanStatus(): `MedicationScan$Status`? = scanStatus(this)

/**
 * A scan has run once the server sent a message about it.
 */
val `MedicationScan$Status`.medScanPerformedAtLeastOnce: Boolean
    get() = mMessage != null

/**
 * The scan is still being processed while the server keeps a persistent message.
 */
fun `MedicationScan$Status`.getMedScanProcessing(): Boolean = !TextUtils.isEmpty(mMessage?.mPersistent)

fun `MedicationScan$Status`.getMedScanProcessingMessage(): String = mMessage?.mPersistent.orEmpty()

/**
 * A scan failed when the server sent a temporary message, updated after the user last dismissed
 * one (or never dismissed).
 */
fun `MedicationScan$Status`.getMedScanFailure(): Boolean {
    val message = mMessage ?: return false
    if (TextUtils.isEmpty(message.mTemporary) || TextUtils.isEmpty(message.mUpdatedAt)) {
        return false
    }
    val dismissedAt = TimeUtils.getTimeUTC(mDismissedAt) ?: return true
    return Time.compare(TimeUtils.getTimeUTC(message.mUpdatedAt), dismissedAt) > 0
}

fun `MedicationScan$Status`.getMedScanFailureMessage(): String = mMessage?.mTemporary.orEmpty()

/**
 * Marks the person's scan failure as seen now, so it is not reported again until a newer one.
 */
fun Person.dismissScanFailure() {
    val metadata = queryScanStatusMetadata() ?: return
    val statuses = `MedicationScan$BelovedsScanStatus`.deserialize(metadata.value)
    val status = statuses[id] ?: return
    status.mDismissedAt = TimeUtils.getTimeNowUTCStr()
    statuses[id] = status
    metadata.value = statuses.serialize()
    Content.get().getBaseDao<Metadata, BaseDao<Metadata>>(Metadata::class.java).update(metadata)
}
