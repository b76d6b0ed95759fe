/*
 * Wraps the list of medication reminder ids found under the JSON key medication_reminders, and
 * converts itself to and from JSON with the cache Gson instance. MedicationRemindersLink$Persister
 * stores it in a database column in that same JSON form.
 */
package com.evvinex.caredroid.careapp.model;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class MedicationRemindersLink extends BaseModel {


    /*
     ******************************************* Properties *********************************************
     */

    @SerializedName("medication_reminders")
    public ArrayList<String> mMedicationRemindersIds;


    /*
     ***************************************** Static methods *******************************************
     */

    public static MedicationRemindersLink create() {
        final MedicationRemindersLink medicationRemindersLink = new MedicationRemindersLink();
        // Starts with an empty list rather than null.
        medicationRemindersLink.mMedicationRemindersIds = new ArrayList<String>();
        return medicationRemindersLink;
    }

    public static MedicationRemindersLink create(final String medicationRemindersIds) {
        final MedicationRemindersLink medicationRemindersLink = new MedicationRemindersLink();
        medicationRemindersLink.mMedicationRemindersIds = new ArrayList<String>();
        // The given string becomes the only element of the list.
        medicationRemindersLink.mMedicationRemindersIds.add(medicationRemindersIds);
        return medicationRemindersLink;
    }

    public static MedicationRemindersLink deserialize(final String json) {
        // If the JSON lacks the medication_reminders key, the list field stays null until getIds
        // fills it.
        return GsonFactory.getCacheFactory().fromJson(json, MedicationRemindersLink.class);
    }

    /*
     ******************************************* Public methods *********************************************
     */

    public final ArrayList<String> getIds() {
        // Replaces a null list with an empty one and returns the live list, so additions by
        // callers change this link directly.
        if (mMedicationRemindersIds == null) {
            mMedicationRemindersIds = new ArrayList<String>();
        }
        return mMedicationRemindersIds;
    }

    public final String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, MedicationRemindersLink.class);
    }
}
