/*
 * Builds a JSON request body from an email address. The cache Gson instance converts the object,
 * and the result is nested under a self_care_invitation key, so it differs from InvitationHelper
 * only in that outer key.
 */
package com.evvinex.caredroid.careapp.model;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class InvitationToEvviNex extends BaseModel {

    // Properties
    @SerializedName("email")
    public final String mEmail;

    /**********************************************
     * Public
     **********************************************/

    @NonNull
    public static InvitationToEvviNex create(@NonNull String email) {
        return new InvitationToEvviNex(email);
    }

    public InvitationToEvviNex(@NonNull String email) {
        super();
        mEmail = email;
    }

    /** Getters **/

    public String getEmail() {
        return mEmail;
    }

    /** Json **/
    public String serialize() {
        // The email field is written under the key email because of its SerializedName.
        JsonElement element = GsonFactory.getCacheFactory().toJsonTree(this);
        JsonObject jsonObject = new JsonObject();
        // Wrapping gives a body of the form {"self_care_invitation": {...}}.
        jsonObject.add("self_care_invitation", element);
        return jsonObject.toString();
    }
}
