/*
 * Options object that page JavaScript sends through the Android bridge. fromBridge parses the JSON
 * into the annotated fields using the web-flow Gson instance. It also records which top-level keys
 * the JSON actually contained. The OPTION_ constants are both the Gson field names and the values
 * that can show up in that key list. The list lets callers tell an option sent as null apart from
 * one not sent at all, since the field is null in both cases.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebFlowOptions extends AndroidJavaScriptBridge.OptionsHandler<WebFlowOptions> {

    // region Constants
    public static final String OPTION_BACK_HINT = "backHint";
    public static final String OPTION_BELOVED_ID = "belovedId";
    public static final String OPTION_CLOSE = "close";
    public static final String OPTION_FRONT_HINT = "frontHint";
    public static final String OPTION_FRONT_ONLY = "frontOnly";
    public static final String OPTION_LABEL = "label";
    public static final String OPTION_LEFT_BUTTON = "leftButton";
    public static final String OPTION_MANUAL = "manual";
    public static final String OPTION_NAME = "name";
    public static final String OPTION_PATH = "path";
    public static final String OPTION_RIGHT_BUTTON = "rightButton";
    public static final String OPTION_STATE = "state";
    public static final String OPTION_TITLE = "title";
    public static final String OPTION_URL = "url";
    public static final String OPTION_PERSON = "person";

    // region State
    public static final String STATE_INSURANCE_COMPLETE = "insurance_complete";
    public static final String STATE_COMPLETE = "complete";
    // endregion
    // endregion

    // region Fields
    @SerializedName(OPTION_BELOVED_ID)
    public String mBelovedId;

    /**
     * Boxed Booleans stay null when the key is absent, so "not sent" and "false" remain distinct.
     */
    @SerializedName(OPTION_FRONT_ONLY)
    public Boolean mFrontOnly;

    @SerializedName(OPTION_FRONT_HINT)
    public String mFrontHint;

    @SerializedName(OPTION_BACK_HINT)
    public String mBackHint;

    @SerializedName(OPTION_LEFT_BUTTON)
    public String mLeftButton;

    @SerializedName(OPTION_RIGHT_BUTTON)
    public String mRightButton;

    @SerializedName(OPTION_MANUAL)
    public Boolean mManual;

    @SerializedName(OPTION_PATH)
    public String mPath;

    @SerializedName(OPTION_URL)
    public String mUrl;

    @SerializedName(OPTION_NAME)
    public String mName;

    @SerializedName(OPTION_LABEL)
    public String mLabel;

    @SerializedName(OPTION_STATE)
    public String mState;

    @SerializedName(OPTION_TITLE)
    public String mTitle;

    @SerializedName(OPTION_CLOSE)
    public Boolean mClose;

    /**
     * Parsed into a full Person model by the same Gson instance, so any adapters registered on it
     * apply here too.
     */
    @SerializedName(OPTION_PERSON)
    public Person mPerson;

    /**
     * Filled only by fromBridge. An instance made any other way keeps this list empty.
     */
    public List<String> mOptionsList = new ArrayList<>();
    // endregion

    @Override
    public WebFlowOptions fromBridge(final String json) {
        // The receiver is left unchanged and a new instance is returned. Gson fills fields by
        // their serialized names and ignores keys that match no field.
        final WebFlowOptions value = GsonFactory.getWebFlowFactory().fromJson(json, WebFlowOptions.class);
        value.mOptionsList.clear();
        // Remember which option keys were actually present in the raw JSON
        final JsonObject ob = new JsonParser().parse(json).getAsJsonObject();
        // Only top-level keys are recorded, in JSON order, including unknown keys and keys whose
        // value is null. For example, {"url":"x","close":null} gives ["url","close"] while mClose
        // stays null.
        for (Map.Entry<String, JsonElement> entry : ob.entrySet()) {
            value.mOptionsList.add(entry.getKey());
        }
        return value;
    }

    public List<String> getOptionsList() {
        // Returns the live list rather than a copy, so a caller's changes show up in this object.
        return mOptionsList;
    }
}
