/*
 * Parses a Contact with the cache Gson instance, then post-processes it. An avatar that
 * GsonFactory rejects is cleared. The labelled phone and email lists are copied into fixed
 * per-label number, address and id fields. The serialized JSON is stored as content version last.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Email;
import com.evvinex.caredroid.careapp.model.Phone;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

public class ContactDeserializer implements JsonDeserializer<Contact> {

    @Override
    public Contact deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final String contentVersion = json.toString();
        final Contact contact = GsonFactory.getCacheFactory().fromJson(contentVersion, Contact.class);
        // GsonFactory.isInvalidAvatar decides whether the medium avatar is kept or replaced with
        // null.
        contact.setAvatarMedium(GsonFactory.isInvalidAvatar(contact.getAvatarMedium()) ? null : contact.getAvatarMedium());
        final List<Phone> phones = contact.getPhoneNumbers();
        if (null != phones) {
            // Labels are matched exactly and case-sensitively. Any label other than cell, home,
            // work or fax is ignored. When two phones share a label, the later one in the list
            // wins: two "cell" entries leave the second number and id set.
            for (final Phone phone : phones) {
                if (phone.getLabel().equals("cell")) {
                    contact.setPhoneNumberCell(phone.getNumber());
                    contact.setPhoneNumberCellId(phone.getId());
                } else if (phone.getLabel().equals("home")) {
                    contact.setPhoneNumberHome(phone.getNumber());
                    contact.setPhoneNumberHomeId(phone.getId());
                } else if (phone.getLabel().equals("work")) {
                    contact.setPhoneNumberWork(phone.getNumber());
                    contact.setPhoneNumberWorkId(phone.getId());
                } else if (phone.getLabel().equals("fax")) {
                    contact.setPhoneNumberFax(phone.getNumber());
                    contact.setPhoneNumberFaxId(phone.getId());
                }
            }
        }

        final List<Email> emails = contact.getEmailAddresses();
        if (null != emails) {
            for (final Email email : emails) {
                // Only the "home" and "work" email labels have fields. Other labels are skipped,
                // and a repeated label keeps the last entry.
                if (email.getLabel().equals("home")) {
                    contact.setEmailAddressHome(email.getAddress());
                    contact.setEmailAddressHomeId(email.getId());
                } else if (email.getLabel().equals("work")) {
                    contact.setEmailAddressWork(email.getAddress());
                    contact.setEmailAddressWorkId(email.getId());
                }
            }
        }

        // The content version is the same string that was parsed at the start.
        contact.setContentVersion(contentVersion);
        return contact;
    }
}
