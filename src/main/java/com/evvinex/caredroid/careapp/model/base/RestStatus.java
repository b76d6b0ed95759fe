/*
 * Records the outcome of a REST call: an error list, a server error code, an HTTP code, an
 * internal error code, and an error alert kept as raw JSON text. Callers build it empty, from an
 * HTTP code or from JSON, then add errors; getErrors and both addErrors methods create the list
 * lazily. The cache Gson instance serializes it for storage, both directly and through the nested
 * ORMLite Persister, which stores it as one long text column. Parceling writes and reads the five
 * fields in one fixed order.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.ErrorAlert;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class RestStatus extends BaseModel implements Parcelable {

    /**
     * Status constants for callers; no code in this class assigns them.
     */
    public static final int STATUS_NO_ERROR       = 0;
    public static final int STATUS_SERVER_ERROR   = 1;
    public static final int STATUS_ERROR_ALERT    = 3;
    public static final int STATUS_FAILED_TO_UPLOAD_PICTURE = 10;

    public static final String ERROR_ALERT   = "error_alert";
    public static final String ERROR_CODE    = "error_code";
    public static final String INTERNAL_ERROR_CODE = "internal_error_code";
    public static final String ERRORS        = "errors";
    public static final String HTTP_CODE     = "http_code";

    /**
     * Internal error code set by the int constructor.
     */
    public static final int    ERROR_CODE_UNAVAILABLE = 0;

    @SerializedName(ERRORS)
    public List<String> mErrors;
    @SerializedName(ERROR_CODE)
    public int mErrorCode;
    @SerializedName(HTTP_CODE)
    public int mHttpCode;
    @SerializedName(INTERNAL_ERROR_CODE)
    public int mInternalErrorCode;
    /**
     * Kept as a JSON string and parsed into an ErrorAlert only when getErrorAlert is called.
     */
    @SerializedName(ERROR_ALERT)
    public String mErrorAlert;

    public static RestStatus create() {
        return new RestStatus();
    }

    public static RestStatus deserialize(String from) {
        return GsonFactory.getCacheFactory().fromJson(from, RestStatus.class);
    }

    /**
     * The server error code stays 0, and the list stays null until errors are added.
     */
    public RestStatus(int httpCode) {
        mHttpCode = httpCode;
        mInternalErrorCode = ERROR_CODE_UNAVAILABLE;
    }

    public RestStatus() {
        // Delegates with an HTTP code of -1, which getHttpCode returns until setHttpCode is
        // called.
        this(-1);
    }

    private void ensureErrors() {
        if (mErrors == null) {
            mErrors = new ArrayList<>();
        }
    }

    /**
     * Never returns null, so callers may add to the returned list directly.
     */
    public List<String> getErrors() {
        ensureErrors();
        return mErrors;
    }

    /**
     * Joins the non-empty messages with newlines and drops the trailing one. For example, ["Bad
     * email", "", "Too short"] gives "Bad email\nToo short". Null entries are skipped as well. A
     * null or empty list, or all-empty entries, gives an empty string.
     */
    public String getErrorsAsString() {
        StringBuilder sb = new StringBuilder();
        if (mErrors != null) {
            for (String str : mErrors) {
                if (!TextUtils.isEmpty(str)) {
                    sb.append(str);
                    sb.append("\n");
                }
            }
            // Only the separator after the last kept message is stripped, because each kept
            // message is followed by exactly one newline.
            int index = sb.lastIndexOf("\n");
            if (index >= 0) {
                sb.replace(index, sb.length(), "");
            }
        }
        return sb.toString();
    }

    public void addErrors(Collection<String> errors) {
        if (errors != null) {
            ensureErrors();
            mErrors.addAll(errors);
        }
    }

    /**
     * A null array is ignored, but null elements inside it are added as they are.
     */
    public void addErrors(String... errors) {
        if (errors != null) {
            ensureErrors();
            mErrors.addAll(Arrays.asList(errors));
        }
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    public void setHttpCode(int httpCode) {
        mHttpCode = httpCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getInternalErrorCode() {
        return mInternalErrorCode;
    }

    public void setInternalErrorCode(int internalErrorCode) {
        mInternalErrorCode = internalErrorCode;
    }

    /**
     * Parses with the models deserializer rather than the cache instance used elsewhere in this
     * class; a null alert string gives null.
     */
    public ErrorAlert getErrorAlert() {
        return GsonFactory.getModelsFactoryDeserializer().fromJson(mErrorAlert, ErrorAlert.class);
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, RestStatus.class);
    }

    @Override
    public String toString() {
        return "RestStatus{" +
                "mErrors=" + mErrors +
                ", mHttpCode=" + mHttpCode +
                ", mInternalErrorCode=" + mInternalErrorCode +
                ", mErrorCode=" + mErrorCode +
                ", mErrorAlert=" + (mErrorAlert != null ? mErrorAlert.toString() : "null") +
                '}';
    }

    /*
     * Parcelable
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: errors, error code, HTTP code, internal code,
        // alert.
        dest.writeStringList(mErrors);
        dest.writeInt(mErrorCode);
        dest.writeInt(mHttpCode);
        dest.writeInt(mInternalErrorCode);
        dest.writeString(mErrorAlert);
    }

    public RestStatus(Parcel in) {
        // Gives null if the list was null when written.
        mErrors = in.createStringArrayList();
        mErrorCode = in.readInt();
        mHttpCode = in.readInt();
        mInternalErrorCode = in.readInt();
        mErrorAlert = in.readString();
    }

    public static final Parcelable.Creator<RestStatus> CREATOR = new Parcelable.Creator<RestStatus>() {
        @Override
        public RestStatus createFromParcel(Parcel source) {
            return new RestStatus(source);
        }

        @Override
        public RestStatus[] newArray(int size) {
            return new RestStatus[size];
        }
    };


    /*
     * Persister
     */

    public static class Persister extends BaseDataType {

        public static final Persister sInstance = new Persister();

        public static Persister getSingleton() {
            return sInstance;
        }

        public Persister() {
            // Maps RestStatus values to LONG_STRING text.
            super(SqlType.LONG_STRING, new Class[]{RestStatus.class});
        }

        /**
         * Reads the column text and returns the parsed RestStatus.
         */
        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
            String data = results.getString(columnPos);
            return deserialize(data);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) throws SQLException {
            // Parses the incoming JSON string into a RestStatus.
            return deserialize(stringValue);
        }

        /**
         * Converts the status to JSON text before binding it.
         */
        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaValue) throws SQLException {
            return serialize(javaValue);
        }

        /**
         * A column default is parsed as JSON, the same way as a stored value.
         */
        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultString) {
            return deserialize(defaultString);
        }

        /**
         * Unlike the DirtyFields persister, there is no exception wrapping and no round-trip check
         * here; Gson parse errors propagate unchanged.
         */
        private Object deserialize(String data) {
            return GsonFactory.getCacheFactory().fromJson(data, RestStatus.class);
        }

        private String serialize(Object dirty) {
            return GsonFactory.getCacheFactory().toJson(dirty, RestStatus.class);
        }
    }
}
