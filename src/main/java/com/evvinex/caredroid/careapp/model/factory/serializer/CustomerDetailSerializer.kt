/*
 * Serializes a CustomerDetail for Gson into a JSON object wrapped under a customer_detail key. The
 * name fields go straight into the inner object. A nested shipping_address object is built only
 * when the shipping address is non-null. Each string field is written only when isPresent() holds
 * for it, so a field that fails the check is left out entirely rather than written.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer

import com.evvinex.caredroid.ktx.isPresent

import com.evvinex.caredroid.careapp.model.CustomerDetail
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class CustomerDetailSerializer : JsonSerializer<CustomerDetail> {
	companion object {
		/**
		 * This is the outer key the whole payload sits under, as in {"customer_detail":
		 * {"first_name": ...}}.
		 */
		const val CUSTOMER_DETAIL_ROOT = "customer_detail"
	}
	override fun serialize(src: CustomerDetail, type: Type?, jsonSerializationContext: JsonSerializationContext?): JsonElement {
		val root = JsonObject()
		val customerDetailJson = JsonObject()

		// First Name
		if (src.firstName.isPresent()) {
			customerDetailJson.add("first_name", GsonFactory.getPrimitiveFromString(src.firstName))
		}

		// Last Name
		if (src.lastName.isPresent()) {
			customerDetailJson.add("last_name", GsonFactory.getPrimitiveFromString(src.lastName))
		}

		val shippingLocation = src.shippingAddress

		// A null shippingAddress skips this whole block, so no shipping_address key appears. A
		// non-null address whose fields all fail isPresent() still yields "shipping_address": {}.
		shippingLocation?.let { shippingAddress ->
			val shippingLocationJson = JsonObject()

			// First Name
			if (shippingAddress.firstName.isPresent()) {
				shippingLocationJson.add("first_name", GsonFactory.getPrimitiveFromString(shippingAddress.firstName))
			}

			// Last Name
			if (shippingAddress.lastName.isPresent()) {
				shippingLocationJson.add("last_name", GsonFactory.getPrimitiveFromString(shippingAddress.lastName))
			}

			// Address Line 1
			if (shippingAddress.addressLine1.isPresent()) {
				shippingLocationJson.add("address_line_1", GsonFactory.getPrimitiveFromString(shippingAddress.addressLine1))
			}


			// Address Line 2
			if (shippingAddress.addressLine2.isPresent()) {
				shippingLocationJson.add("address_line_2", GsonFactory.getPrimitiveFromString(shippingAddress.addressLine2))
			}

			// City
			if (shippingAddress.city.isPresent()) {
				shippingLocationJson.add("city", GsonFactory.getPrimitiveFromString(shippingAddress.city))
			}

			// State
			if (shippingAddress.state.isPresent()) {
				shippingLocationJson.add("state", GsonFactory.getPrimitiveFromString(shippingAddress.state))
			}


			// Postal Code
			if (shippingAddress.postalCode.isPresent()) {
				shippingLocationJson.add("postal_code", GsonFactory.getPrimitiveFromString(shippingAddress.postalCode))
			}

			// Phone Number
			if (shippingAddress.phoneNumber.isPresent()) {
				shippingLocationJson.add("phone_number", GsonFactory.getPrimitiveFromString(shippingAddress.phoneNumber))
			}

			// Verified
			if (shippingAddress.verified.isPresent()) {
				shippingLocationJson.add("verified", GsonFactory.getPrimitiveFromString(shippingAddress.verified))
			}
			customerDetailJson.add("shipping_address", shippingLocationJson)
		}

		// customerDetailJson is attached even when it is empty, so a detail with nothing present
		// serializes as {"customer_detail": {}}.
		root.add(CUSTOMER_DETAIL_ROOT, customerDetailJson)
		return root
	}
}
