/*
 * Builds the {"medication":{...}} request body for a Medication, copying its text fields under
 * snake_case keys along with the active flag, the effective value and the reminder links. Most
 * text fields pass through GsonFactory.allowEmpty against the medication's DirtyFields and then
 * GsonFactory.allowSerialize, both with the same key later used in the JSON. active and the links
 * object check DirtyFields directly instead and are always written when no DirtyFields is present.
 * The inner object is attached to the wrapper partway through and still receives later fields,
 * because Gson's JsonObject stores the object itself rather than a copy.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationLinks;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class MedicationSerializer implements JsonSerializer<Medication> {

    @Override
    public JsonElement serialize(Medication theMedication, Type theTypeOfSrc, JsonSerializationContext theContext) {
        // medication is the outer wrapper that is returned; medicationRoot holds the actual
        // fields.
        JsonObject medication = new JsonObject();
        JsonObject medicationRoot = new JsonObject();

        // Every field is read into a local first, including counts such as quantity and
        // refills_remaining, which the model keeps as strings and which go through the same string
        // conversion as the free text.
        String createdAt = theMedication.getCreatedAt();
        String name = theMedication.getName();
        String dosage = theMedication.getDosage();
        String frequency = theMedication.getFrequency();
        String purpose = theMedication.getPurpose();
        String prescribedBy = theMedication.getPrescribedBy();
        String filledBy = theMedication.getFilledBy();
        String filledByPhone = theMedication.getFilledByPhone();
        String drugExpiresOn = theMedication.getDrugExpiresOn();
        String startOn = theMedication.getStartOn();
        String endOn = theMedication.getEndOn();
        String prescriptionNumber = theMedication.getPrescriptionNumber();
        String prescribedOn = theMedication.getPrescribedOn();
        String quantity = theMedication.getQuantity();
        String refillsRemaining = theMedication.getRefillsRemaining();
        String refillsExpireOn = theMedication.getRefillsExpireOn();
        String refillsOrderedOn = theMedication.getRefillsOrderedOn();
        String lastFilledOn = theMedication.getLastFilledOn();
        String remarks = theMedication.getRemarks();
        String scanApprovedBy = theMedication.getScanApprovedBy();
        String scanApprovedAt = theMedication.getScanApprovedAt();
        String dosageQuantity = theMedication.getDosageQuantity();
        String dosageUnit = theMedication.getDosageUnit();

        String effective = theMedication.getEffective();
        boolean active = theMedication.isActive();
        // links may be null; each use of it below checks for that first.
        MedicationLinks links = theMedication.getLinks();
        // dirtyFields may be null, which the direct checks for active and the link flags treat as
        // everything being dirty.
        DirtyFields dirtyFields = theMedication.getDirtyFields();

        // Each block follows the same gate: allowEmpty gets the DirtyFields, the key and the
        // value, and allowSerialize gets the medication and the key; the key is written only when
        // both return true. Keep the key string identical in all three places when renaming.
        if (GsonFactory.allowEmpty(dirtyFields, "created_at", createdAt)
                && GsonFactory.allowSerialize(theMedication, "created_at")) {
            medicationRoot.add("created_at", GsonFactory.getPrimitiveFromString(createdAt));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "name", name)
                && GsonFactory.allowSerialize(theMedication, "name")) {
            medicationRoot.add("name", GsonFactory.getPrimitiveFromString(name));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "dosage", dosage)
                && GsonFactory.allowSerialize(theMedication, "dosage")) {
            medicationRoot.add("dosage", GsonFactory.getPrimitiveFromString(dosage));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "frequency", frequency)
                && GsonFactory.allowSerialize(theMedication, "frequency")) {
            medicationRoot.add("frequency", GsonFactory.getPrimitiveFromString(frequency));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "purpose", purpose)
                && GsonFactory.allowSerialize(theMedication, "purpose")) {
            medicationRoot.add("purpose", GsonFactory.getPrimitiveFromString(purpose));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "prescribed_by", prescribedBy)
                && GsonFactory.allowSerialize(theMedication, "prescribed_by")) {
            medicationRoot.add("prescribed_by", GsonFactory.getPrimitiveFromString(prescribedBy));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "filled_by", filledBy)
                && GsonFactory.allowSerialize(theMedication, "filled_by")) {
            medicationRoot.add("filled_by", GsonFactory.getPrimitiveFromString(filledBy));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "filled_by_phone", filledByPhone)
                && GsonFactory.allowSerialize(theMedication, "filled_by_phone")) {
            medicationRoot.add("filled_by_phone", GsonFactory.getPrimitiveFromString(filledByPhone));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "drug_expires_on", drugExpiresOn)
                && GsonFactory.allowSerialize(theMedication, "drug_expires_on")) {
            medicationRoot.add("drug_expires_on", GsonFactory.getPrimitiveFromString(drugExpiresOn));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "start_on", startOn)
                && GsonFactory.allowSerialize(theMedication, "start_on")) {
            medicationRoot.add("start_on", GsonFactory.getPrimitiveFromString(startOn));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "end_on", endOn)
                && GsonFactory.allowSerialize(theMedication, "end_on")) {
            medicationRoot.add("end_on", GsonFactory.getPrimitiveFromString(endOn));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "prescription_number", prescriptionNumber)
                && GsonFactory.allowSerialize(theMedication, "prescription_number")) {
            medicationRoot.add("prescription_number", GsonFactory.getPrimitiveFromString(prescriptionNumber));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "prescribed_on", prescribedOn)
                && GsonFactory.allowSerialize(theMedication, "prescribed_on")) {
            medicationRoot.add("prescribed_on", GsonFactory.getPrimitiveFromString(prescribedOn));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "quantity", quantity)
                && GsonFactory.allowSerialize(theMedication, "quantity")) {
            medicationRoot.add("quantity", GsonFactory.getPrimitiveFromString(quantity));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "refills_remaining", refillsRemaining)
                && GsonFactory.allowSerialize(theMedication, "refills_remaining")) {
            medicationRoot.add("refills_remaining", GsonFactory.getPrimitiveFromString(refillsRemaining));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "refills_expire_on", refillsExpireOn)
                && GsonFactory.allowSerialize(theMedication, "refills_expire_on")) {
            medicationRoot.add("refills_expire_on", GsonFactory.getPrimitiveFromString(refillsExpireOn));
        }
        // The getter name is plural but the key sent is refill_ordered_on.
        if (GsonFactory.allowEmpty(dirtyFields, "refill_ordered_on", refillsOrderedOn)
                && GsonFactory.allowSerialize(theMedication, "refill_ordered_on")) {
            medicationRoot.add("refill_ordered_on", GsonFactory.getPrimitiveFromString(refillsOrderedOn));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "last_filled_on", lastFilledOn)
                && GsonFactory.allowSerialize(theMedication, "last_filled_on")) {
            medicationRoot.add("last_filled_on", GsonFactory.getPrimitiveFromString(lastFilledOn));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "remarks", remarks)
                && GsonFactory.allowSerialize(theMedication, "remarks")) {
            medicationRoot.add("remarks", GsonFactory.getPrimitiveFromString(remarks));
        }
        // active is a primitive boolean, so there is no empty case; it is sent whenever there is
        // no dirty tracking or the "active" key is marked dirty.
        if (dirtyFields == null || dirtyFields.isDirty("active")) {
            medicationRoot.add("active", new JsonPrimitive(active));
        }
        // effective skips the allowEmpty check and depends on allowSerialize alone.
        if (GsonFactory.allowSerialize(theMedication, "effective")) {
            medicationRoot.add("effective", GsonFactory.getPrimitiveFromString(effective));
        }

        // Both link flags default to true without DirtyFields, so a medication without tracking
        // always sends its links.
        boolean remindersLinkChanged = dirtyFields != null ? dirtyFields
                .isDirty("is_reminders_link_changed") : true;
        boolean refillRemindersLinkChanged = dirtyFields != null ? dirtyFields
                .isDirty("is_refill_reminder_link_changed") : true;
        // Either flag rebuilds the whole links object, so a change to only the refill reminder
        // still resends the full reminder id list.
        if (remindersLinkChanged || refillRemindersLinkChanged) {
            JsonObject linksObject = new JsonObject();
            // The array is added even when empty, giving {"medication_reminders":[]}; with ids "a"
            // and "b" and refill id "r" the result is
            // {"medication_reminders":["a","b"],"refill_reminder":"r"}.
            JsonArray reminders = new JsonArray();
            // Null links, a null id list and an empty list all lead to the same empty array.
            if (links != null && links.getIds() != null && links.getIds().size() > 0) {
                // Each id is converted with getPrimitiveFromString and kept in list order.
                for (String string : links.getIds()) {
                    reminders.add(GsonFactory.getPrimitiveFromString(string));
                }
            }
            linksObject.add("medication_reminders", reminders);
            // When the refill id is null or empty, the refill_reminder key is simply absent from
            // links.
            if (links != null && !TextUtils.isEmpty(links.getRefillReminderId())) {
                String refillReminderId = links.getRefillReminderId();
                if (!TextUtils.isEmpty(refillReminderId)) {
                    linksObject.add("refill_reminder", GsonFactory.getPrimitiveFromString(refillReminderId));
                }
            }
            medicationRoot.add("links", linksObject);
        }

        // The model's scan approver value is sent under scan_approved_by_id.
        if (GsonFactory.allowEmpty(dirtyFields, "scan_approved_by_id", scanApprovedBy)
                && GsonFactory.allowSerialize(theMedication, "scan_approved_by_id")) {
            medicationRoot.add("scan_approved_by_id", GsonFactory.getPrimitiveFromString(scanApprovedBy));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "scan_approved_at", scanApprovedAt)
                && GsonFactory.allowSerialize(theMedication, "scan_approved_at")) {
            medicationRoot.add("scan_approved_at", GsonFactory.getPrimitiveFromString(scanApprovedAt));
        }

        // The wrapper is attached here, before the dosage fields; the two blocks below still reach
        // the output because medicationRoot is the same object now held inside medication.
        medication.add("medication", medicationRoot);

        // dosage_quantity and dosage_unit follow the same two-step gate as the text fields above.
        if (GsonFactory.allowEmpty(dirtyFields, "dosage_quantity", dosageQuantity)
                && GsonFactory.allowSerialize(theMedication, "dosage_quantity")) {
            medicationRoot.add("dosage_quantity", GsonFactory.getPrimitiveFromString(dosageQuantity));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "dosage_unit", dosageUnit)
                && GsonFactory.allowSerialize(theMedication, "dosage_unit")) {
            medicationRoot.add("dosage_unit", GsonFactory.getPrimitiveFromString(dosageUnit));
        }

        return medication;
    }
}
