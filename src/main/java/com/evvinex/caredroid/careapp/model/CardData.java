/*
 * Turns the raw text of a scanned ID barcode into a flat record of named string fields, and
 * carries that record through JSON, an ORMLite column, and Android parcels. The
 * createNormalizedCardData(String) method does the parsing: it runs DriverLicenseParser once, then
 * copies the parsed elements and header values it can find into fields. The create overloads all
 * go through that method. After parsing, the getters derive typed values such as a birth Date, a
 * gender code and a five-character zip. The Persister nested class and the Parcel constructor
 * rebuild the same object from JSON and parcels, and they never run the parser again.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.DriverLicenseParser;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CardData implements Serializable, Parcelable {

    /**
     * These codes must match the numbers that getGender parses out of mSex, because
     * getGenderIdentifier switches on exactly these three values.
     */
    public static final int GENDER_UNKNOWN = 0, GENDER_MALE = 1, GENDER_FEMALE = 2;
    /**
     * The only type value set anywhere in this class. The normalizer always writes it, whatever
     * the barcode format.
     */
    public static final String RAW_DATA_TYPE_PDF417 = "pdf417";
    /**
     * The same pattern is used to produce mDateOfBirth (via the parser) and to read it back in
     * getDateOfBirth. If you change it, strings already stored in the old pattern will no longer
     * parse correctly.
     */
    public static final String BIRTHDATE_FORMAT = "MMddyyyy";

    /**
     * The complete scanned text. Passing this object to createNormalizedCardData(CardData)
     * re-derives every other field from this value alone.
     */
    @SerializedName("raw_data")
    public String mRawData;
    @SerializedName("raw_data_type")
    public String mRawDataType;

    /* AAMVA Fields */
    @SerializedName("aamva_version_number")
    public String mAamvaVersionNumber;
    @SerializedName("address_city")
    public String mAddressCity;
    @SerializedName("address_jurisdiction_code")
    public String mAddressJurisdictionCode;
    @SerializedName("address_postal_code")
    public String mAddressPostalCode;
    @SerializedName("address_street")
    public String mAddressStreet;
    @SerializedName("address_street2")
    public String mAddressStreet2;
    @SerializedName("country_identification")
    public String mCountryIdentification;
    @SerializedName("customer_family_name")
    public String mCustomerFamilyName;
    @SerializedName("customer_first_name")
    public String mCustomerFirstName;
    @SerializedName("customer_middle_name")
    public String mCustomerMiddleName;
    @SerializedName("customer_full_name")
    public String mCustomerFullName;
    @SerializedName("name_suffix")
    public String mNameSuffix;

    @SerializedName("customer_id_number")
    public String mCustomerIdNumber;
    /**
     * When filled by the normalizer, this holds the parser's birthdate rendered in
     * BIRTHDATE_FORMAT, for example "01311990".
     */
    @SerializedName("date_of_birth")
    public String mDateOfBirth;
    @SerializedName("document_discriminator")
    public String mDocumentDiscriminator;
    @SerializedName("document_expiration_date")
    public String mDocumentExpirationDate;
    @SerializedName("document_issue_date")
    public String mDocumentIssueDate;
    @SerializedName("eye_color")
    public String mEyeColor;
    @SerializedName("federal_commercial_vehicle_codes")
    public String mFederalCommercialVehicleCodes;
    @SerializedName("height")
    public String mHeight;
    @SerializedName("height_cm")
    public String mHeightCm;
    @SerializedName("height_in")
    public String mHeightIn;
    @SerializedName("issuer_identification_number")
    public String mIssuerIdentificationNumber;
    @SerializedName("issuing_jurisdiction")
    public String mIssuingJurisDiction;
    @SerializedName("jurisdiction_endorsement_codes")
    public String mJurisdictionEndorsementCodes;
    @SerializedName("jurisdiction_restriction_codes")
    public String mJurisdictionRestrictionCodes;
    @SerializedName("jurisdiction_vehicle_class")
    public String mJurisdictionVehicleClass;
    @SerializedName("jurisdiction_version_number")
    public String mJurisdictionVersionNumber;
    /**
     * Holds the raw value of the DBC gender element. getGender only recognises it when it is a
     * decimal number.
     */
    @SerializedName("sex")
    public String mSex;
    @SerializedName("weight_kilograms")
    public String mWeightKilograms;
    @SerializedName("weight_pounds")
    public String mWeightPounds;
    @SerializedName("weight_range")
    public String mWeightRange;

    /**
     * Needed by Gson and by the normalizer, which start from an empty instance and fill fields one
     * by one.
     */
    public CardData() {}

    /**
     * Parses the barcode's raw value and then looks at its format. A PDF417 barcode gets the same
     * type value the normalizer already wrote; any other format also keeps that value.
     */
    public static CardData create(FirebaseVisionBarcode barcode) {
        CardData cardData = createNormalizedCardData(barcode.getRawValue());

        final int format = barcode.getFormat();

        if (format == FirebaseVisionBarcode.FORMAT_PDF417) {
            cardData.mRawDataType = RAW_DATA_TYPE_PDF417;
        }

        return cardData;
    }

    /**
     * Re-parses only mRawData, so any other field edited on the input is discarded. A null input
     * yields null, and the parser is never called.
     */
    public static CardData createNormalizedCardData(CardData cardData) {
        CardData normalized = null;

        if (cardData != null) {
            normalized = createNormalizedCardData(cardData.mRawData);
        }

        return normalized;
    }

    /**
     * Returns null when the field is null, empty, or unparseable; parse errors are swallowed. For
     * example, "01311990" gives 31 January 1990 in the default time zone.
     */
    public Date getDateOfBirth() {
        if (!TextUtils.isEmpty(mDateOfBirth)) {
            final SimpleDateFormat format = new SimpleDateFormat(BIRTHDATE_FORMAT, Locale.getDefault());
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls
                // into the next period instead of throwing.
                return format.parse(mDateOfBirth);
            } catch (Exception e) { /* no-op */ }
        }
        return null;
    }

    public String getFirstName() {
        return mCustomerFirstName;
    }

    /**
     * Any value that is not an integer, such as "M", falls back to GENDER_UNKNOWN. A numeric value
     * is returned as is, even outside 0 to 2: "9" gives 9.
     */
    public int getGender() {
        int gender = GENDER_UNKNOWN;
        if (!TextUtils.isEmpty(mSex)) {
            try {
                gender = Integer.parseInt(mSex);
            }
            catch (Exception ex) {
                gender = GENDER_UNKNOWN;
            }
        }
        return gender;
    }

    /**
     * Maps the numeric gender to a single letter. For example, mSex "2" becomes 2 and then "f";
     * mSex "9" or "M" becomes "u".
     */
    public String getGenderIdentifier() {
        String genderID;
        switch (getGender()) {
            // Placing default above GENDER_UNKNOWN lets any unlisted number fall into the "u"
            // branch.
            default: // Still default to 'u'.
            case GENDER_UNKNOWN:
                genderID = "u";
                break;
            case GENDER_MALE:
                genderID = "m";
                break;
            case GENDER_FEMALE:
                genderID = "f";
                break;
        }

        return genderID;
    }

    public String getLastName() {
        return mCustomerFamilyName;
    }

    /**
     * Keeps at most five characters, so "123456789" becomes "12345" and "123" stays "123". Null
     * stays null, and an empty string stays empty.
     */
    public String getTrimmedZipcode() {
        // At most the first five characters of the postal code
        if (mAddressPostalCode == null) {
            return null;
        }
        return mAddressPostalCode.substring(0, Math.min(5, mAddressPostalCode.length()));
    }

    /**
     * Uses the same Gson instance as the Persister, so this output can be read back by Persister's
     * deserialize.
     */
    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this);
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, including the full raw scan text.
        return "CardData{" +
                "mRawData='" + mRawData + '\'' +
                ", mRawDataType='" + mRawDataType + '\'' +
                ", mAamvaVersionNumber='" + mAamvaVersionNumber + '\'' +
                ", mAddressCity='" + mAddressCity + '\'' +
                ", mAddressJurisdictionCode='" + mAddressJurisdictionCode + '\'' +
                ", mAddressPostalCode='" + mAddressPostalCode + '\'' +
                ", mAddressStreet='" + mAddressStreet + '\'' +
                ", mAddressStreet2='" + mAddressStreet2 + '\'' +
                ", mCountryIdentification='" + mCountryIdentification + '\'' +
                ", mCustomerFamilyName='" + mCustomerFamilyName + '\'' +
                ", mCustomerFirstName='" + mCustomerFirstName + '\'' +
                ", mCustomerMiddleName='" + mCustomerMiddleName + '\'' +
                ", mCustomerFullName='" + mCustomerFullName + '\'' +
                ", mNameSuffix='" + mNameSuffix + '\'' +
                ", mCustomerIdNumber='" + mCustomerIdNumber + '\'' +
                ", mDateOfBirth='" + mDateOfBirth + '\'' +
                ", mDocumentDiscriminator='" + mDocumentDiscriminator + '\'' +
                ", mDocumentExpirationDate='" + mDocumentExpirationDate + '\'' +
                ", mDocumentIssueDate='" + mDocumentIssueDate + '\'' +
                ", mEyeColor='" + mEyeColor + '\'' +
                ", mFederalCommercialVehicleCodes='" + mFederalCommercialVehicleCodes + '\'' +
                ", mHeight='" + mHeight + '\'' +
                ", mHeightCm='" + mHeightCm + '\'' +
                ", mHeightIn='" + mHeightIn + '\'' +
                ", mIssuerIdentificationNumber='" + mIssuerIdentificationNumber + '\'' +
                ", mIssuingJurisDiction='" + mIssuingJurisDiction + '\'' +
                ", mJurisdictionEndorsementCodes='" + mJurisdictionEndorsementCodes + '\'' +
                ", mJurisdictionRestrictionCodes='" + mJurisdictionRestrictionCodes + '\'' +
                ", mJurisdictionVehicleClass='" + mJurisdictionVehicleClass + '\'' +
                ", mJurisdictionVersionNumber='" + mJurisdictionVersionNumber + '\'' +
                ", mSex='" + mSex + '\'' +
                ", mWeightKilograms='" + mWeightKilograms + '\'' +
                ", mWeightPounds='" + mWeightPounds + '\'' +
                ", mWeightRange='" + mWeightRange + '\'' +
                '}';
    }

    /**
     * An ORMLite data type that stores a whole CardData as one JSON text column. It reads and
     * writes through the same Gson factory as serialize().
     */
    public static class Persister extends BaseDataType {
        /**
         * ORMLite gets a persister through its static getSingleton method, which returns this
         * shared instance. The persister holds no state, so one instance serves every field.
         */
        public static final Persister sInstance = new Persister();

        public Persister() {
            // LONG_STRING sets the column type to text, and the class array ties this persister to
            // CardData fields.
            super(SqlType.LONG_STRING, new Class[] { CardData.class });
        }

        /**
         * Passing CardData.class explicitly makes Gson serialize the declared fields of that type.
         */
        private String serialize(Object o) {
            return GsonFactory.getCacheFactory().toJson(o, CardData.class);
        }

        private Object deserialize(String content) {
            final Object obj = GsonFactory.getCacheFactory().fromJson(content, (Type) CardData.class);

            // For a non-primitive class, wrap returns the class itself, so this is a checked cast
            // to CardData.
            return Primitives.wrap(CardData.class).cast(obj);
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        /**
         * Runs when a value is written; the column receives JSON text.
         */
        @Override
        public Object javaToSqlArg(FieldType fieldType, Object o) throws SQLException {
            return serialize(o);
        }

        /**
         * A default value declared on the database field is treated as JSON in the same shape.
         */
        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            return deserialize(defaultStr);
        }

        /**
         * Converts a string value from a result back into a CardData.
         */
        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) throws SQLException {
            return deserialize(stringValue);
        }

        /**
         * Reads the column as a string and deserializes it here, so the value passed on is already
         * a CardData.
         */
        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
            return deserialize(results.getString(columnPos));
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on only one side shifts every later value into the wrong field.
     */
    public CardData(final Parcel parcel) {
        mRawData = parcel.readString();
        mRawDataType = parcel.readString();
        mAamvaVersionNumber = parcel.readString();
        mAddressCity = parcel.readString();
        mAddressJurisdictionCode = parcel.readString();
        mAddressPostalCode = parcel.readString();
        mAddressStreet = parcel.readString();
        mAddressStreet2 = parcel.readString();
        mCountryIdentification = parcel.readString();
        mCustomerFamilyName = parcel.readString();
        mCustomerFirstName = parcel.readString();
        mCustomerMiddleName = parcel.readString();
        mCustomerFullName = parcel.readString();
        mNameSuffix = parcel.readString();
        mCustomerIdNumber = parcel.readString();
        mDateOfBirth = parcel.readString();
        mDocumentDiscriminator = parcel.readString();
        mDocumentExpirationDate = parcel.readString();
        mDocumentIssueDate = parcel.readString();
        mEyeColor = parcel.readString();
        mFederalCommercialVehicleCodes = parcel.readString();
        mHeight = parcel.readString();
        mHeightCm = parcel.readString();
        mHeightIn = parcel.readString();
        mIssuerIdentificationNumber = parcel.readString();
        mIssuingJurisDiction = parcel.readString();
        mJurisdictionEndorsementCodes = parcel.readString();
        mJurisdictionRestrictionCodes = parcel.readString();
        mJurisdictionVehicleClass = parcel.readString();
        mJurisdictionVersionNumber = parcel.readString();
        mSex = parcel.readString();
        mWeightKilograms = parcel.readString();
        mWeightPounds = parcel.readString();
        mWeightRange = parcel.readString();
    }

    /**
     * Writes every field as a string, nulls included, in the order that the Parcel constructor
     * expects.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(mRawData);
        parcel.writeString(mRawDataType);
        parcel.writeString(mAamvaVersionNumber);
        parcel.writeString(mAddressCity);
        parcel.writeString(mAddressJurisdictionCode);
        parcel.writeString(mAddressPostalCode);
        parcel.writeString(mAddressStreet);
        parcel.writeString(mAddressStreet2);
        parcel.writeString(mCountryIdentification);
        parcel.writeString(mCustomerFamilyName);
        parcel.writeString(mCustomerFirstName);
        parcel.writeString(mCustomerMiddleName);
        parcel.writeString(mCustomerFullName);
        parcel.writeString(mNameSuffix);
        parcel.writeString(mCustomerIdNumber);
        parcel.writeString(mDateOfBirth);
        parcel.writeString(mDocumentDiscriminator);
        parcel.writeString(mDocumentExpirationDate);
        parcel.writeString(mDocumentIssueDate);
        parcel.writeString(mEyeColor);
        parcel.writeString(mFederalCommercialVehicleCodes);
        parcel.writeString(mHeight);
        parcel.writeString(mHeightCm);
        parcel.writeString(mHeightIn);
        parcel.writeString(mIssuerIdentificationNumber);
        parcel.writeString(mIssuingJurisDiction);
        parcel.writeString(mJurisdictionEndorsementCodes);
        parcel.writeString(mJurisdictionRestrictionCodes);
        parcel.writeString(mJurisdictionVehicleClass);
        parcel.writeString(mJurisdictionVersionNumber);
        parcel.writeString(mSex);
        parcel.writeString(mWeightKilograms);
        parcel.writeString(mWeightPounds);
        parcel.writeString(mWeightRange);
    }

    /**
     * Returns zero because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android requires this CREATOR to rebuild instances. It delegates to the Parcel constructor.
     */
    public static final Creator<CardData> CREATOR = new Creator<CardData>() {
        public CardData createFromParcel(final Parcel source) {
            return new CardData(source);
        }

        public CardData[] newArray(final int size) {
            return new CardData[size];
        }
    };

    /**
     * This is the single parsing path. The rawString is stored before parsing, so it survives even
     * if parsing fails. Any exception inside the try block stops copying, and the card is returned
     * partly filled. If parse() throws, only the raw data and type are set; if a later step
     * throws, only the fields assigned before that step are kept.
     */
    public static CardData createNormalizedCardData(String rawString) {
        final CardData cardData = new CardData();
        cardData.mRawData = rawString;

        // Raw data is taken as PDF-417
        final String rawDataType = RAW_DATA_TYPE_PDF417;
        cardData.mRawDataType = rawDataType;

        // Parse raw data
        try {
            // A null or malformed rawString goes into the parser unchecked; any resulting
            // exception is caught by the block below.
            DriverLicenseParser p = new DriverLicenseParser(cardData.mRawData);
            p.parse();

            // AAMVA Version
            DriverLicenseParser.Header header = p.mHeader;
            if (header != null) {
                cardData.mAamvaVersionNumber = header.mAamvaVersion;
            }

            // Every element is looked up and cast before any field is assigned. If one element has
            // an unexpected result type, the ClassCastException leaves only the raw data, the type
            // and the AAMVA version set.
            DriverLicenseParser.StringResult daiResult = (DriverLicenseParser.StringResult) p.mParsedElements.get("DAI");
            DriverLicenseParser.StringResult dajResult = (DriverLicenseParser.StringResult) p.mParsedElements.get("DAJ");
            DriverLicenseParser.StringResult dakResult = (DriverLicenseParser.StringResult) p.mParsedElements.get("DAK");
            DriverLicenseParser.StringResult dagResult = (DriverLicenseParser.StringResult) p.mParsedElements.get("DAG");
            DriverLicenseParser.StringResult dahResult = (DriverLicenseParser.StringResult) p.mParsedElements.get("DAH");
            // The country comes from a parser method rather than from a map key, so it follows
            // whatever rule the parser applies.
            DriverLicenseParser.StringResult countryResult = p.getIssuedCountry();
            DriverLicenseParser.StringResult dcsResult = (DriverLicenseParser.StringResult) p.mParsedElements.get("DCS");
            DriverLicenseParser.StringResult dacResult = (DriverLicenseParser.StringResult) p.mParsedElements.get("DAC");
            DriverLicenseParser.StringResult dadResult = (DriverLicenseParser.StringResult) p.mParsedElements.get("DAD");
            DriverLicenseParser.StringResult dcuResult = (DriverLicenseParser.StringResult) p.mParsedElements.get("DCU");
            // The variable holds the DAQ element, which is stored as the customer ID number, not
            // the DAG street element.
            DriverLicenseParser.StringResult dagIdNumberResult = (DriverLicenseParser.StringResult) p.mParsedElements.get("DAQ");

            DriverLicenseParser.StringResult docDiscriminatorResult = (DriverLicenseParser.StringResult) p.mParsedElements.get("DCF");
            DriverLicenseParser.StringResult docExpitationDate = (DriverLicenseParser.StringResult) p.mParsedElements.get("DBA");
            DriverLicenseParser.StringResult docIssuedDateResult = (DriverLicenseParser.StringResult) p.mParsedElements.get("DBD");

            // Eye color is an enum result, not a StringResult; its constant name becomes the
            // stored string.
            DriverLicenseParser.EyesColor eyesColorResult = (DriverLicenseParser.EyesColor) p.mParsedElements.get("DAY");
            DriverLicenseParser.StringResult heightResult = (DriverLicenseParser.StringResult) p.mParsedElements.get("DAU");

            // The header is read again here and at h2, and each read repeats the null check,
            // because a scan can lack a header.
            DriverLicenseParser.Header h = p.mHeader;
            String issuerIDNumber = null;
            if (h != null) {
                issuerIDNumber = h.mIssuerIdNumber;
            }

            DriverLicenseParser.StringResult codesResult = (DriverLicenseParser.StringResult) p.mParsedElements.get("DCD");
            DriverLicenseParser.StringResult restrictionsResult = (DriverLicenseParser.StringResult) p.mParsedElements.get("DCB");
            DriverLicenseParser.StringResult vehicleClassResult = (DriverLicenseParser.StringResult) p.mParsedElements.get("DCA");

            DriverLicenseParser.Header h2 = p.mHeader;
            String jurisdictionVersionNumber = null;
            if (h2 != null) {
                jurisdictionVersionNumber = h2.mJurisdicationVersionNumber;
            }

            // Gender, the two weights and the weight range each use their own result types, and
            // each type exposes a different field to read.
            DriverLicenseParser.Gender genderResult = (DriverLicenseParser.Gender) p.mParsedElements.get("DBC");

            DriverLicenseParser.Weight weightKgResult = (DriverLicenseParser.Weight) p.mParsedElements.get("DAX");
            DriverLicenseParser.Weight weightLbResult = (DriverLicenseParser.Weight) p.mParsedElements.get("DAW");
            DriverLicenseParser.StringResult weightRangeResult = (DriverLicenseParser.StringResult) p.mParsedElements.get("DCE");

            // Post-process

            // Address fields
            if (daiResult != null) {
                // Names, the city and the streets take the parser's normalized text, while codes,
                // dates, the postal code and the ID take the raw text. Changing which one is
                // copied changes what the getters return.
                cardData.mAddressCity = daiResult.mNormalized;
            }
            if (dajResult != null) {
                cardData.mAddressJurisdictionCode = dajResult.mRaw;
            }
            if (dakResult != null) {
                cardData.mAddressPostalCode = dakResult.mRaw;
            }
            if (dagResult != null) {
                cardData.mAddressStreet = dagResult.mNormalized;
            }
            if (dahResult != null) {
                cardData.mAddressStreet2 = dahResult.mNormalized;
            }

            if (countryResult != null) {
                cardData.mCountryIdentification = countryResult.mRaw;
            }
            if (dcsResult != null) {
                cardData.mCustomerFamilyName = dcsResult.mNormalized;
            }
            if (dacResult != null) {
                cardData.mCustomerFirstName = dacResult.mNormalized;
            }
            if (dadResult != null) {
                cardData.mCustomerMiddleName = dadResult.mNormalized;
            }
            if (dcuResult != null) {
                cardData.mNameSuffix = dcuResult.mRaw;
            }

            if (dagIdNumberResult != null) {
                cardData.mCustomerIdNumber = dagIdNumberResult.mRaw;
            }

            // Assigned without a null check, so the field holds exactly what the parser returns
            // for the format, including null.
            cardData.mDateOfBirth = p.getBirthdate(BIRTHDATE_FORMAT);

            if (docDiscriminatorResult != null) {
                cardData.mDocumentDiscriminator = docDiscriminatorResult.mRaw;
            }
            if (docExpitationDate != null) {
                cardData.mDocumentExpirationDate = docExpitationDate.mRaw;
            }
            if (docIssuedDateResult != null) {
                cardData.mDocumentIssueDate = docIssuedDateResult.mRaw;
            }
            if (eyesColorResult != null) {
                // Gives the enum constant's declared name, which Gson and the parcel then carry as
                // a plain string.
                cardData.mEyeColor = eyesColorResult.name();
            }
            if (heightResult != null) {
                cardData.mHeight = heightResult.mRaw;
            }
            if (issuerIDNumber != null) {
                cardData.mIssuerIdentificationNumber = issuerIDNumber;
            }

            if (codesResult != null) {
                cardData.mJurisdictionEndorsementCodes = codesResult.mRaw;
            }
            if (restrictionsResult != null) {
                cardData.mJurisdictionRestrictionCodes = restrictionsResult.mRaw;
            }
            if (vehicleClassResult != null) {
                cardData.mJurisdictionVehicleClass = vehicleClassResult.mRaw;
            }

            if (jurisdictionVersionNumber != null) {
                cardData.mJurisdictionVersionNumber = jurisdictionVersionNumber;
            }

            if (genderResult != null) {
                cardData.mSex = genderResult.mRaw;
            }

            if (weightKgResult != null) {
                // Weights are copied as the parser's string form, with no conversion between
                // kilograms and pounds.
                cardData.mWeightKilograms = weightKgResult.mWeightStr;
            }
            if (weightLbResult != null) {
                cardData.mWeightPounds = weightLbResult.mWeightStr;
            }
            if (weightRangeResult != null) {
                cardData.mWeightRange = weightRangeResult.mRaw;
            }
        } catch(Exception ex) {
            // Resilience against parsing errors
        }
        // Populated and parsed card data, return back
        return cardData;
    }
}
