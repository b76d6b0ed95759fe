/*
 * Per-person record of medical and personal details (blood type, birth date, SSN, conditions,
 * allergies, faith, gender). ORMLite stores it in the dossiers table through DossierDao, Gson maps
 * it to JSON through the @SerializedName keys, and Android passes it between components as a
 * Parcelable. Its person_local_id column is a foreign key to persons(_id) with cascading delete
 * and update, so the row follows its person. Parceling writes the base class part first and then
 * each field in a fixed order, which the Parcel constructor reads back in the same order. Gender
 * is stored as a one-letter code and converted to and from localized text by displayGender and
 * setGenderFromDisplay.
 */
package com.evvinex.caredroid.careapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.DossierDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = DossierDao.class, tableName = "dossiers")
public class Dossier extends BaseCachedModel implements Parcelable, Cloneable {
    // -- Attributes
    public static final String DOSSIER_ROOT = "contact";

    /**
     * Key names shared by the column and JSON annotations below; annotation values must be
     * compile-time constants, so these have to stay static final.
     */
    public static final String DOSSIER_ATTRIBUTES = "dossier_attributes";

    public static final String PERSON_LOCAL_ID = "person_local_id";

    public static final String PERSON_ID = "person_id";

    public static final String CREATED_AT = "created_at";

    public static final String UPDATED_AT = "updated_at";

    public static final String BLOOD_TYPE = "blood_type";

    public static final String BORN_ON = "born_on";

    public static final String SSN = "ssn";

    public static final String CONDITIONS = "conditions";

    public static final String ALLERGIES = "allergies";

    public static final String FAITH = "faith";

    public static final String GENDER = "gender";

    /**
     * The three codes kept in mGender; displayGender turns each into its localized string and
     * setGenderFromDisplay maps that string back, so a new code needs a branch in both methods.
     */
    public static final String GENDER_CODE_MALE = "m";

    public static final String GENDER_CODE_FEMALE = "f";

    public static final String GENDER_CODE_SURPRISE = "u";

    /**
     * Pattern for birth dates in server form, e.g. 1980-03-14; mBirthDate itself is held as an
     * unparsed string.
     */
    public static final String SERVER_BIRTHDATE_FORMAT = "yyyy-MM-dd";

    /**
     * Foreign key to persons(_id): deleting that person row deletes this dossier, and changing its
     * _id rewrites this column.
     */
    @DatabaseField(columnName = PERSON_LOCAL_ID, columnDefinition = "long references " //
            + "persons(_id) on delete cascade "
            + "on update cascade")
    @SerializedName(PERSON_LOCAL_ID)
    public long mPersonLocalId;

    @DatabaseField(columnName = PERSON_ID)
    @SerializedName(PERSON_ID)
    public String mPersonId;

    @DatabaseField(columnName = CREATED_AT)
    @SerializedName(CREATED_AT)
    public String mCreatedAt;

    @DatabaseField(columnName = UPDATED_AT)
    @SerializedName(UPDATED_AT)
    public String mUpdatedAt;

    @DatabaseField(columnName = BLOOD_TYPE)
    @SerializedName(BLOOD_TYPE)
    public String mBloodType;
    @DatabaseField(columnName = BORN_ON)
    @SerializedName(BORN_ON)
    public String mBirthDate;
    @DatabaseField(columnName = SSN)
    @SerializedName(SSN)
    public String mSsn;
    @DatabaseField(columnName = CONDITIONS)
    @SerializedName(CONDITIONS)
    public String mConditions;
    @DatabaseField(columnName = ALLERGIES)
    @SerializedName(ALLERGIES)
    public String mAllergies;
    @DatabaseField(columnName = FAITH)
    @SerializedName(FAITH)
    public String mFaith;
    @DatabaseField(columnName = GENDER)
    @SerializedName(GENDER)
    public String mGender;

    // -- Builder(s)
    public Dossier(long personLocalId) {
        // Leaves every other field null; the base part comes from the implicit no-argument base
        // constructor.
        mPersonLocalId = personLocalId;
    }

    public Dossier() {
        super();
    }

    public Dossier(String id) {
        super(id);
    }

    /**
     * Rebuilds a dossier from a parcel by reading the base part first and then the fields in
     * exactly the order writeToParcel writes them, so a new field must be added at the same
     * position in both.
     */
    public Dossier(Parcel parcel) {
        super(parcel);
        mPersonLocalId = parcel.readLong();
        mPersonId = parcel.readString();
        mCreatedAt = parcel.readString();
        mUpdatedAt = parcel.readString();
        mBloodType = parcel.readString();
        mBirthDate = parcel.readString();
        mSsn = parcel.readString();
        mConditions = parcel.readString();
        mAllergies = parcel.readString();
        mFaith = parcel.readString();
        mGender = parcel.readString();
    }

