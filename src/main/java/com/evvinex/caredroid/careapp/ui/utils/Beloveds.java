package com.evvinex.caredroid.careapp.ui.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

/**
 * Starts and stops caring for a beloved. care() only writes the local rows: a new beloved is left
 * "new" and a self-care user "dirty", so BelovedsConnector (or the caller, right after) posts it.
 */
public final class Beloveds {

    public static final int TYPE_SELF = 0;
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_SOMEONE = 2;
    public static final int TYPE_HELPER = 3;

    private Beloveds() {
    }

    /**
     * What to care for; getType() is 0 self, 1 a picked contact, 2 someone else, 3 a helper.
     */
    public abstract static class CareParameters {
        public abstract int getType();
    }

    public static class SelfCareParameters extends CareParameters {
        /** Name the user is called by; null keeps the contact's current one. */
        public final String mName;

        public SelfCareParameters() {
            this(null);
        }

        public SelfCareParameters(String name) {
            mName = name;
        }

        @Override
        public int getType() {
            return TYPE_SELF;
        }
    }

    public static class SomeoneCareParameters extends CareParameters {
        public final String mName;
        public final boolean mIsPatient;
        public final boolean mIsAlreadySetup;

        public SomeoneCareParameters(String name, boolean isPatient) {
            this(name, isPatient, false);
        }

        public SomeoneCareParameters(String name, boolean isPatient, boolean isAlreadySetup) {
            mName = name;
            mIsPatient = isPatient;
            mIsAlreadySetup = isAlreadySetup;
        }

        @Override
        public int getType() {
            return TYPE_SOMEONE;
        }
    }

    public static class ContactCareParameters extends CareParameters {
        public final ResourceContact mContact;

        public ContactCareParameters(ResourceContact contact) {
            mContact = contact;
        }

        @Override
        public int getType() {
            return TYPE_CONTACT;
        }
    }

    public static class HelperCareParameters extends CareParameters {
        /** Server id of the person the helper contact stands for. */
        public final String mContactForPersonId;

        public HelperCareParameters(String contactForPersonId) {
            mContactForPersonId = contactForPersonId;
        }

        @Override
        public int getType() {
            return TYPE_HELPER;
        }
    }

    /**
     * Makes the beloved described by parameters, for the signed-in user self (already stored).
     *
     * @return the beloved's local id, 0 when nobody was made.
     */
    public static long care(Context context, Content content, Person self, CareParameters parameters) throws SQLException {
        if (self == null || parameters == null) {
            return 0;
        }
        switch (parameters.getType()) {
            case TYPE_SELF: {
                final SelfCareParameters selfCare = (SelfCareParameters) parameters;
                final Contact contact = self.getContact();
                if (contact != null) {
                    if (!TextUtils.isEmpty(selfCare.mName)) {
                        contact.setCalledBy(selfCare.mName);
                        contact.setBestName(selfCare.mName);
                    }
                    content.getBaseDao(Contact.class).update(contact);
                }
                self.setIsBeloved(true);
                self.setIsDirty(true);
                content.getBaseDao(Person.class).update(self);
                return self.getLocalId();
            }
            case TYPE_SOMEONE: {
                final SomeoneCareParameters someone = (SomeoneCareParameters) parameters;
                final Contact contact = Contact.create();
                contact.setCalledBy(someone.mName);
                contact.setBestName(someone.mName);
                contact.setIsAlreadySetup(someone.mIsAlreadySetup);
                return createBeloved(content, Person.create(), contact, someone.mIsPatient);
            }
            case TYPE_CONTACT: {
                final Contact contact = ResourceContact.map(((ContactCareParameters) parameters).mContact);
                return createBeloved(content, Person.create(), contact, true);
            }
            case TYPE_HELPER: {
                final String personId = ((HelperCareParameters) parameters).mContactForPersonId;
                Person person = content.getBaseDao(Person.class).queryBuilder().where().eq("id", personId).queryForFirst();
                if (person == null) {
                    final Contact contact = Contact.create();
                    contact.setContactForPersonId(personId);
                    return createBeloved(content, Person.create(personId), contact, false);
                }
                person.setIsBeloved(true);
                person.setIsDirty(true);
                content.getBaseDao(Person.class).update(person);
                return person.getLocalId();
            }
            default:
                return 0;
        }
    }

    private static long createBeloved(Content content, Person person, Contact contact, boolean isPatient) throws SQLException {
        person.setIsBeloved(true);
        person.setIsPatient(isPatient);
        person.setIsNew(true);
        person.setCanDelete(true);
        content.getBaseDao(Person.class).create(person);

        contact.setPersonLocalId(person.getLocalId());
        contact.setIsNew(true);
        content.getBaseDao(Contact.class).create(contact);

        final Dossier dossier = Dossier.create(person.getLocalId());
        content.getBaseDao(Dossier.class).create(dossier);

        person.setContact(contact);
        person.setDossier(dossier);
        return person.getLocalId();
    }

    /**
     * Marks the beloved deleted (or back) in the background; the update event carries updaterId and
     * the next full sync deletes it on the server.
     */
    public static void uncare(Context context, Person person, long updaterId, boolean isDeleted) {
        if (context == null || person == null) {
            return;
        }
        try {
            final Content content = Content.get();
            final UpdateBuilder<Person, Long> builder = content.getBaseDao(Person.class).updateBuilder();
            builder.updateColumnValue("is_draft", false);
            builder.updateColumnValue("is_deleted", isDeleted)
                    .where()
                    .eq("_id", person.getLocalId());
            content.edit().update(updaterId, Person.class, builder.prepare());
        } catch (SQLException ex) {
            CareDroidBugReport.report("Failed to stop caring for the beloved.", ex);
        }
    }
}
