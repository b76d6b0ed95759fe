/*
 * Serializes an InsurancePlan for Gson into an object wrapped under insurance_plan. Each text
 * field is written only when it is neither null nor empty. The two Medicare flags are written only
 * when they are non-null, so unset values leave no key. Card photo upload references are gathered
 * into a nested card_photo_attributes object, which is attached only under the rule given in its
 * comments. Keys appear in the same order as the fields are checked.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer

import com.evvinex.caredroid.ktx.isPresent

import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class InsurancePlanSerializer : JsonSerializer<InsurancePlan> {
	override fun serialize(insurancePlan: InsurancePlan, typeOfT: Type, ctx: JsonSerializationContext): JsonElement {
		val root = JsonObject()
		val insurancePlanJson = JsonObject()

		// Insurance Plan
		insurancePlan.dirtyFields
		// isNullOrEmpty skips only null and "". A value such as " " passes the check and is sent
		// as is.
		if (!insurancePlan.insuranceProviderId.isNullOrEmpty()) {
			insurancePlanJson.add("insurance_provider_id", GsonFactory.getPrimitiveFromString(insurancePlan.insuranceProviderId))
		}
		if (!insurancePlan.insuranceProviderOther.isNullOrEmpty()) {
			insurancePlanJson.add("insurance_provider_other", GsonFactory.getPrimitiveFromString(insurancePlan.insuranceProviderOther))
		}
		if (!insurancePlan.insuranceCardId.isNullOrEmpty()) {
			insurancePlanJson.add("insurance_card_id", GsonFactory.getPrimitiveFromString(insurancePlan.insuranceCardId))
		}
		if (!insurancePlan.name.isNullOrEmpty()) {
			insurancePlanJson.add("name", GsonFactory.getPrimitiveFromString(insurancePlan.name))
		}
		if (!insurancePlan.memberId.isNullOrEmpty()) {
			insurancePlanJson.add("member_id", GsonFactory.getPrimitiveFromString(insurancePlan.memberId))
		}
		if (!insurancePlan.groupId.isNullOrEmpty()) {
			insurancePlanJson.add("group_id", GsonFactory.getPrimitiveFromString(insurancePlan.groupId))
		}
		if (!insurancePlan.bin.isNullOrEmpty()) {
			insurancePlanJson.add("bin", GsonFactory.getPrimitiveFromString(insurancePlan.bin))
		}
		if (!insurancePlan.pcn.isNullOrEmpty()) {
			insurancePlanJson.add("pcn", GsonFactory.getPrimitiveFromString(insurancePlan.pcn))
		}
		if (!insurancePlan.rxGroupId.isNullOrEmpty()) {
			insurancePlanJson.add("rx_group_id", GsonFactory.getPrimitiveFromString(insurancePlan.rxGroupId))
		}
		if (!insurancePlan.cardIssuedOn.isNullOrEmpty()) {
			insurancePlanJson.add("card_issued_on", GsonFactory.getPrimitiveFromString(insurancePlan.cardIssuedOn))
		}
		if (!insurancePlan.insuranceProviderName.isNullOrEmpty()) {
			insurancePlanJson.add("insurance_provider_name", GsonFactory.getPrimitiveFromString(insurancePlan.insuranceProviderName))
		}
		if (!insurancePlan.medicareId.isNullOrEmpty()) {
			insurancePlanJson.add("medicare_id", GsonFactory.getPrimitiveFromString(insurancePlan.medicareId))
		}
		if (!insurancePlan.effectiveOn.isNullOrEmpty()) {
			insurancePlanJson.add("effective_on", GsonFactory.getPrimitiveFromString(insurancePlan.effectiveOn))
		}
		if (!insurancePlan.phoneNumber.isNullOrEmpty()) {
			insurancePlanJson.add("phone_number", GsonFactory.getPrimitiveFromString(insurancePlan.phoneNumber))
		}
		if (!insurancePlan.type.isNullOrEmpty()) {
			insurancePlanJson.add("type", GsonFactory.getPrimitiveFromString(insurancePlan.type))
		}
		if (!insurancePlan.description.isNullOrEmpty()) {
			insurancePlanJson.add("description", GsonFactory.getPrimitiveFromString(insurancePlan.description))
		}
		// false is a real value here and is written. Only null drops medicare_part_a, and the !!
		// below relies on this check.
		if (insurancePlan.medicarePartA != null) {
			insurancePlanJson.add("medicare_part_a", GsonFactory.getPrimitiveFromBoolean(insurancePlan.medicarePartA!!))
		}
		if (insurancePlan.medicarePartB != null) {
			insurancePlanJson.add("medicare_part_b", GsonFactory.getPrimitiveFromBoolean(insurancePlan.medicarePartB!!))
		}

		// Card Photos
		val cardPhotoAttributesJson = JsonObject()
		// This is copied to a local val, so inside the let block it can be used directly as
		// non-null instead of through it.
		val cardPhotoAttributes = insurancePlan.cardPhotoAttributes
		cardPhotoAttributes?.let {
			// Photo attributes are sent only when a front or back photo is present; otherwise the
			// whole "card_photo_attributes" object is dropped.
			if ((cardPhotoAttributes.frontPhotoTemporaryUpload != null && cardPhotoAttributes.frontPhotoTemporaryUpload.isPresent()) || cardPhotoAttributes.backPhotoTemporaryUpload.isPresent()) {
			// Front Card Photo
			if (cardPhotoAttributes.frontPhotoTemporaryUpload.isPresent()) {
				// Each photo key has its own check. A plan with only a back photo therefore gets
				// back_photo_temporary_upload alone inside card_photo_attributes.
				cardPhotoAttributesJson.add("front_photo_temporary_upload", GsonFactory.getPrimitiveFromString(cardPhotoAttributes.frontPhotoTemporaryUpload))
				}
				// Back Card Photo
				if (cardPhotoAttributes.backPhotoTemporaryUpload.isPresent()) {
					cardPhotoAttributesJson.add("back_photo_temporary_upload", GsonFactory.getPrimitiveFromString(cardPhotoAttributes.backPhotoTemporaryUpload))
				}
				// Added only inside the photo branch, so this key never appears holding an
				// empty object.
				insurancePlanJson.add("card_photo_attributes", cardPhotoAttributesJson)
			}
		}

		// insurancePlanJson is wrapped even when no field was set, which gives {"insurance_plan":
		// {}}.
		root.add("insurance_plan", insurancePlanJson)
		return root
	}
}