    public static Dossier create(long personLocalId) {
        return new Dossier(personLocalId);
    }

    public static Dossier create(String id) {
        return new Dossier(id);
    }

    public static Dossier create() {
        // Uses person local id 0 until setPersonLocalId or setParentLocalId links the dossier to a
        // person.
        return new Dossier(0);
    }

    @Override
    public Object clone() {
        // The catch turns a clone failure into a null result, so callers must check for null.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    // -- public
    public String displayGender(Context context) {
        // A null code gives the gender_null string; a code outside m, f and u, e.g. "x", falls
        // through every branch and gets the literal "Unknown", which is not localized.
        if (mGender == null) {
            return context.getString(R.string.gender_null);
        } else if (mGender.equals(Dossier.GENDER_CODE_FEMALE)) {
            return context.getString(R.string.gender_female);
        } else if (mGender.equals(Dossier.GENDER_CODE_MALE)) {
            return context.getString(R.string.gender_male);
        } else if (mGender.equals(Dossier.GENDER_CODE_SURPRISE)) {
            return context.getString(R.string.gender_surprise);
        }
        return "Unknown";
    }

    public String getAllergies() {
        return mAllergies;
    }

    public String getBirthDateStr() {
        return mBirthDate;
    }

    public String getBloodType() {
        return mBloodType;
    }

    public String getConditions() {
        return mConditions;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getFaith() {
        return mFaith;
    }

    public String getGender() {
        return mGender;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public String getSsn() {
        return mSsn;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public String serialize() {
        // Converts the dossier to JSON with the cache Gson instance, using the @SerializedName
        // keys such as born_on and blood_type.
        return GsonFactory.getCacheFactory().toJson(this, Dossier.class);
    }

    public void setAllergies(String allergies) {
        mAllergies = allergies;
    }

    /**
     * Writes the same field as setBornOn; this variant also returns the value it stored.
     */
    public String setBirthDate(String birthDate) {
        this.mBirthDate = birthDate;
        return birthDate;
    }

    public void setBloodType(String bloodType) {
        mBloodType = bloodType;
    }

    public void setBornOn(String bornOn) {
        mBirthDate = bornOn;
    }

    public void setConditions(String conditions) {
        mConditions = conditions;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public void setFaith(String faith) {
        mFaith = faith;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public void setGenderFromDisplay(Context context, String display) {
        // Reverses displayGender by exact match against the localized strings; null, empty or
        // unmatched text, including the gender_null and "Unknown" strings, clears mGender to null.
        if (!TextUtils.isEmpty(display)) {
            if (display.equals(context.getString(R.string.gender_female))) {
                mGender = Dossier.GENDER_CODE_FEMALE;
            } else if (display.equals(context.getString(R.string.gender_male))) {
                mGender = Dossier.GENDER_CODE_MALE;
            } else if (display.equals(context.getString(R.string.gender_surprise))) {
                mGender = Dossier.GENDER_CODE_SURPRISE;
            } else {
                mGender = null;
            }
        } else {
            mGender = null;
        }
    }

    public void setPersonLocalId(long personId) {
        mPersonLocalId = personId;
    }

    public void setSsn(String ssn) {
        mSsn = ssn;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    @Override
    public void setParentLocalId(Reference reference) {
        // Links the dossier to the person whose local id the reference carries.
        mPersonLocalId = reference.mLocalId;
    }

    @Override
    public String toString() {
        // Leaves out mSsn and mPersonLocalId.
        return String
                .format("Dossier [mPersonServerId=%s, mCreatedAt=%s, mUpdatedAt=%s, mBloodType=%s, mBirthDate=%s, mConditions=%s, mAllergies=%s, mFaith=%s, "
                        + "mGender=%s]\n", mPersonId, mCreatedAt, mUpdatedAt, mBloodType, mBirthDate, mConditions,
                        mAllergies, mFaith, mGender);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base part first, then the fields in the order the Parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mPersonId);
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
        dest.writeString(mBloodType);
        dest.writeString(mBirthDate);
        dest.writeString(mSsn);
        dest.writeString(mConditions);
        dest.writeString(mAllergies);
        dest.writeString(mFaith);
        dest.writeString(mGender);
    }

    /**
     * Lets Android rebuild dossiers through the Parcel constructor.
     */
    public static final Creator<Dossier> CREATOR = new Creator<Dossier>() {
        @Override
        public Dossier createFromParcel(Parcel parcel) {
            return new Dossier(parcel);
        }

        @Override
        public Dossier[] newArray(int size) {
            return new Dossier[size];
        }
    };
}
