/*
 * Builds a flat key/value record of one device contact by querying the Android contacts provider,
 * then copies that record onto the app's Contact model. getContactFromEmail, getContactFromId and
 * getContactFromUri each settle on a contact id and pass it to convertContact. convertContact runs
 * one provider query per field through the static getField overloads, then re-encodes the contact
 * photo as a JPEG in the cache directory. Values are stored under the string keys declared below,
 * and map reads them back through the instance getField(tag). Email and phone rows are sorted into
 * home, work, cell and fax keys, so a later row of the same kind replaces an earlier one.
 */
package com.evvinex.caredroid.careapp.ui.common.picker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.utils.FileUtilsExt;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;

/**
 * Each contact field is one map entry keyed by the constants below. Every value is a String except
 * the avatar, which is stored as a File.
 */
public class ResourceContact extends HashMap<String, Object> implements Resource {

    public static final long serialVersionUID = -5259465308948150547L;

    public static final String TAG = ResourceContact.class.getSimpleName();

    // Contact model
    public static String CONTACT_NAME = "contactName";
    public static String CONTACT_NOTE = "contactNote";
    public static String CONTACT_AVATAR = "contactAvatar";
    public static String CONTACT_WEBSITE = "contactWebsite";
    /**
     * convertContact fills this key only from postal rows whose TYPE is 1, and keeps only the
     * first such row.
     */
    public static String CONTACT_ADDRESS = "contactHomeAddress";
    public static String CONTACT_COMPANY = "contactCompanyName";
    public static String CONTACT_OCCUPATION = "contactOccupation";
    public static String CONTACT_EMAIL_DEFAULT = "contactEmailDefault";
    public static String CONTACT_EMAIL_HOME = "contactEmailHome";
    public static String CONTACT_EMAIL_WORK = "contactEmailWork";
    public static String CONTACT_PHONE_HOME = "contactPhoneHome";
    public static String CONTACT_PHONE_CELL = "contactPhoneCell";
    public static String CONTACT_PHONE_WORK = "contactPhoneWork";
    public static String CONTACT_PHONE_FAX = "contactPhoneFax";

    // --------------------------------------------------------------------------------------------

    public static String handleEmail(final int contactType) {
        // Only type 2 goes to the work key. Every other value, including custom or unknown types,
        // falls through to the home key.
        switch (contactType) {
            case 2: // Work
                return CONTACT_EMAIL_WORK;
        }
        return CONTACT_EMAIL_HOME;
    }

    public static String handlePhone(final int contactType) {
        // Several provider types share one key. Because getField puts rows into the map in cursor
        // order, a contact with types 1 and 7 keeps whichever of the two numbers comes last. Any
        // type not listed, such as 12, falls to the default home key.
        switch (contactType) {
            case 0: // 0 -> Custom
                return CONTACT_PHONE_HOME;
            case 1: // 1 -> Home
                return CONTACT_PHONE_HOME;
            case 2: // 2 -> Mobile
                return CONTACT_PHONE_CELL;
            case 3: // 3 -> Work
                return CONTACT_PHONE_WORK;
            case 4: // 4 -> Fax Work
                return CONTACT_PHONE_FAX;
            case 5: // 5 -> Fax Home
                return CONTACT_PHONE_FAX;
            case 7: // 7 -> other
                return CONTACT_PHONE_HOME;
            case 10: // 10 -> Phone @ Work ?
                return CONTACT_PHONE_WORK;
            case 13: // 13 -> Fax ??
                return CONTACT_PHONE_FAX;
            case 17: // 17 -> ?? @ Work
            case 18: // 18 -> ?? @ Work
                return CONTACT_PHONE_WORK;
            case 20:
                return CONTACT_PHONE_CELL;
        }
        return CONTACT_PHONE_HOME;
    }

