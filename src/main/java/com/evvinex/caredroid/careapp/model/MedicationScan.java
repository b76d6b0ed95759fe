/*
 * Stores one medication scan in the medication_scans table through ORMLite and serializes it to
 * JSON for posting. It records a scan session id, the owning person's local id, a numeric state
 * taken from the STATE_ constants and a batch string. Two lists, image uuids and uploaded scan
 * ids, are held in wrapper objects. The getters and setters for those lists create the wrappers on
 * first use, so the fields may stay null until touched. Parcelling carries only the person id and
 * the two wrappers.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.MedicationScanDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(daoClass = MedicationScanDao.class, tableName = "medication_scans")
public class MedicationScan extends BaseCachedModel implements Parcelable, Cloneable {

    public static final String SCAN_SESSION_ID = "scan_session_id";
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String STATE = "state";
    public static final String IMAGE_UUIDS = "image_uuids";
    public static final String UPLOADED_SCAN_IDS = "uploaded_scan_ids";
    public static final String BATCH = "batch";
    /**
     * State codes for mState; the field is a long, so these ints widen when assigned.
     */
    public static final int STATE_READY = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_PROGRESS = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_CANCELLED = 5;
    public static final int STATE_NO_NETWORK = 6;
    public static final int STATE_CRITICAL_FAILURE = 7;

    public MedicationScan(final String scanSessionId, final long personLocalId) {
        mScanSessionId = scanSessionId;
        mPersonLocalId = personLocalId;
    }

    public MedicationScan() {
    }

    public MedicationScan(final String id) {
        super(id);
    }

    private MedicationScan(final long personLocalId) {
        super(0L);
        this.mPersonLocalId = personLocalId;
    }

    public static MedicationScan create(final String scanSessionId, final long personLocalId) {
        return new MedicationScan(scanSessionId, personLocalId);
    }

    @DatabaseField(columnName = SCAN_SESSION_ID)
    public String mScanSessionId;

    @DatabaseField(columnName = PERSON_LOCAL_ID)
    public long mPersonLocalId;

    @DatabaseField(columnName = STATE)
    public long mState;

    /**
     * Only this field and mBatch carry explicit SerializedName keys for the JSON built by
     * serializeForPost.
     */
    @DatabaseField(columnName = IMAGE_UUIDS)
    @SerializedName(IMAGE_UUIDS)
    private MedicationScan$Uuids mImageUuids;

    @DatabaseField(columnName = UPLOADED_SCAN_IDS)
    private MedicationScan$UploadedScanIds mUploadedScanIds;

    @SerializedName(BATCH)
    @DatabaseField(columnName = BATCH)
    public String mBatch;

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public MedicationScan$Uuids getImageUuids() {
        if (mImageUuids == null) {
            mImageUuids = new MedicationScan$Uuids();
        }
        return mImageUuids;
    }

    public void setImageUuids(final List<String> uuids) {
        if (mImageUuids == null) {
            mImageUuids = new MedicationScan$Uuids();
        }
        // Clear then addAll replaces the contents in place and keeps the same list object; a null
        // argument makes addAll throw after the list is already cleared.
        mImageUuids.get().clear();
        mImageUuids.get().addAll(uuids);
    }

    public String serializeForPost() {
        // Uses the models serializer, not the cache instance that the wrapper types and persisters
        // use.
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Session id, state and batch are not written, so an unparcelled copy has them at defaults
        // (null, 0, null); the constructor below reads in this same order.
        dest.writeLong(mPersonLocalId);
        dest.writeParcelable(mImageUuids, flags);
        dest.writeParcelable(mUploadedScanIds, flags);
    }

    private MedicationScan(final Parcel in) {
        mPersonLocalId = in.readLong();
        mImageUuids = in.readParcelable(MedicationScan$Uuids.class.getClassLoader());
        mUploadedScanIds = in.readParcelable(MedicationScan$UploadedScanIds.class.getClassLoader());
    }

    @Override
    public void setParentLocalId(final Reference reference) {
        // Points this scan at the person whose local id the reference carries.
        this.mPersonLocalId = reference.mLocalId;
    }

    public static final Parcelable.Creator<MedicationScan> CREATOR = new Parcelable.Creator<MedicationScan>() {
        public MedicationScan createFromParcel(Parcel in) {
            return new MedicationScan(in);
        }

        public MedicationScan[] newArray(int size) {
            return new MedicationScan[size];
        }
    };

    @Override
    public Object clone() {
        // If the superclass clone throws CloneNotSupportedException, null is returned.
        Object o = null;
        try {
            o = super.clone();
        }
        catch (final CloneNotSupportedException e) {
            // ignore
        }
        return o;
    }

    public MedicationScan$UploadedScanIds getUploadedScanIds() {
        if (mUploadedScanIds == null) {
            mUploadedScanIds = new MedicationScan$UploadedScanIds();
        }
        return mUploadedScanIds;
    }

    public void setUploadedScanIds(final List<String> uploadedIds) {
        if (mUploadedScanIds == null) {
            mUploadedScanIds = new MedicationScan$UploadedScanIds();
        }
        // Same in-place replacement as setImageUuids, with the same null-argument behaviour.
        mUploadedScanIds.get().clear();
        mUploadedScanIds.get().addAll(uploadedIds);
    }
}
