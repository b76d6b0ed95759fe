/*
 * Tracks which of seven fixed profile fields are filled and turns that into a completion ratio.
 * Each key in FIELDS gets an equal weight in a static table, and reset seeds every instance's
 * key-to-flag map with false for all keys. The mark overloads read a Contact or Dossier and set
 * flags, but only for keys already in the map; getPercentage then sums the weights of the set
 * flags. Reads and writes of the map lock on one static object shared by all instances, and the
 * map is what gets written to and read from a Parcel.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.ui.modules.profile.ProfileFragment;

import java.util.HashMap;
import java.util.Map;

public class ProfileCompletion implements Parcelable {
    public static final String       ADDRESS_FIELDS = "address_fields";
    public static final float         COMPLETED_PERCENTAGE = 0.8F;
    public static final Object       sLock = new Object();
    public static final String[]     FIELDS = {"called_by", "name", ADDRESS_FIELDS, "born_on", "allergies", "conditions", "gender"};
    public static final HashMap<String, Float> sProfileWeights = new HashMap<>();

    static{
        // Every field gets an equal share: with seven fields each weighs 1/7, about 0.143.
        float weight = 1.0F / FIELDS.length;

        for (String field : FIELDS) {
            sProfileWeights.put(field, weight);
        }
    }

    public HashMap<String, Boolean>  mCompletion = new HashMap<>();

    /* Public methods */

    public ProfileCompletion(){
        super();
        reset();
    }

    public Float getPercentage() {
        Float value = 0f;
        synchronized (sLock){
            if(mCompletion.size() > 0){
                for(String key: sProfileWeights.keySet()){
                    value += mCompletion.get(key) ? sProfileWeights.get(key) : 0f;
                }
            }
            // Seven float shares of 1/7 may not sum to exactly 1, so the result is capped at 1.
            return Math.min(value, 1f);
        }
    }

    public int getRoundedPercentage() {
        // Example: five of seven fields set gives 0.714, returned as 71.
        return Math.round(getPercentage()*100f);}

    public boolean isReallyCompleted(){
        synchronized (sLock){
            int completed = 0;
            for(Map.Entry<String, Boolean> entry: mCompletion.entrySet()){
                completed += entry.getValue() ? 1 : 0;
            }
            // True only when the count of set flags equals the number of weighted fields, which is
            // seven.
            return completed == sProfileWeights.size();
        }
    }
    public boolean isCompletedEnough(){
        // At 0.8, six of seven fields (0.857) pass and five (0.714) do not.
        return getPercentage() >= COMPLETED_PERCENTAGE;}

    public boolean isCompleted(final String... fields){
        // True only if every listed field is set. The loop stops at the first unset field, and an
        // empty or null list gives false.
        boolean result = false;
        if(fields != null){
            for(String key: fields){
                if(!(result = isCompleted(key))){
                    break;
                }
            }
        }
        return result;
    }

    public boolean isCompleted(final String field){
        Boolean result;
        // An unregistered key gives false instead of failing on a missing entry.
        result = mCompletion != null && mCompletion.containsKey(field) && mCompletion.get(field);
        if(result == null){
            CareDroidBugReport.report(new Exception("isCompleted (" + field + ") is null"));
        }
        return result != null && result;
    }

    public void mark(final Contact contact){
        // Either a nickname or a full name satisfies both called_by and name, so these two flags
        // always change together.
        mark("called_by", !TextUtils.isEmpty(contact.getCalledBy()) || !TextUtils.isEmpty(contact.getFullName()));
        mark("name", !TextUtils.isEmpty(contact.getFullName()) || !TextUtils.isEmpty(contact.getCalledBy()));
        mark(ADDRESS_FIELDS, contact.isAddressComplete());

    }

    public void mark(final Dossier dossier){
        mark("born_on", !TextUtils.isEmpty(dossier.getBirthDateStr()));
        mark("allergies", !TextUtils.isEmpty(dossier.getAllergies()));
        mark("conditions", !TextUtils.isEmpty(dossier.getConditions()));
        mark("gender", !TextUtils.isEmpty(dossier.getGender()));
    }

    public void mark(final String field, boolean completed){
        synchronized (sLock){
            // Unknown keys are logged and dropped, so mark never adds keys beyond those seeded by
            // reset.
            if(!mCompletion.containsKey(field)){
                Log.w(ProfileFragment.TAG, String.format("Field: %s, is not registered for profile calculation.", field));
            }
            else{
                mCompletion.put(field, completed);
            }
        }
    }

    public void reset(){
        synchronized (sLock) {
            mCompletion.clear();
            for(String key: sProfileWeights.keySet()){
                mCompletion.put(key, false);
            }
        }
    }

    /* Parcelable */
    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    public ProfileCompletion(Parcel in) {
        // Restores the map written by writeToParcel. This path does not call reset, so the flags
        // come straight from the parcel.
        mCompletion = (HashMap<String, Boolean>) in.readSerializable();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeSerializable(mCompletion);
    }

    public static final Parcelable.Creator<ProfileCompletion> CREATOR = new Parcelable.Creator<ProfileCompletion>() {
        @Override
        public ProfileCompletion createFromParcel(Parcel in) {
            return new ProfileCompletion(in);
        }

        @Override
        public ProfileCompletion[] newArray(int size) {
            return new ProfileCompletion[size];
        }
    };
}
