/*
 * Carries which Settings view to open, both as a Parcelable for bundles and as a JSON
 * action-parameter string for module URIs. toActionParameters serializes the whole object with the
 * shared Gson instance. fromActionParameters URI-decodes its input before parsing, so a string
 * that was URI-encoded in transit still round-trips.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.Gson;

/**
 * Action parameters for the Settings module.
 */
public class SettingsParameters implements Parcelable {

    public enum ViewType {
        MAIN,
        BELOVED_NOTIFICATION
    }

    public final ViewType mViewType;

    public SettingsParameters(ViewType viewType) {
        mViewType = viewType;
    }

    /* Public */

    public static SettingsParameters create(ViewType viewType) {
        return new SettingsParameters(viewType);
    }

    public static SettingsParameters fromActionParameters(String parametersJson) {
        final Gson gson = GsonFactory.getCacheFactory();
        // Uri.decode turns percent escapes back into characters before Gson reads the text; for
        // example, %7B becomes {.
        final String jsonOutput = Uri.decode(parametersJson);
        return gson.fromJson(jsonOutput, SettingsParameters.class);
    }

    public ViewType getViewType() {
        return mViewType;
    }

    public String toActionParameters() {
        final Gson gson = GsonFactory.getCacheFactory();
        return gson.toJson(this);
    }

    /* Overrides */

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SettingsParameters{");
        sb.append("mViewType=").append(mViewType);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum goes through Java serialization, and the Parcel constructor below must read
        // back exactly what is written here, in the same order, if fields are ever added.
        dest.writeSerializable(mViewType);
    }

    /**
     * CREATOR delegates to the Parcel constructor, which reads the single serialized ViewType
     * back.
     */
    public static final Creator<SettingsParameters> CREATOR = new Creator<SettingsParameters>() {
        @Override
        public SettingsParameters createFromParcel(Parcel source) {
            return new SettingsParameters(source);
        }

        @Override
        public SettingsParameters[] newArray(int size) {
            return new SettingsParameters[size];
        }
    };

    public SettingsParameters(Parcel in) {
        mViewType = (ViewType) in.readSerializable();
    }

}
