/*
 * Holds a list of medication id strings under the medications JSON key and converts to and from
 * JSON with the cache Gson instance. Both create overloads start with a non-null list, either
 * empty or holding one id. getIds restores a list if deserialization left it null.
 */
package com.evvinex.caredroid.careapp.model;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class MedicationsLink  extends BaseModel {

    @SerializedName("medications")
    public ArrayList<String> mMedicationIds;

    public static MedicationsLink create(String id) {
        MedicationsLink medicationsLink = new MedicationsLink();
        medicationsLink.mMedicationIds = new ArrayList<String>();
        medicationsLink.mMedicationIds.add(id);
        return medicationsLink;
    }

    public static MedicationsLink create() {
        MedicationsLink medicationsLink = new MedicationsLink();
        medicationsLink.mMedicationIds = new ArrayList<String>();
        return medicationsLink;

    }

    public final String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, MedicationsLink.class);
    }

    public static MedicationsLink deserialize(final String serialized) {
        // A payload without the medications key leaves the list null until getIds is called.
        return GsonFactory.getCacheFactory().fromJson(serialized, MedicationsLink.class);
    }

    public final ArrayList<String> getIds() {
        if (mMedicationIds == null) {
            mMedicationIds = new ArrayList<String>();
        }
        return this.mMedicationIds;
    }

}
