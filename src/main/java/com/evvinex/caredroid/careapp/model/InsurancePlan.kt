/*
 * Holds one insurance plan of a person as a single object that Gson reads and writes through
 * @SerializedName, ORMLite stores through @DatabaseField, and Android passes between components as
 * a Parcelable. The same companion key strings serve as both the JSON keys and the column names.
 * Card images are found by first looking for a locally cached scan file, keyed by clientSessionId
 * and a temporary upload name, and then falling back to the remote URL held in cardPhoto. The
 * label property and planTypeFromLabel convert between the stored PlanType strings and short
 * display labels. writeToParcel and CREATOR must keep the same field order.
 */
package com.evvinex.caredroid.careapp.model

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.dao.InsurancePlanDao
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache
import com.evvinex.caredroid.careapp.utils.Reference
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.File

@DatabaseTable(tableName = "insurance_plans", daoClass = InsurancePlanDao::class)
data class InsurancePlan @JvmOverloads constructor(

    @SerializedName(InsurancePlan.PERSON_ID)
    @DatabaseField(columnName = InsurancePlan.PERSON_ID)
    var personId: String? = BaseCachedModel.INVALID_SERVER_ID,
    @DatabaseField(columnName = InsurancePlan.PERSON_LOCAL_ID)
    var personLocalId: Long = 0,

    @SerializedName(InsurancePlan.AUTHOR_ID)
    @DatabaseField(columnName = InsurancePlan.AUTHOR_ID)
    var authorId: String? = BaseCachedModel.INVALID_SERVER_ID,

    @SerializedName(InsurancePlan.INSURANCE_PROVIDER_ID)
    @DatabaseField(columnName = InsurancePlan.INSURANCE_PROVIDER_ID)
    var insuranceProviderId: String? = null,
    @SerializedName(InsurancePlan.INSURANCE_PROVIDER_OTHER)
    @DatabaseField(columnName = InsurancePlan.INSURANCE_PROVIDER_OTHER)
    var insuranceProviderOther: String? = null,

    @SerializedName(InsurancePlan.INSURANCE_CARD_ID)
    @DatabaseField(columnName = InsurancePlan.INSURANCE_CARD_ID)
    var insuranceCardId: String? = BaseCachedModel.INVALID_SERVER_ID,
    @SerializedName(InsurancePlan.INSURANCE_CARD_LOCAL_ID)
    @DatabaseField(columnName = InsurancePlan.INSURANCE_CARD_LOCAL_ID)
    var insuranceCardLocalId: Long = 0,

    @SerializedName(InsurancePlan.NAME)
    @DatabaseField(columnName = InsurancePlan.NAME)
    var name: String? = null,
    @SerializedName(InsurancePlan.MEMBER_ID)
    @DatabaseField(columnName = InsurancePlan.MEMBER_ID)
    var memberId: String? = null,
    @SerializedName(InsurancePlan.GROUP_ID)
    @DatabaseField(columnName = InsurancePlan.GROUP_ID)
    var groupId: String? = null,
    @SerializedName(InsurancePlan.BIN)
    @DatabaseField(columnName = InsurancePlan.BIN)
    var bin: String? = null,
    @SerializedName(InsurancePlan.PCN)
    @DatabaseField(columnName = InsurancePlan.PCN)
    var pcn: String? = null,
    @SerializedName(InsurancePlan.RX_GROUP_ID)
    @DatabaseField(columnName = InsurancePlan.RX_GROUP_ID)
    var rxGroupId: String? = null,
    @SerializedName(InsurancePlan.CARD_ISSUED_ON)
    @DatabaseField(columnName = InsurancePlan.CARD_ISSUED_ON)
    var cardIssuedOn: String? = null,

    @SerializedName(InsurancePlan.CREATED_AT)
    @DatabaseField(columnName = InsurancePlan.CREATED_AT)
    var createdAt: String? = null,
    @SerializedName(InsurancePlan.UPDATED_AT)
    @DatabaseField(columnName = InsurancePlan.UPDATED_AT)
    var updatedAt: String? = null,

    @SerializedName(InsurancePlan.INSURANCE_PROVIDER_NAME)
    @DatabaseField(columnName = InsurancePlan.INSURANCE_PROVIDER_NAME)
    var insuranceProviderName: String? = null,

    @SerializedName(InsurancePlan.MEDICARE_ID)
    @DatabaseField(columnName = InsurancePlan.MEDICARE_ID)
    var medicareId: String? = null,
    @SerializedName(InsurancePlan.EFFECTIVE_ON)
    @DatabaseField(columnName = InsurancePlan.EFFECTIVE_ON)
    var effectiveOn: String? = null,
    @SerializedName(InsurancePlan.PHONE_NUMBER)
    @DatabaseField(columnName = InsurancePlan.PHONE_NUMBER)
    var phoneNumber: String? = null,

    @PlanType
    @SerializedName(InsurancePlan.TYPE)
    @DatabaseField(columnName = InsurancePlan.TYPE)
    var type: String? = null,
    @SerializedName(InsurancePlan.DESCRIPTION)
    @DatabaseField(columnName = InsurancePlan.DESCRIPTION)
    var description: String? = null,

    @SerializedName(InsurancePlan.MEDICARE_PART_A)
    @DatabaseField(columnName = InsurancePlan.MEDICARE_PART_A)
    var medicarePartA: Boolean? = null,
    @SerializedName(InsurancePlan.MEDICARE_PART_B)
    @DatabaseField(columnName = InsurancePlan.MEDICARE_PART_B)
    var medicarePartB: Boolean? = null,
    @DatabaseField(columnName = InsurancePlan.CARD_PHOTO)
    @SerializedName(InsurancePlan.CARD_PHOTO)
    var cardPhoto: InsuranceCardPhoto? = null,

    @DatabaseField(columnName = InsurancePlan.CLIENT_SESSION_ID)
    var clientSessionId: String? = null,
    @DatabaseField(columnName = InsurancePlan.FRONT_PHOTO_TEMPORARY_UPLOAD)
    var frontPhotoTemporaryUpload: String? = null,
    @DatabaseField(columnName = InsurancePlan.BACK_PHOTO_TEMPORARY_UPLOAD)
    var backPhotoTemporaryUpload: String? = null,

    var cardPhotoAttributes: CardPhotoAttributes? = null

) : BaseCachedModel(), Parcelable {

    // Sets only the two local row ids. Every other property keeps its default, including the
    // server id fields, which keep BaseCachedModel.INVALID_SERVER_ID.
    constructor(personLocalId: Long, insuranceCardLocalId: Long) : this() {
        this.personLocalId = personLocalId
        this.insuranceCardLocalId = insuranceCardLocalId
    }

    // Null whenever cardPhoto is null. Otherwise it is whatever cardPhoto reports for its front
    // photo.
    val frontPhotoUrl: String?
        get() = cardPhoto?.frontPhotoUrl

    // Same as frontPhotoUrl, but for the back of the card.
    val backPhotoUrl: String?
        get() = cardPhoto?.backPhotoUrl

    // Works as the reverse of planTypeFromLabel for the five PlanType values. For example, type
    // "DentalInsurancePlan" gives "Dental". A null type, or any string that is not one of the
    // constants, keeps the starting value "Health".
    val label: String
        get() {
            var result = "Health"
            if (type != null) {
                when (type) {
                    InsurancePlan.PlanType.MEDICARE -> result = "Medicare"
                    InsurancePlan.PlanType.DENTAL -> result = "Dental"
                    InsurancePlan.PlanType.VISION -> result = "Vision"
                    InsurancePlan.PlanType.OTHER -> result = "Other"
                    // Returns early with "Health", which is the same value as the fallback at the
                    // end, so a HEALTH type and an unknown type give the same label.
                    InsurancePlan.PlanType.HEALTH -> return result
                }
            }
            return result
        }

    // Returns a file only when all three hold: the session id is non-empty, the photo name is
    // non-empty, and the cached file exists on disk. Otherwise it returns null, which tells
    // getImageUri to use the remote URL.
    private fun getCachedImage(context: Context, photo: String?): File? {
        // Copies the mutable property into a local value, so the emptiness check and the cache
        // lookup use the same session id.
        val session = clientSessionId
        if (!TextUtils.isEmpty(session) && !TextUtils.isEmpty(photo)) {
            // The lookup may return null or a path that has not been written yet. The == true
            // comparison turns both of those cases into null.
            val cacheFile = ScanCache.get(context).getImageFile(session, photo)
            return if (cacheFile?.exists() == true) cacheFile else null
        }
        return null
    }

    private fun getImageUri(context: Context, photo: String?, remotePhoto: String?): Uri? {
        val cachedFile = getCachedImage(context, photo)
        val uri: Uri?
        if (cachedFile != null) {
            uri = Uri.fromFile(cachedFile)
        } else {
            // Uri.parse does not check that the string is a well-formed URL. Only null and empty
            // strings are turned into null here.
            uri = if (!TextUtils.isEmpty(remotePhoto)) Uri.parse(remotePhoto) else null
        }
        return uri
    }

    // The front temporary upload name is the key for the local cache, and cardPhoto's front URL is
    // the remote fallback.
    fun getFrontImageUri(context: Context): Uri? = getImageUri(context, frontPhotoTemporaryUpload, frontPhotoUrl)

    // Works like getFrontImageUri, using the back upload name and the back photo URL.
    fun getBackImageUri(context: Context): Uri? = getImageUri(context, backPhotoTemporaryUpload, backPhotoUrl)

    // Which properties end up in the posted JSON, and under which names, depends on the serializer
    // that GsonFactory supplies.
    fun serializeForPost(): String {
        return GsonFactory.getModelsFactorySerializer().toJson(this)
    }

    // Copies only the reference's local id into personLocalId. personId is left unchanged.
    public override fun setParentLocalId(reference: Reference) {
        this.personLocalId = reference.mLocalId
    }

    // Stores the PlanType string for a display label. Because of planTypeFromLabel, any label it
    // does not recognise is stored as HEALTH.
    fun setTypeFromCardLabel(cardLabel: String) {
        type = planTypeFromLabel(cardLabel)
    }

    // The constants below are the exact strings kept in the type property and sent under the
    // "type" key. The annotation on type only marks the property. Nothing shown here stops other
    // strings from being assigned to it.
    @Retention(AnnotationRetention.RUNTIME)
    annotation class PlanType {
        companion object {
            const val HEALTH = "HealthInsurancePlan"
            const val DENTAL = "DentalInsurancePlan"
            const val VISION = "VisionInsurancePlan"
            const val MEDICARE = "MedicareInsurancePlan"
            const val OTHER = "OtherInsurancePlan"
        }
    }

    // Holds one provider name constant, kept in the companion object of this annotation class.
    @Retention(AnnotationRetention.RUNTIME)
    annotation class PlanNames {
        companion object {

            const val HUMANA = "Humana"
        }
    }

    // Carries the front and back temporary upload names as one nested value. It is parcelled
    // inside InsurancePlan after a presence flag.
    data class CardPhotoAttributes(
      var frontPhotoTemporaryUpload: String? = null,
      var backPhotoTemporaryUpload: String? = null
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The front name is written before the back name. createFromParcel reads them back in that
         * same order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(frontPhotoTemporaryUpload)
            dest.writeString(backPhotoTemporaryUpload)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CardPhotoAttributes> = object : Parcelable.Creator<CardPhotoAttributes> {
                // Reads two nullable strings in write order, so a null name comes back as null.
                override fun createFromParcel(source: Parcel): CardPhotoAttributes {
                    return CardPhotoAttributes(
                      source.readString(),
                      source.readString()
                    )
                }

                override fun newArray(size: Int): Array<CardPhotoAttributes?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    // Each key is used both as a JSON name and as a database column name, so renaming one changes
    // the wire format and the table schema together. ROOT and CARD_PHOTO_ATTRIBUTES are not
    // referenced by any annotation in this class.
    companion object {
        const val ROOT = "insurance_plan"

        const val PERSON_ID = "person_id"
        const val PERSON_LOCAL_ID = "person_local_id"
        const val AUTHOR_ID = "author_id"
        const val INSURANCE_PROVIDER_ID = "insurance_provider_id"
        const val INSURANCE_PROVIDER_OTHER = "insurance_provider_other"
        const val INSURANCE_CARD_ID = "insurance_card_id"
        const val INSURANCE_CARD_LOCAL_ID = "insurance_card_local_id"
        const val NAME = "name"
        const val DESCRIPTION = "description"
        const val MEMBER_ID = "member_id"
        const val GROUP_ID = "group_id"
        const val BIN = "bin"
        const val PCN = "pcn"
        const val RX_GROUP_ID = "rx_group_id"
        const val CREATED_AT = "created_at"
        const val UPDATED_AT = "updated_at"

        const val TYPE = "type"

        const val INSURANCE_PROVIDER_NAME = "insurance_provider_name"
        const val CARD_ISSUED_ON = "card_issued_on"
        const val EFFECTIVE_ON = "effective_on"
        const val PHONE_NUMBER = "phone_number"
        const val MEDICARE_ID = "medicare_id"
        const val MEDICARE_PART_A = "medicare_part_a"
        const val MEDICARE_PART_B = "medicare_part_b"

        const val CARD_PHOTO = "card_photo"
        const val CLIENT_SESSION_ID = "client_session_id"
        const val FRONT_PHOTO_TEMPORARY_UPLOAD = "front_photo_temporary_upload"
        const val BACK_PHOTO_TEMPORARY_UPLOAD = "back_photo_temporary_upload"
        const val CARD_PHOTO_ATTRIBUTES = "card_photo_attributes"

        // Unknown labels fall back to a health plan.
        @JvmStatic
        fun planTypeFromLabel(cardLabel: String): String {
            // Matching is exact and case-sensitive. "Vision" gives "VisionInsurancePlan", while
            // "vision" or an empty label gives "HealthInsurancePlan".
            val type: String
            when (cardLabel) {
                "Medicare" -> type = InsurancePlan.PlanType.MEDICARE
                "Dental" -> type = InsurancePlan.PlanType.DENTAL
                "Vision" -> type = InsurancePlan.PlanType.VISION
                "Other" -> type = InsurancePlan.PlanType.OTHER
                "Health" -> type = InsurancePlan.PlanType.HEALTH
                else -> type = InsurancePlan.PlanType.HEALTH
            }
            return type
        }

        /**
         * Rebuilds a plan by reading values in exactly the order that writeToParcel wrote them.
         * Any mismatch would shift every value that follows it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<InsurancePlan> = object : Parcelable.Creator<InsurancePlan> {
            override fun createFromParcel(source: Parcel): InsurancePlan {
                // Each nullable Boolean is read as a presence int and then a value int. For
                // example, medicarePartA = false is written as 1, 0 and read back as false, while
                // null is written as a single 0. cardPhoto and cardPhotoAttributes are rebuilt
                // through their own CREATORs only when their flag is non-zero.
                return InsurancePlan(
                      source.readString(),
                      source.readLong(),
                      source.readString(),
                      source.readString(),
                      source.readString(),
                      source.readString(),
                      source.readLong(),
                      source.readString(),
                      source.readString(),
                      source.readString(),
                      source.readString(),
                      source.readString(),
                      source.readString(),
                      source.readString(),
                      source.readString(),
                      source.readString(),
                      source.readString(),
                      source.readString(),
                      source.readString(),
                      source.readString(),
                      source.readString(),
                      source.readString(),
                      if (source.readInt() != 0) source.readInt() != 0 else null,
                      if (source.readInt() != 0) source.readInt() != 0 else null,
                      if (source.readInt() != 0) InsuranceCardPhoto.CREATOR.createFromParcel(source) else null,
                      source.readString(),
                      source.readString(),
                      source.readString(),
                      if (source.readInt() != 0) CardPhotoAttributes.CREATOR.createFromParcel(source) else null
                )
            }

            // Returns an empty array of the requested size, as the Parcelable contract requires.
            override fun newArray(size: Int): Array<InsurancePlan?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Returns 0 because no file descriptors are written into the parcel.
    override fun describeContents(): Int = 0

    // Nullable values are preceded by a presence flag (1 = present, 0 = null).
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes the two longs and the twenty strings in constructor order. writeString accepts
        // null, so nullable strings need no flag of their own.
        dest.writeString(personId)
        dest.writeLong(personLocalId)
        dest.writeString(authorId)
        dest.writeString(insuranceProviderId)
        dest.writeString(insuranceProviderOther)
        dest.writeString(insuranceCardId)
        dest.writeLong(insuranceCardLocalId)
        dest.writeString(name)
        dest.writeString(memberId)
        dest.writeString(groupId)
        dest.writeString(bin)
        dest.writeString(pcn)
        dest.writeString(rxGroupId)
        dest.writeString(cardIssuedOn)
        dest.writeString(createdAt)
        dest.writeString(updatedAt)
        dest.writeString(insuranceProviderName)
        dest.writeString(medicareId)
        dest.writeString(effectiveOn)
        dest.writeString(phoneNumber)
        dest.writeString(type)
        dest.writeString(description)
        // The presence flag separates null from false. Without it, a null value would read back as
        // false and shift the reading of all later values.
        if (this.medicarePartA != null) {
            dest.writeInt(1)
            dest.writeInt(if (this.medicarePartA!!) 1 else 0)
        } else {
            dest.writeInt(0)
        }
        if (this.medicarePartB != null) {
            dest.writeInt(1)
            dest.writeInt(if (this.medicarePartB!!) 1 else 0)
        } else {
            dest.writeInt(0)
        }
        // The nested photo writes its own fields inline, straight after its flag. A flags value of
        // 0 is passed to it regardless of the flags received here.
        if (this.cardPhoto != null) {
            dest.writeInt(1)
            this.cardPhoto!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(clientSessionId)
        dest.writeString(frontPhotoTemporaryUpload)
        dest.writeString(backPhotoTemporaryUpload)
        // Written last, because it is the final constructor argument that createFromParcel reads.
        if (this.cardPhotoAttributes != null) {
            dest.writeInt(1)
            this.cardPhotoAttributes!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }
}
