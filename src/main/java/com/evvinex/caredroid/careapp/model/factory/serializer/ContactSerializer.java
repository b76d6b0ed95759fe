/*
 * Serializes a Contact into the body for creating or updating it. Scalar fields are written when
 * both GsonFactory.allowEmpty and allowSerialize accept their key, and most of them are also
 * written whenever mForceNonDirty is set. Phone numbers and email addresses are wrapped in Phone
 * and Email objects and sent as arrays, each added only when it has an entry. Constructor flags
 * choose the "contact" wrapper, whether the avatar goes out as "temporary_upload", and whether the
 * checks are bypassed.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Email;
import com.evvinex.caredroid.careapp.model.Phone;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ContactSerializer implements JsonSerializer<Contact> {

    /**
     * When true, serialize returns the field object itself instead of nesting it under "contact".
     */
    public final boolean mExcludeRoot;
    /**
     * When true, no "temporary_upload" key is written, whatever the avatar's state.
     */
    public final boolean mNoTempUploadPatch;
    /**
     * When true, every field that tests this flag is written regardless of the two GsonFactory
     * checks. created_at, synthetic and temporary_upload do not test it.
     */
    public final boolean mForceNonDirty;

    /**
     * Default form: wrapped output, temporary upload allowed, checks kept.
     */
    public ContactSerializer() {
        this(false);
    }

    /**
     * @param excludeRoot {@code true} if the root should be removed from the JSON object
     */
    public ContactSerializer(boolean excludeRoot) {
        // Keeps the temporary upload key and the normal checks; only the wrapper is chosen.
        this(excludeRoot, false);
    }

    /**
     * @param excludeRoot     {@code true} if the root should be removed from the JSON object
     * @param noTempUploadPatch {@code true} if the temporary upload key should not be added
     * @param forceNonDirty   {@code true} if the non dirty values should not be ignored
     */
    public ContactSerializer(boolean excludeRoot, boolean noTempUploadPatch, boolean forceNonDirty) {
        mExcludeRoot = excludeRoot;
        mNoTempUploadPatch = noTempUploadPatch;
        mForceNonDirty = forceNonDirty;
    }

    /**
     * @param excludeRoot     {@code true} if the root should be removed from the JSON object
     * @param forceNonDirty   {@code true} if the non dirty values should not be ignored
     */
    public ContactSerializer(boolean excludeRoot,  boolean forceNonDirty) {
        // The second argument here is forceNonDirty, not noTempUploadPatch; only the
        // three-argument constructor can set noTempUploadPatch.
        this(excludeRoot, false, forceNonDirty);
    }

    @Override
    public JsonElement serialize(Contact contactObject, Type typeOfSrc, JsonSerializationContext context) {
        final JsonObject jsonObject = new JsonObject();

        final String calledBy = contactObject.getCalledBy();
        final String avatarUrl = contactObject.getAvatarMedium();
        final String createdAt = contactObject.getCreatedAt();
        final String fullname = contactObject.getFullName();
        final String companyName = contactObject.getCompanyName();
        final String description = contactObject.getDescription();
        final String streetAddress1 = contactObject.getStreetAddress1();
        final String streetAddress2 = contactObject.getStreetAddress2();
        final String city = contactObject.getCity();
        final String state = contactObject.getState();
        final String postalCode = contactObject.getPostalCode();
        final String website = contactObject.getWebsite();
        final String remarks = contactObject.getRemarks();
        final boolean synthetic = contactObject.isSynthetic();
        final String phoneNumberCell = contactObject.getPhoneNumberCell();
        final String phoneNumberHome = contactObject.getPhoneNumberHome();
        final String phoneNumberWork = contactObject.getPhoneNumberWork();
        final String phoneNumberFax = contactObject.getPhoneNumberFax();
        final String emailAddressHome = contactObject.getEmailAddressHome();
        final String emailAddressWork = contactObject.getEmailAddressWork();
        final String category = contactObject.getCategory();
        // A null DirtyFields makes "synthetic" always written; for the other keys the outcome
        // rests on allowEmpty and allowSerialize.
        final DirtyFields fields = contactObject.getDirtyFields();

        // Pattern used below: with mForceNonDirty the key is sent even when unchanged, and a null
        // value goes through getPrimitiveFromString.
        if ((GsonFactory.allowEmpty(fields, "called_by", calledBy) && GsonFactory.allowSerialize(contactObject, "called_by"))
                || mForceNonDirty) {
            jsonObject.add("called_by", GsonFactory.getPrimitiveFromString(calledBy));
        }

        // The avatar from getAvatarMedium is sent under "temporary_upload", and mForceNonDirty
        // does not apply to it.
        if (!mNoTempUploadPatch
                && (GsonFactory.allowEmpty(fields, "avatar_medium", avatarUrl) && GsonFactory.allowSerialize(contactObject, "avatar_medium"))) {
            jsonObject.add("temporary_upload", GsonFactory.getPrimitiveFromString(avatarUrl));
        }

        if ((GsonFactory.allowEmpty(fields, "name", fullname) && GsonFactory.allowSerialize(contactObject, "name"))
                || mForceNonDirty) {
            jsonObject.add("name", GsonFactory.getPrimitiveFromString(fullname));
        }

        // created_at ignores mForceNonDirty, so a forced full write still omits it unless both
        // checks pass.
        if (GsonFactory.allowEmpty(fields, "created_at", createdAt) && GsonFactory.allowSerialize(contactObject, "created_at")) {
            jsonObject.add("created_at", GsonFactory.getPrimitiveFromString(createdAt));
        }

        if ((GsonFactory.allowEmpty(fields, "company_name", companyName) && GsonFactory.allowSerialize(contactObject, "company_name"))
                || mForceNonDirty) {
            jsonObject.add("company_name", GsonFactory.getPrimitiveFromString(companyName));
        }

        if ((GsonFactory.allowEmpty(fields, "description", description) && GsonFactory.allowSerialize(contactObject, "description"))
                || mForceNonDirty) {
            jsonObject.add("description", GsonFactory.getPrimitiveFromString(description));
        }

        if ((GsonFactory.allowEmpty(fields, "street_address", streetAddress1) && GsonFactory.allowSerialize(contactObject, "street_address"))
                || mForceNonDirty) {
            jsonObject.add("street_address", GsonFactory.getPrimitiveFromString(streetAddress1));
        }

        if ((GsonFactory.allowEmpty(fields, "street_address2", streetAddress2) && GsonFactory.allowSerialize(contactObject, "street_address2"))
                || mForceNonDirty) {
            jsonObject.add("street_address2", GsonFactory.getPrimitiveFromString(streetAddress2));
        }

        if ((GsonFactory.allowEmpty(fields, "city", city) && GsonFactory.allowSerialize(contactObject, "city")) || mForceNonDirty) {
            jsonObject.add("city", GsonFactory.getPrimitiveFromString(city));
        }

        if ((GsonFactory.allowEmpty(fields, "state", state) && GsonFactory.allowSerialize(contactObject, "state")) || mForceNonDirty) {
            jsonObject.add("state", GsonFactory.getPrimitiveFromString(state));
        }

        if ((GsonFactory.allowEmpty(fields, "postal_code", postalCode) && GsonFactory.allowSerialize(contactObject, "postal_code"))
                || mForceNonDirty) {
            jsonObject.add("postal_code", GsonFactory.getPrimitiveFromString(postalCode));
        }

        if ((GsonFactory.allowEmpty(fields, "website", website) && GsonFactory.allowSerialize(contactObject, "website"))
                || mForceNonDirty) {
            jsonObject.add("website", GsonFactory.getPrimitiveFromString(website));
        }

        if ((GsonFactory.allowEmpty(fields, "remarks", remarks) && GsonFactory.allowSerialize(contactObject, "remarks")) || mForceNonDirty) {
            jsonObject.add("remarks", GsonFactory.getPrimitiveFromString(remarks));
        }

        // synthetic follows its dirty marker only; forcing has no effect on it.
        if (fields == null || fields.isDirty("synthetic")) {
            jsonObject.add("synthetic", new JsonPrimitive(synthetic));
        }

        if ((GsonFactory.allowEmpty(fields, "category", category) && GsonFactory.allowSerialize(contactObject, "category"))
                || mForceNonDirty) {
            jsonObject.add("category", GsonFactory.getPrimitiveFromString(category));
        }

        // Each accepted phone kind becomes one Phone carrying its label, number and stored id,
        // rendered by the cache Gson. With forcing on, all four kinds (cell, home, work, fax) are
        // added, even those with null numbers.
        final JsonArray phonesArray = new JsonArray();
        if ((GsonFactory.allowEmpty(fields, "phone_number_cell", phoneNumberCell) && GsonFactory.allowSerialize(contactObject, "phone_number_cell"))
                || mForceNonDirty) {
            phonesArray.add(GsonFactory.getCacheFactory().toJsonTree(Phone.create("cell", phoneNumberCell, contactObject.getPhoneNumberCellId())));
        }

        if ((GsonFactory.allowEmpty(fields, "phone_number_home", phoneNumberHome) && GsonFactory.allowSerialize(contactObject, "phone_number_home"))
                || mForceNonDirty) {
            phonesArray.add(GsonFactory.getCacheFactory().toJsonTree(Phone.create("home", phoneNumberHome, contactObject.getPhoneNumberHomeId())));
        }

        if ((GsonFactory.allowEmpty(fields, "phone_number_work", phoneNumberWork) && GsonFactory.allowSerialize(contactObject, "phone_number_work"))
                || mForceNonDirty) {
            phonesArray.add(GsonFactory.getCacheFactory().toJsonTree(Phone.create("work", phoneNumberWork, contactObject.getPhoneNumberWorkId())));
        }

        if ((GsonFactory.allowEmpty(fields, "phone_number_fax", phoneNumberFax) && GsonFactory.allowSerialize(contactObject, "phone_number_fax"))
                || mForceNonDirty) {
            phonesArray.add(GsonFactory.getCacheFactory().toJsonTree(Phone.create("fax", phoneNumberFax, contactObject.getPhoneNumberFaxId())));
        }

        // An empty array is left out, so with no accepted phones the key is absent rather than [].
        if (phonesArray.size() > 0) {
            jsonObject.add("phone_numbers_attributes", phonesArray);
        }

        // Same scheme for email addresses, with only the home and work kinds.
        final JsonArray emailsArray = new JsonArray();
        if ((GsonFactory.allowEmpty(fields, "email_address_home", emailAddressHome) && GsonFactory.allowSerialize(contactObject, "email_address_home"))
                || mForceNonDirty) {
            emailsArray.add(GsonFactory.getCacheFactory().toJsonTree(Email.create("home", emailAddressHome, contactObject.getEmailAddressHomeId())));
        }

        if ((GsonFactory.allowEmpty(fields, "email_address_work", emailAddressWork) && GsonFactory.allowSerialize(contactObject, "email_address_work"))
                || mForceNonDirty) {
            emailsArray.add(GsonFactory.getCacheFactory().toJsonTree(Email.create("work", emailAddressWork, contactObject.getEmailAddressWorkId())));
        }

        if (emailsArray.size() > 0) {
            jsonObject.add("email_addresses_attributes", emailsArray);
        }

        final JsonObject contactsObject;
        // Output is either the bare field object or {"contact":{...}}.
        if (mExcludeRoot) {
            contactsObject = jsonObject;
        } else {
            contactsObject = new JsonObject();
            contactsObject.add("contact", jsonObject);
        }

        return contactsObject;
    }
}
