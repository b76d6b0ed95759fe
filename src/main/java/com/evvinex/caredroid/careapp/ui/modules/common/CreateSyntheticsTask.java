/*
 * Creates synthetic contacts for a person from a name and a company name, skipping names the local
 * database already holds for that person. run queries contacts by the person id taken from mUri
 * and records its decision in mMakeNameContact and mMakeCompanyContact. onSuccess reads those
 * flags and starts one ContactCreateAction for each flag that is set. run must therefore finish
 * before onSuccess for the flags to mean anything.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import app.util.SharedHelpers;
import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.utils.DateUtils;


import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactCreateAction;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class CreateSyntheticsTask extends AuthenticatedAsyncTask<Activity, Void, Void, Void> {

    public static final String TAG = CreateSyntheticsTask.class.getSimpleName();

    public final Uri mUri;

    public final String mName;

    public final String mCompanyName;

    public final String mPhoneNumber;

    public final String mCategory;

    /**
     * Set by run and read by onSuccess. It stays false when mName is empty or the database lookup
     * fails first.
     */
    public boolean mMakeNameContact = false;

    public boolean mMakeCompanyContact = false;

    public CreateSyntheticsTask(Activity activity, Uri uri, String name, String companyName, String phoneNumber, String category) {
        super(activity, null);
        mUri = uri;
        mName = name;
        mCompanyName = companyName;
        mPhoneNumber = phoneNumber;
        mCategory = category;
    }

    @Override
    public void onSuccess(Void aVoid) {
        super.onSuccess(aVoid);
        // A name contact sets both called-by and best name to mName and gets no company or phone.
        if (mMakeNameContact) {
            Contact contact = Contact.create(ModuleUri.getPersonId(mUri));
            contact.setCreatedAt(DateUtils.getTimeNowUTCStr());
            contact.setCalledBy(mName);
            contact.setBestName(mName);
            contact.setIsSynthetic(true);
            contact.setCategory(mCategory);
            ContactCreateAction createAction = new ContactCreateAction(getActivity(), mUri);
            createAction.setEntity(contact);
            createAction.start(Contact.class);
        }
        if (mMakeCompanyContact) {
            Contact contact = Contact.create(ModuleUri.getPersonId(mUri));
            contact.setCreatedAt(DateUtils.getTimeNowUTCStr());
            contact.setCompanyName(mCompanyName);
            contact.setBestName(mCompanyName);
            contact.setFullName(mCompanyName);
            contact.setIsSynthetic(true);
            contact.setCategory(mCategory);
            // The phone number goes only on the company contact, and only when it is non-empty.
            if (!TextUtils.isEmpty(mPhoneNumber)) {
                contact.setPhoneNumberWork(mPhoneNumber);
            }
            ContactCreateAction createAction = new ContactCreateAction(getActivity(), mUri);
            createAction.setEntity(contact);
            createAction.start(Contact.class);
        }
    }

    @Override
    public Void run(Void... params) {
        // Example: name and company both "Acme" gives one company contact whose full and best name
        // are "Acme". A null or empty name never takes this branch.
        if (!TextUtils.isEmpty(mName) && TextUtils.equals(mName, mCompanyName)) {
            // Same person and company name: only a company contact is created
            mMakeCompanyContact = true;
        } else {
            // Create synthetic contacts only for names not yet known for this person
            QueryBuilder queryBuilder = SharedHelpers.queryBuilderFor(Contact.class);
            try {
                long personId = ModuleUri.getPersonId(mUri);
                if (!TextUtils.isEmpty(mName)) {
                    // reset clears any earlier where clause, so each count uses only its own
                    // conditions.
                    queryBuilder.reset();
                    Where where = queryBuilder.where();
                    where.and(where.eq("person_local_id", personId),
                            where.or(where.eq("best_name", new SelectArg(mName)),
                                    where.eq("name", new SelectArg(mName))));
                    // A match on either best_name or name for this person suppresses the name
                    // contact.
                    mMakeNameContact = queryBuilder.countOf() == 0L;
                }
                if (!TextUtils.isEmpty(mCompanyName)) {
                    queryBuilder.reset();
                    queryBuilder.where()
                            .eq("company_name", new SelectArg(mCompanyName))
                            .and()
                            .eq("person_local_id", personId);
                    // Company matching checks company_name only, not best_name.
                    mMakeCompanyContact = queryBuilder.countOf() == 0L;
                }
            } catch (SQLException e) {
                // On failure, each flag keeps whatever was set before the error, such as a name
                // flag decided before a failing company query.
                CareDroidBugReport.report("Error search for contacts", e);
            }
        }
        return null;
    }
}
