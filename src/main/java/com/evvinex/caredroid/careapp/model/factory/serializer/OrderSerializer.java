/*
 * Turns an Order into the JSON body {"order": {...}}, building the inner object key by key from
 * the order's public fields and getters. Medications and their reminders are first run through
 * GsonFactory.getModelsFactorySerializer(), then unwrapped, given explicit ids and put back
 * together into a flat medications array. Optional parts such as beloved_id, tag_name,
 * insurance_provided, identification_card_ids, registration and abandoned_page are left out when
 * empty or unset, while most other keys are always written. Serializing also changes each
 * medication by clearing its dirty fields.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationList;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.MedicationReminderList;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class OrderSerializer implements JsonSerializer<Order>
{
    @Override
    public JsonElement serialize(Order src, Type typeOfSrc, JsonSerializationContext context)
    {
        // jsonOrder is only the envelope. Every field goes into order, which is attached under the
        // "order" key at the end.
        JsonObject jsonOrder = new JsonObject();
        JsonObject order = new JsonObject();
        JsonArray jsonMedications = new JsonArray();

        // Values are copied into locals first. Most come from public fields, while the beloved id,
        // delivery method and pharmacy partner values come from getters.
        String firstName = src.mFirstName;
        String lastName = src.mLastName;
        String email = src.mEmail;
        boolean addressVerified = src.mAddressVerified;
        String deliveryStreet = src.mDeliveryStreet;
        String deliveryStreet2 = src.mDeliveryStreet2;
        String deliveryCity = src.mDeliveryCity;
        String deliveryState = src.mDeliveryState;
        String deliveryZipCode = src.mDeliveryZipCode;
        String deliveryPhoneNumber = src.mDeliveryPhoneNumber;
        String creditCardToken = src.mCreditCardToken;
        String gender = src.mGender;
        String birthdate = src.mBirthdate;
        String allergies = src.mAllergies;
        MedicationList medications = src.mMedicationList;
        String ssnLast4 = src.mSsnLast4;
        boolean childConsent = src.mChildSafetyConsent;
        boolean pharmacyTos = src.mPharmacyTosAccepted;
        boolean autorefill = src.mAutorefillUnderstood;
        boolean controlledMedications = src.mControlledMedicationsConsent;
        boolean emailPhiConsent = src.mEmailPhiConsent;
        boolean tcpaConsent = src.mTcpaConsent;
        boolean medicareCallConsent = src.mMedicareCallConsent;
        Boolean insuranceProvided = src.mInsuranceProvided;
        String belovedId = src.getBelovedId();
        String offerName = src.mOfferName;
        String tagName = src.mTagName;
        String deliveryMethod = src.getDeliveryMethod();
        String pharmacyPartner = src.getPharmacyPartner();
        String pharmacyPartnerBranding = src.getPharmacyPartnerBranding();
        String pharmacyPartnerStoreId = src.getPharmacyPartnerStoreId();

        // beloved_id is omitted for both null and empty strings.
        if (!TextUtils.isEmpty(belovedId)) {
            order.add("beloved_id", GsonFactory.getElementFromString(belovedId, true));
        }
        // These keys are written every time. What a null value becomes depends on
        // GsonFactory.getElementFromString, which all of them call with true.
        order.add("first_name", GsonFactory.getElementFromString(firstName, true));
        order.add("last_name", GsonFactory.getElementFromString(lastName, true));
        order.add("email", GsonFactory.getElementFromString(email, true));
        order.add("address_verified", GsonFactory.getPrimitiveFromBoolean(addressVerified));
        order.add("delivery_street", GsonFactory.getElementFromString(deliveryStreet, true));
        order.add("delivery_street2", GsonFactory.getElementFromString(deliveryStreet2, true));
        order.add("delivery_city", GsonFactory.getElementFromString(deliveryCity, true));
        order.add("delivery_state", GsonFactory.getElementFromString(deliveryState, true));
        order.add("delivery_zip_code", GsonFactory.getElementFromString(deliveryZipCode, true));
        order.add("credit_card_token", GsonFactory.getElementFromString(creditCardToken, true));
        order.add("delivery_phone_number", GsonFactory.getElementFromString(deliveryPhoneNumber, true));
        order.add("gender", GsonFactory.getElementFromString(gender, true));
        order.add("birth_date", GsonFactory.getElementFromString(birthdate, true));
        order.add("allergies", GsonFactory.getElementFromString(allergies, true));
        order.add("ssn_last_4", GsonFactory.getElementFromString(ssnLast4, true));
        order.add("delivery_method", GsonFactory.getElementFromString(deliveryMethod, true));
        order.add("pharmacy_partner", GsonFactory.getElementFromString(pharmacyPartner, true));
        order.add("pharmacy_partner_branding", GsonFactory.getElementFromString(pharmacyPartnerBranding, true));
        order.add("pharmacy_partner_store_id", GsonFactory.getElementFromString(pharmacyPartnerStoreId, true));

        // A null list drops the medications key, while an empty list still writes an empty array.
        if (medications != null) {
            for (Medication medication : medications) {

                // Clears the dirty-field set on the source medication itself, so calling serialize
                // changes the order's medications before they are converted.
                medication.setDirtyFields(null);
                // The models serializer wraps each medication as {"medication": {...}} and only
                // the inner object is kept. The lines below fail if that key is missing or holds
                // something other than an object.
                final JsonObject jsonObjectMedication = GsonFactory.getModelsFactorySerializer().toJsonTree(medication,
                        Medication.class).getAsJsonObject();
                final JsonObject medicationObj = (JsonObject) jsonObjectMedication.get("medication");

                // id is set explicitly on the inner object, replacing any id the models serializer
                // wrote.
                medicationObj.add("id", GsonFactory.getElementFromString(medication.getId(), true));

                medicationObj.add("prescribed_by_phone", GsonFactory.getPrimitiveFromString(medication.getPrescribedByPhone()));
                // Reminders written by the models serializer are discarded and rebuilt below in
                // the same flattened form as medications.
                medicationObj.remove("medication_reminders");
                MedicationReminderList reminders = medication.getReminders();
                JsonArray jsonMedicationsRemindersArray = new JsonArray();
                if (reminders != null && !reminders.isEmpty()) {
                    for (MedicationReminder oneReminder: reminders) {
                        final JsonObject JsonObjectReminder = GsonFactory.getModelsFactorySerializer().toJsonTree(oneReminder,
                                MedicationReminder.class).getAsJsonObject();

                        // Each reminder serializes as {"medication_reminders": [ {...} ]}. Only
                        // the first array element is taken, and its id is then set explicitly.
                        final JsonObject reminderJsonObject = JsonObjectReminder
                                .get("medication_reminders").getAsJsonArray().get(0).getAsJsonObject();

                        reminderJsonObject.add("id", GsonFactory.getElementFromString(oneReminder.getId(), true));

                        jsonMedicationsRemindersArray.add(reminderJsonObject);
                    }
                }

                // Always written, so a medication with no reminders sends an empty array rather
                // than leaving out the key.
                medicationObj.add("medication_reminders", jsonMedicationsRemindersArray);

                medicationObj.add("strip_packaging", GsonFactory.getPrimitiveFromBoolean(medication.mIsStripPackaging));
                // The unwrapped object is added, giving medications: [ {...}, ... ] with no
                // per-item medication key.
                jsonMedications.add(medicationObj);

            }
            order.add("medications", jsonMedications);
        }

        // offer_name has no empty check, unlike tag_name below; with no offer it is null.
        order.add("offer_name", GsonFactory.getElementFromString(offerName, true));
        // tag_name is skipped for null or empty text and, unlike the other strings, uses
        // getPrimitiveFromString.
        if (!TextUtils.isEmpty(tagName)) {
            order.add("tag_name", GsonFactory.getPrimitiveFromString(tagName));
        }

        // Consent flags are primitive booleans, so each key is always present as true or false.
        order.add("child_safety_consent", new JsonPrimitive(childConsent));
        order.add("pharmacy_tos_accepted", new JsonPrimitive(pharmacyTos));
        order.add("autorefill_understood", new JsonPrimitive(autorefill));
        order.add("controlled_medication_consent", new JsonPrimitive(controlledMedications));
        order.add("email_phi_consent", new JsonPrimitive(emailPhiConsent));
        order.add("tcpa_consent", new JsonPrimitive(tcpaConsent));
        order.add("medicare_call_consent", new JsonPrimitive(medicareCallConsent));

        // insuranceProvided is a Boolean. Null leaves the key out, while true and false are both
        // written.
        if (insuranceProvided != null) {
            order.add("insurance_provided", new JsonPrimitive(insuranceProvided));
        }

        // Card ids go through getElementFromString with false, like abandoned_page and unlike the
        // other strings. A null or empty list omits the key.
        if(src.mIdentificationCardIdList != null && !src.mIdentificationCardIdList.isEmpty()){
            JsonArray identificationCardIds = new JsonArray();
            for (String idCardId : src.mIdentificationCardIdList) {
                identificationCardIds.add(GsonFactory.getElementFromString(idCardId, false));
            }
            order.add("identification_card_ids", identificationCardIds);
        }

        // registration is written only when mComplete is true, so its complete value is always
        // true; false omits the block.
        if (src.mComplete) {
            JsonObject register = new JsonObject();
            register.add("complete", new JsonPrimitive(src.mComplete));

            order.add("registration", register);
        }

        // submission_delayed is always written, from mCareflowSubmissionDelayed.
        order.add("submission_delayed", GsonFactory.getPrimitiveFromBoolean(src.mCareflowSubmissionDelayed));

        if(!TextUtils.isEmpty(src.mAbandonedPage)){
            order.add("abandoned_page", GsonFactory.getElementFromString(src.mAbandonedPage, false));
        }
        // The UTM fields and the SKU are added unconditionally.
        order.add("utm_campaign", GsonFactory.getElementFromString(src.mUtmCampaign, true));
        order.add("utm_medium", GsonFactory.getElementFromString(src.mUtmMedium, true));
        order.add("utm_source", GsonFactory.getElementFromString(src.mUtmSource, true));
        order.add("retail_subscription_sku", GsonFactory.getElementFromString(src.mSku, true));

        jsonOrder.add("order", order);

        return jsonOrder;
    }
}
