package com.evvinex.caredroid.careapp.ui.common;

import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.ui.modules.profile.ProfileFragment;

import java.util.HashMap;

/**
 * Weighted profile completion computed from contact and dossier fields.
 */
public class ProfileCompletion {

    /** Defines each field completion status. */
    private final HashMap<String, Boolean> mCompletion;

    /** Defines each field relative weight. */
    private static final HashMap<String, Float> sProfileWeights = new HashMap<String, Float>();
    /**
     * Shared by all instances, so one instance's marks, resets or reads also block every other
     * instance.
     */
    public static final Object sLock = new Object();

    static {
        // Weights add up to 1.0 (6 × 0.05 + 7 × 0.1), so a fully marked profile scores 1.0.
        sProfileWeights.put("name", 0.05f);
        sProfileWeights.put("called_by", 0.05f);
        sProfileWeights.put("avatar_medium", 0.05f);
        sProfileWeights.put("website", 0.05f);
        sProfileWeights.put("faith", 0.05f);
        sProfileWeights.put("email_addresses", 0.05f);
        sProfileWeights.put("phone_numbers", 0.1f);
        sProfileWeights.put("address", 0.1f);
        sProfileWeights.put("born_on", 0.1f);
        sProfileWeights.put("ssn", 0.1f);
        sProfileWeights.put("blood_type", 0.1f);
        sProfileWeights.put("allergies", 0.1f);
        sProfileWeights.put("conditions", 0.1f);
    }

    /**
     * Starts with every weighted field present and false, so getPercentage returns 0 before any
     * mark.
     */
    public ProfileCompletion() {
        this.mCompletion = new HashMap<String, Boolean>();
        reset();
    }

    /**
     * Reset all fields.
     */
    public void reset() {
        synchronized (sLock) {
            this.mCompletion.clear();
            // Only weighted keys are registered; marks for any other key are rejected below.
            for (String field : sProfileWeights.keySet()) {
                this.mCompletion.put(field, false);
            }
        }
    }

    /**
     * Marks the completion of the contact fields.
     */
    public void mark(Contact contact) {
        // Throws NullPointerException when contact is null.
        mark("avatar_medium", !TextUtils.isEmpty(contact.getAvatarMedium()));
        mark("name", !TextUtils.isEmpty(contact.getFullName()));
        mark("called_by", !TextUtils.isEmpty(contact.getCalledBy()));
        mark("phone_numbers", !TextUtils.isEmpty(contact.getPhoneNumberCell())
                || !TextUtils.isEmpty(contact.getPhoneNumberHome()) || !TextUtils.isEmpty(contact.getPhoneNumberWork())
                || !TextUtils.isEmpty(contact.getPhoneNumberFax()));
        mark("email_addresses", !TextUtils.isEmpty(contact.getEmailAddressHome())
                || !TextUtils.isEmpty(contact.getEmailAddressWork()));
        mark("address", !TextUtils.isEmpty(contact.getAddress()));
        mark("website", !TextUtils.isEmpty(contact.getWebsite()));
    }

    /**
     * Marks the completion of the dossier fields.
     */
    public void mark(Dossier dossier) {
        // Throws NullPointerException when dossier is null.
        mark("born_on", !TextUtils.isEmpty(dossier.getBirthDateStr()));
        mark("ssn", !TextUtils.isEmpty(dossier.getSsn()));
        mark("blood_type", !TextUtils.isEmpty(dossier.getBloodType()));
        mark("allergies", !TextUtils.isEmpty(dossier.getAllergies()));
        mark("conditions", !TextUtils.isEmpty(dossier.getConditions()));
        mark("faith", !TextUtils.isEmpty(dossier.getFaith()));
    }

    /**
     * Retrieve the global completion status. Takes in account Contact & Dossier, their fields and the relative weight of each.
     *
     * @return The global completion status, in percentage [0, 1].
     */
    public Float getPercentage() {
        // Example: name, phone_numbers and born_on marked gives 0.05 + 0.1 + 0.1 = 0.25.
        Float profileCompletion = 0f;
        synchronized (sLock) {
            // The map is never empty after construction, since reset always refills it; float sums
            // may differ from the exact decimal slightly.
            if (this.mCompletion.size() > 0) {
                // determine completion
                for (String field : sProfileWeights.keySet()) {
                    // Relies on every weighted key being in mCompletion; a missing key would unbox
                    // null and throw.
                    profileCompletion += this.mCompletion.get(field) ? sProfileWeights.get(field) : 0;
                }
            }
        }
        return profileCompletion;
    }

    /**
     * Mark a field as completed.
     *
     * @param field
     *            The field to define status for.
     * @param completed
     *            The completion status
     */
    @SuppressWarnings("boxing")
    public void mark(String field, boolean completed) {
        synchronized (sLock) {
            // Unknown fields are logged and ignored so they can never add weight.
            if (!this.mCompletion.containsKey(field)) {
                Log.w(ProfileFragment.TAG, String.format("Field: %s, is not registered for profile calculation.", field));
                return;
            }
            this.mCompletion.put(field, completed);
        }
    }
}