    // --------------------------------------------------------------------------------------------
    public static ResourceContact convertContact(final Context context, final String contactId) {
        // The map starts empty, so a field whose query finds no row has no key at all, rather than
        // a null value.
        final ResourceContact resourceContact = new ResourceContact();
        // One argument array is shared by every query below. Each selection has exactly one "?"
        // placeholder, and the contact id binds to it.
        final String[] param = new String[] { contactId };

        // Simple Fields
        getField(context, resourceContact, Email.CONTENT_URI, new String[] { Email.DATA, Email.TYPE }, Email.CONTACT_ID + "=?", param, "");
        // The name query passes a single column, so getField stores the first matching row's
        // display name under CONTACT_NAME.
        getField(context, resourceContact, Contacts.CONTENT_URI, Contacts.DISPLAY_NAME, Contacts._ID + "=?", param, CONTACT_NAME);
        // Data-table queries are narrowed by MIMETYPE. The type string is inlined into the
        // selection, and only the contact id is bound as a parameter.
        getField(context, resourceContact, ContactsContract.Data.CONTENT_URI, Website.URL, ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" + Website.CONTENT_ITEM_TYPE + "'", param, CONTACT_WEBSITE);
        getField(context, resourceContact, ContactsContract.Data.CONTENT_URI, ContactsContract.CommonDataKinds.Organization.DATA, ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'", param, CONTACT_COMPANY);
        // This reads the same organization row as the line above, but takes the title column and
        // stores it under the occupation key.
        getField(context, resourceContact, ContactsContract.Data.CONTENT_URI, ContactsContract.CommonDataKinds.Organization.TITLE, ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'", param, CONTACT_OCCUPATION);
        getField(context, resourceContact, ContactsContract.Data.CONTENT_URI, Note.NOTE, ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" + Note.CONTENT_ITEM_TYPE + "'", param, CONTACT_NOTE);

        // Complex Fields
        getField(context, resourceContact, Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.TYPE }, Phone.CONTACT_ID + "=?", param, "");
        // StructuredPostal.DATA is the formatted address column. Only rows with TYPE 1 match, and
        // getField keeps the first one.
        getField(context, resourceContact, StructuredPostal.CONTENT_URI, StructuredPostal.DATA, StructuredPostal.CONTACT_ID + "=? AND " + StructuredPostal.TYPE + "=1", param,
                CONTACT_ADDRESS);

        final ContentResolver contentResolver = context.getContentResolver();
        // Long.parseLong runs outside the try block. A non-numeric contactId therefore throws
        // NumberFormatException to the caller after the field queries have already run.
        final Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(contactId));
        InputStream is = null;
        BufferedOutputStream bos = null;
        Bitmap bb = null;
        final File tmpFileJPG = FileUtilsExt.generateFileName(context.getCacheDir().getAbsolutePath(), "jpg");
        try {
            is = Contacts.openContactPhotoInputStream(contentResolver, contactUri);
            // openContactPhotoInputStream returns null when the contact has no photo. In that case
            // the avatar key is never set.
            if (is != null) {
                final BufferedInputStream bis = new BufferedInputStream(is, 8192);
                bos = new BufferedOutputStream(new FileOutputStream(tmpFileJPG), 8192);
                // decodeStream returns null for data it cannot decode. The compress call on the
                // next line then throws, the catch logs it, and no avatar key is added.
                bb = BitmapFactory.decodeStream(bis);
                bb.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                // The key is set only after compress has returned, and it holds the File itself.
                // getField(tag) later turns it into a path string through toString.
                resourceContact.put(CONTACT_AVATAR, tmpFileJPG.getAbsoluteFile());
            }
        } catch (final Exception e) {
            Log.e(TAG, "Failed to write avatar picture in the picture cache", e);
        } finally {
            // Both streams are closed whether or not decoding succeeded. closeQuietly ignores null
            // streams and close errors.
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(bos);
            // Once the JPEG is on disk the Bitmap is no longer needed, so its pixel memory is
            // released here.
            if (bb != null) {
                bb.recycle();
            }
        }

        return resourceContact;
    }

    public static void getField(final Context context, final HashMap<String, Object> resourceContact, final Uri table, final String field, final String condition,
            final String[] parameters, final String tag) {
        // This wraps the single column in an array, so the lookup follows the single-column branch
        // of the overload below.
        getField(context, resourceContact, table, new String[] { field }, condition, parameters, tag);
    }

    public static void getField(final Context context, final HashMap<String, Object> resourceContact, final Uri table, final String[] fields, final String condition,
            final String[] parameters, final String tag) {
        // A single column stores the first row under tag. Several columns walk every row and pick
        // a key per row from the email or phone type, and tag goes unused. A multi-column query on
        // any other table stores nothing.
        final Cursor c = context.getContentResolver().query(table, fields, condition, parameters, null);
        // With zero rows moveToFirst returns false, so nothing is stored.
        if (c.getColumnCount() == 1 && c.moveToFirst()) {
            resourceContact.put(tag, c.getString(0));
        } else if (c.getColumnCount() > 1) {
            // Each row writes to the key chosen from its type. Two mobile numbers both map to the
            // cell key, and the second one replaces the first.
            while (c.moveToNext()) {
                if (table.equals(Email.CONTENT_URI)) {
                    final String type = handleEmail(c.getInt(c.getColumnIndex(Email.TYPE)));
                    final String email = c.getString(c.getColumnIndex(Email.DATA));
                    resourceContact.put(type, email);
                } else if (table.equals(Phone.CONTENT_URI)) {
                    final String type = handlePhone(c.getInt(c.getColumnIndex(Phone.TYPE)));
                    final String phone = c.getString(c.getColumnIndex(Phone.NUMBER));
                    resourceContact.put(type, phone);
                }
            }
        }
        c.close();
    }

    // --------------------------------------------------------------------------------------------

    public String getField(final String tag) {
        // Missing keys give null. The avatar File becomes its path through toString, and map
        // relies on that.
        return get(tag) != null ? get(tag).toString() : null;
    }

    // --------------------------------------------------------------------------------------------

    public static ResourceContact getContactFromEmail(final Context context, final String email) {
        final ContentResolver cr = context.getContentResolver();
        final String[] cols = new String[] { Email.CONTACT_ID };
        final String condition = Email.DATA + "=?";
        // The email must match Email.DATA exactly. If no row matches, the method returns null.
        final Cursor contactCursor = cr.query(Email.CONTENT_URI, cols, condition, new String[] { email }, null);
        ResourceContact resourceContact = null;
        if (contactCursor != null && contactCursor.moveToFirst()) {
            final int columnIndex = contactCursor.getColumnIndexOrThrow(Email.CONTACT_ID);
            // Only the contact of the first matching row is used, even if several contacts share
            // this address.
            resourceContact = convertContact(context, contactCursor.getString(columnIndex));
            // CONTACT_EMAIL_DEFAULT records the address that was searched for. map does not copy
            // this key onto Contact.
            resourceContact.put(CONTACT_EMAIL_DEFAULT, email);
        }
        if (contactCursor != null) {
            contactCursor.close();
        }
        return resourceContact;
    }

    // --------------------------------------------------------------------------------------------

    public static ResourceContact getContactFromId(final Context context, final String contactId) {
        return convertContact(context, contactId);
    }

    // --------------------------------------------------------------------------------------------

    public static ResourceContact getContactFromUri(final Context context, final Uri contactUri) {
        final ContentResolver cr = context.getContentResolver();
        ResourceContact resourceContact = null;
        Cursor contactCursor = null;
        // The kind of URI is chosen by substring match on its string form. A lookup URI uses its
        // last path segment as the contact id. A data URI is queried for its contact id and data
        // column. Any other URI returns null.
        if (contactUri.toString().contains(Contacts.CONTENT_LOOKUP_URI.toString())) {
            // convertContact parses this segment with Long.parseLong, so it must be numeric.
            final String contactIdentifier = contactUri.getLastPathSegment();
            resourceContact = convertContact(context, contactIdentifier);
        } else if (contactUri.toString().contains(ContactsContract.Data.CONTENT_URI.toString())) {
            final String[] cols = { Email.CONTACT_ID, Email.DATA };
            contactCursor = cr.query(contactUri, cols, null, null, null);
            if (contactCursor != null && contactCursor.moveToFirst()) {
                final int columnIndex = contactCursor.getColumnIndexOrThrow(Email.CONTACT_ID);
                resourceContact = convertContact(context, contactCursor.getString(columnIndex));
                // Email.DATA is the generic first data column. For a picked row that is not an
                // email, this stores whatever value that row keeps there.
                resourceContact.put(CONTACT_EMAIL_DEFAULT, contactCursor.getString(contactCursor.getColumnIndexOrThrow(Email.DATA)));
            }
            if (contactCursor != null) {
                contactCursor.close();
            }
        }
        return resourceContact;
    }

    // --------------------------------------------------------------------------------------------
    // Contact Mapping
    // --------------------------------------------------------------------------------------------

    public static Contact map(final ResourceContact resourceContact) {
        // The fields are mapped onto a new Contact from Contact.create(0L).
        return map(resourceContact, Contact.create(0L));
    }

    public static Contact map(final ResourceContact resourceContact, final Contact contact) {
        // The display name is the only name the record holds, so it fills three name fields.
        contact.setBestName(resourceContact.getField(CONTACT_NAME));
        contact.setCalledBy(resourceContact.getField(CONTACT_NAME));
        contact.setFullName(resourceContact.getField(CONTACT_NAME));
        contact.setStreetAddress1(resourceContact.getField(CONTACT_ADDRESS));
        contact.setRemarks(resourceContact.getField(CONTACT_NOTE));
        contact.setWebsite(resourceContact.getField(CONTACT_WEBSITE));
        contact.setEmailAddressHome(resourceContact.getField(CONTACT_EMAIL_HOME));
        contact.setEmailAddressWork(resourceContact.getField(CONTACT_EMAIL_WORK));
        contact.setPhoneNumberCell(resourceContact.getField(CONTACT_PHONE_CELL));
        contact.setPhoneNumberHome(resourceContact.getField(CONTACT_PHONE_HOME));
        contact.setPhoneNumberWork(resourceContact.getField(CONTACT_PHONE_WORK));
        contact.setPhoneNumberFax(resourceContact.getField(CONTACT_PHONE_FAX));
        // The job title is stored as the contact's description.
        contact.setDescription(resourceContact.getField(CONTACT_OCCUPATION));
        contact.setCompanyName(resourceContact.getField(CONTACT_COMPANY));
        final String avatar = resourceContact.getField(CONTACT_AVATAR);
        // The avatar and its changed flag are set only when a path exists. An avatar already on
        // the passed contact survives when the record has none.
        if (!TextUtils.isEmpty(avatar)) {
            contact.setAvatarMedium(avatar);
            contact.setAvatarHasChanged(true);
        }
        return contact;
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public Type getType() {
        return Type.CONTACT;
    }
}
