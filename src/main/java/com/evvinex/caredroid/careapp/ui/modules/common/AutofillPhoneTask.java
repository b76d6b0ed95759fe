/*
 * Looks up one phone number for a person's contacts at a given company and writes it into an
 * attached text field, but only when that field is still empty. run queries the Contact rows that
 * match the person id read from mUri and mCompanyName, then picks a single number by preference:
 * cell, then work, then home, then fax. onSuccess takes that number and fills the field, if the
 * field still exists. The field is held only weakly, so the task does not keep the view alive.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

public class AutofillPhoneTask extends AuthenticatedAsyncTask<Activity, Void, Void, String>
{
    // ============================================================================================
    // CONSTANTS
    // ============================================================================================

    public static final String TAG = "AutofillPhoneTask";

    // ============================================================================================
    // ATTRIBUTES
    // ============================================================================================

    public final Uri mUri;
    public final String mCompanyName;
    /**
     * Weak so the task never keeps the view alive; onSuccess must handle it having been released.
     */
    public final WeakReference<EditText> mAttachedEditFieldRef;

    // ============================================================================================
    // CONSTRUCTORS
    // ============================================================================================

    public AutofillPhoneTask(Activity pActivity, Uri pUri, EditText pAttachedEditField, String pCompanyName)
    {
        super(pActivity, null);
        mUri = pUri;
        mAttachedEditFieldRef = new WeakReference<>(pAttachedEditField);
        mCompanyName = pCompanyName;
    }

    // ============================================================================================
    // CALLBACK
    // ============================================================================================

    @Override
    public void onSuccess(String pPhoneNumber)
    {
        super.onSuccess(pPhoneNumber);
        // A null or empty number means no contact had a usable number, so there is nothing to
        // fill.
        final boolean lIsNumberAvailable = !TextUtils.isEmpty(pPhoneNumber);
        if (lIsNumberAvailable)
        {
            final EditText lAttachedEditField = mAttachedEditFieldRef.get();
            if (lAttachedEditField != null)
            {
                final boolean lAttachedFieldEmpty = TextUtils.isEmpty(lAttachedEditField.getText());
                // Text the user has already typed is never overwritten; the number only fills a
                // blank field.
                if (lAttachedFieldEmpty)
                {
                    lAttachedEditField.setText(pPhoneNumber);
                }
            }
        }
    }

    // ============================================================================================
    // AUTHENTICATED ASYNC TASK
    // ============================================================================================

    @Override
    public String run(Void... pParams)
    {
        String lReturnedPhoneNumber = null;
        try
        {
            final QueryBuilder<Contact, ?> lContactQueryBuilder = Content.get().getBaseDao(Contact.class).queryBuilder();
            // The company name is wrapped in a SelectArg so ORMLite binds it as a query argument
            // instead of placing the text in the SQL.
            lContactQueryBuilder.where()
                    .eq("person_local_id", ModuleUri.getPersonId(mUri))
                    .and()
                    .eq("company_name", new SelectArg(mCompanyName));

            final List<Contact> lContactList = lContactQueryBuilder.query();
            // Lower weight is better: 1 cell, 2 work, 3 home, 4 fax. Starting at MAX_VALUE lets
            // the first usable number win. For contacts [A: home only, B: work only, C: fax only],
            // A sets the best to 3. B's work number passes the "> 2" check and lowers the best to
            // 2. C's fax fails "> 4", so C gets weight 0 and is ignored. The result is B's work
            // number.
            int lBestContactTypeWeight = Integer.MAX_VALUE;
            for (Contact lCurrentContact : lContactList)
            {
                int lDefaultWeight = 0;
                final String lCurrentNumber;

                final boolean lHasCellPhoneNumber = !TextUtils.isEmpty(lCurrentContact.getPhoneNumberCell());
                if (lHasCellPhoneNumber)
                {
                    lCurrentNumber = lCurrentContact.getPhoneNumberCell();
                    lDefaultWeight = 1;
                } else
                {
                    final boolean lHasWorkPhoneNumber = !TextUtils.isEmpty(lCurrentContact.getPhoneNumberWork());
                    // Each guard "best > n" skips a type that cannot beat the best already found,
                    // so later branches drop through to a null number with weight 0.
                    if (lHasWorkPhoneNumber && lBestContactTypeWeight > 2)
                    {
                        lCurrentNumber = lCurrentContact.getPhoneNumberWork();
                        lDefaultWeight = 2;
                    } else
                    {
                        final boolean lHasHomePhoneNumber = !TextUtils.isEmpty(lCurrentContact.getPhoneNumberHome());
                        if (lHasHomePhoneNumber && lBestContactTypeWeight > 3)
                        {
                            lCurrentNumber = lCurrentContact.getPhoneNumberHome();
                            lDefaultWeight = 3;
                        } else
                        {
                            final boolean lHasFaxPhoneNumber = !TextUtils.isEmpty(lCurrentContact.getPhoneNumberFax());
                            if (lHasFaxPhoneNumber && lBestContactTypeWeight > 4)
                            {
                                lCurrentNumber = lCurrentContact.getPhoneNumberFax();
                                lDefaultWeight = 4;
                            } else
                            {
                                lCurrentNumber = null;
                            }
                        }
                    }
                }

                // A cell number cannot be beaten, so the scan stops at the first contact that has
                // one.
                final boolean lBestFound = lDefaultWeight == 1;
                if (lBestFound)
                {
                    lReturnedPhoneNumber = lCurrentNumber;
                    break;
                }

                // Weight 0 marks a contact with no usable number and can never replace the current
                // choice.
                final boolean lIsCurrentlyBest = lDefaultWeight > 0 && lDefaultWeight < lBestContactTypeWeight;
                if (lIsCurrentlyBest)
                {
                    lReturnedPhoneNumber = lCurrentNumber;
                    lBestContactTypeWeight = lDefaultWeight;
                }
            }
        } catch (SQLException pE)
        {
            // A failing query is reported, not thrown; the result stays null and onSuccess fills
            // nothing.
            CareDroidBugReport.report("Could not get phone number", pE);
        }

        // Null when no contact matches or none of them has a number.
        return lReturnedPhoneNumber;
    }
}
