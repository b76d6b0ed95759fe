/*
 * Builds a JSON request body from an email address. The cache Gson instance turns this object into
 * a tree, and serialize nests that tree under an invitation key.
 */
package com.evvinex.caredroid.careapp.model;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class InvitationHelper extends BaseModel {

    // Properties
    @SerializedName("email")
    public final String mEmail;

    /**********************************************
     * Public
     **********************************************/

    @NonNull
    public static InvitationHelper create(@NonNull String email) {
        return new InvitationHelper(email);
    }

    public InvitationHelper(@NonNull String email) {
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
        // Wrapping gives a body of the form {"invitation": {...}}, with the email inside the inner
        // object.
        jsonObject.add("invitation", element);
        return jsonObject.toString();
    }
}
