/*
 * Holds the settings of one module: a single nested Resources object with a title, content URL,
 * icon name and font colour. Gson maps it to JSON through @SerializedName keys, and the nested
 * Persister stores it as JSON text in an ORMLite LONG_STRING column using the cache converter in
 * both directions. ModuleSettings and Resources are also Parcelables, and each writes and reads
 * its fields in matching order.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;
import java.sql.SQLException;

public class ModuleSettings extends BaseModel implements Parcelable {

    /**
     * JSON key of the nested Resources object.
     */
    public static final String RESOURCES = "resources";

    @SerializedName(value = RESOURCES)
    public Resources mResources;

    public Resources getResources() {
        return mResources;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ModuleSettings{");
        sb.append("mResources=").append(mResources);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also records a null mResources, and the constructor then reads it back
        // as null.
        dest.writeParcelable(this.mResources, flags);
    }

    public ModuleSettings(Parcel in) {
        // Resources' class loader lets readParcelable resolve the nested class.
        this.mResources = in.readParcelable(Resources.class.getClassLoader());
    }

    public static final Creator<ModuleSettings> CREATOR = new Creator<ModuleSettings>() {

        @Override
        public ModuleSettings createFromParcel(Parcel source) {
            return new ModuleSettings(source);
        }

        @Override
        public ModuleSettings[] newArray(int size) {
            return new ModuleSettings[size];
        }
    };

    /**
     * ORM-Lite persister storing the settings as JSON
     */
    public static class Persister extends BaseDataType {

        /**
         * Shared instance returned by getSingleton for ORMLite, which calls a persister class's
         * static getSingleton().
         */
        public static final Persister sInstance = new Persister();

        public Persister() {
            // Declares a LONG_STRING column for ModuleSettings values.
            super(SqlType.LONG_STRING, new Class[]{ModuleSettings.class});
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
            return serialize(javaObject);
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(
                final FieldType fieldType,
                final String stringValue,
                final int columnPos
        ) throws SQLException {
            return deserialize(stringValue);
        }

        @Override
        public Object resultToSqlArg(
                final FieldType fieldType,
                final DatabaseResults results,
                final int columnPos
        ) throws SQLException {
            // Reads the column as a string and parses it like resultStringToJava.
            return deserialize(results.getString(columnPos));
        }

        /**
         * Parses with the cache converter and casts to ModuleSettings; Primitives.wrap leaves the
         * class unchanged, so the cast throws ClassCastException for any other type. Null text
         * yields null.
         */
        private Object deserialize(String objectAsString) {
            return Primitives.wrap(ModuleSettings.class).cast(
                    GsonFactory.getCacheFactory()
                            .fromJson(objectAsString, (Type) ModuleSettings.class)
            );
        }

        /**
         * Writes with the same converter that deserialize reads with, so the stored text
         * round-trips.
         */
        private String serialize(Object javaObject) {
            return GsonFactory.getCacheFactory().toJson(javaObject, ModuleSettings.class);
        }
    }

    /**
     * Display data for one module, read from JSON keys title, content_url, icon_name and
     * font_color.
     */
    public static class Resources extends BaseModel implements Parcelable {

        /**
         * The resources keys that the API expected to fetch.
         */
        public static final String TITLE = "title";
        public static final String CONTENT_URL = "content_url";
        public static final String ICON_NAME = "icon_name";
        public static final String FONT_COLOR = "font_color";

        @SerializedName(value = TITLE)
        public String mTitle;
        @SerializedName(value = CONTENT_URL)
        public String mContentUrl;
        @SerializedName(value = ICON_NAME)
        public String mIconName;
        /**
         * Boxed so that a missing font_color key can stay null instead of becoming 0.
         */
        @SerializedName(value = FONT_COLOR)
        public Integer mFontColor;

        public String getContentUrl() {
            return mContentUrl;
        }

        public Integer getFontColor() {
            return mFontColor;
        }

        public String getIconName() {
            return mIconName;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setContentUrl(String contentUrl) {
            mContentUrl = contentUrl;
        }

        public void setFontColor(Integer fontColor) {
            mFontColor = fontColor;
        }

        public void setIconName(String iconName) {
            mIconName = iconName;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Resources{");
            sb.append("mTitle='").append(mTitle).append('\'');
            sb.append(", mContentUrl='").append(mContentUrl).append('\'');
            sb.append(", mIconName='").append(mIconName).append('\'');
            sb.append(", mFontColor='").append(mFontColor).append('\'');
            sb.append('}');
            return sb.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mTitle);
            dest.writeString(this.mContentUrl);
            dest.writeString(this.mIconName);
            // Written as a Serializable so that null survives the parcel; writeInt could not carry
            // a null colour.
            dest.writeSerializable(this.mFontColor);
        }

        /**
         * Reads in the exact order writeToParcel wrote: title, content URL, icon name, then font
         * colour.
         */
        public Resources(Parcel in) {
            this.mTitle = in.readString();
            this.mContentUrl = in.readString();
            this.mIconName = in.readString();
            this.mFontColor = (Integer) in.readSerializable();
        }

        public static final Creator<Resources> CREATOR = new Creator<Resources>() {

            @Override
            public Resources createFromParcel(Parcel source) {
                return new Resources(source);
            }

            @Override
            public Resources[] newArray(int size) {
                return new Resources[size];
            }
        };
    }
}
