/*
 * Holds a caregiver id and turns it into JSON through the cache Gson instance, with the id written
 * under the caregiver_id key.
 */
package com.evvinex.caredroid.careapp.model;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;

public class InvitationBelovedHelper extends BaseModel {

    // Properties
    @SerializedName("caregiver_id")
    public final String mId;

    /**********************************************
     * Public
     **********************************************/

    @NonNull
    public static InvitationBelovedHelper create(@NonNull String id) {
        return new InvitationBelovedHelper(id);
    }

    public InvitationBelovedHelper(String id) {
        super();
        mId = id;
    }

    /** Getters **/

    public String getId() {
        return mId;
    }

    /** Json **/

    public String serialize() {
        // Unlike InvitationHelper and InvitationToEvviNex, the object is not nested under an outer
        // key.
        return GsonFactory.getCacheFactory().toJsonTree(this).toString();
    }
}
