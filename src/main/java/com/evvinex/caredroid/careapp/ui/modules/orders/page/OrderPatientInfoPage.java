/*
 * Wizard page that keeps the patient and delivery answers for an order in its data Bundle, under
 * the keys declared here; OrderSaver reads the same keys back when it saves the order. The page
 * counts as completed only when getMissingDataKeys finds nothing missing and a server validation
 * result has been stored. That validation value is also the branch choice key, so it chooses what
 * follows this page. The save methods write straight into the Bundle, and getBlankFields lists
 * empty required and optional fields as readable labels.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.page;

import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationList;
import com.evvinex.caredroid.careapp.ui.modules.orders.view.OrderPatientInfoFragment;
import com.evvinex.caredroid.pods.wizardpager.model.BranchPage;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.ReviewItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderPatientInfoPage extends BranchPage {

    /**
     * Every key below is built from this canonical class name and a field label through
     * Authorities.createKeyConst.
     */
    public final static String TAG = OrderPatientInfoPage.class.getCanonicalName();

    public final static String FIRST_NAME_KEY = Authorities.createKeyConst(TAG, "firstName");
    public final static String LAST_NAME_KEY = Authorities.createKeyConst(TAG, "lastName");
    public final static String ADDRESS_LINE_1_KEY = Authorities.createKeyConst(TAG, "addressLine1");
    public final static String ADDRESS_LINE_2_KEY = Authorities.createKeyConst(TAG, "addressLine2");
    public final static String STATE_KEY = Authorities.createKeyConst(TAG, "state");
    public final static String CITY_KEY = Authorities.createKeyConst(TAG, "city");
    public final static String ZIPCODE_KEY = Authorities.createKeyConst(TAG, "zipcode");
    public final static String PREGNANT_KEY = Authorities.createKeyConst(TAG, "pregnant");
    public final static String GENDER_KEY = Authorities.createKeyConst(TAG, "gender");
    public final static String BIRTHDAY_KEY = Authorities.createKeyConst(TAG, "birthday");
    public final static String TERMS_ACCEPTED_KEY = Authorities.createKeyConst(TAG, "terms");
    public final static String PHONE_KEY = Authorities.createKeyConst(TAG, "phoneNumber");
    public final static String SSN_KEY = Authorities.createKeyConst(TAG, "ssn");
    public final static String DELIVERY_INFO_SUGGESTION_KEY = Authorities.createKeyConst(TAG, "deliveryInfoSuggestion");

    /**
     * Read by getMissingDataKeys, where an absent value defaults to true, so medications are
     * required unless false has been stored.
     */
    public final static String MEDICATION_REQUIRED = Authorities.createKeyConst(TAG, "medicationRequired");
    public final static String MEDICATIONS_KEY = Authorities.createKeyConst(TAG, "medications");

    public final static String ALLERGIES_KEY = Authorities.createKeyConst(TAG, "allergies");

    /**
     * Stored under the label "other"; OrderSaver copies it into the order's special instructions.
     */
    public final static String SPECIAL_INSTRUCTIONS_KEY = Authorities.createKeyConst(TAG, "other");

    public final static String SUBMITTED_WITH_ERROR_KEY = Authorities.createKeyConst(TAG, "submittedWithError");

    /**
     * OrderSaver marks the order complete only when this equals VALIDATION_SUCCEEDED, but
     * isCompleted only checks that some value is present, so VALIDATION_FAILED also satisfies it.
     */
    public final static String VALIDATION_KEY = Authorities.createKeyConst(TAG, "serverValidation");
    public final static String VALIDATION_SUCCEEDED = "validation_succeeded";
    public final static String VALIDATION_FAILED = "validation_failed";

    private final String mNextButtonText;

    public OrderPatientInfoPage(Uri uri, ModelCallbacks callbacks, String title, String screenName, String nextButtonText) {
        super(uri, callbacks, title, screenName);
        mNextButtonText = nextButtonText;
    }

    @Override
    public Fragment createFragment() {
        return OrderPatientInfoFragment.newInstance(mUri, getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {

    }

    @Override
    public boolean isCompleted() {
        // Any non-empty string counts, so a stored VALIDATION_FAILED with every required field
        // filled still gives true.
        boolean serverValidated = !TextUtils.isEmpty(getData().getString(VALIDATION_KEY));
        return getMissingDataKeys().isEmpty() && serverValidated;
    }

    @Override
    public boolean isNextButtonEnabled() {
        // Does not depend on isCompleted, so the button stays enabled even while required data is
        // missing.
        return true;
    }

    @Override
    public String getNextButtonText() {
        return mNextButtonText;
    }

    @Override
    protected String getBranchChoiceKey() {
        // The value under VALIDATION_KEY picks the branch, which ties branching to the server
        // validation result.
        return VALIDATION_KEY;
    }

    /**
     * Marks each medication in place before storing the list. A null list is still stored, and
     * getMissingDataKeys treats it as having no medications. It is the only save method here that
     * calls notifyDataChanged.
     */
    public void saveMedications(MedicationList medications, boolean isStripPackaging) {
        if (medications != null) {
            for (Medication medication : medications) {
                medication.mIsStripPackaging = isStripPackaging;
            }
        }
        getData().putParcelable(MEDICATIONS_KEY, medications);
        notifyDataChanged();
    }

    /**
     * Writes without notifying listeners; the value is seen on the next read of the Bundle.
     */
    public void saveAllergies(String allergies) {
        getData().putString(ALLERGIES_KEY, allergies);
    }

    public void saveSpecialInstructions(String specialInstructions) {
        getData().putString(SPECIAL_INSTRUCTIONS_KEY, specialInstructions);
    }

    public void saveSSN(@NonNull String ssn) {
        getData().putString(SSN_KEY, ssn);
    }

    /**
     * Collects the keys of required answers that are empty or absent: first and last name, phone,
     * birthday, terms not accepted, and medications when required. An empty set means these fields
     * are filled, but isCompleted still also needs a validation value.
     */
    public Set<String> getMissingDataKeys() {
        Bundle data = getData();
        String firstName = data.getString(OrderPatientInfoPage.FIRST_NAME_KEY);
        String lastName = data.getString(OrderPatientInfoPage.LAST_NAME_KEY);
        String birthday = data.getString(OrderPatientInfoPage.BIRTHDAY_KEY);
        String phone = data.getString(OrderPatientInfoPage.PHONE_KEY);
        // Absent terms count as not accepted.
        boolean termsAgreed = data.getBoolean(OrderPatientInfoPage.TERMS_ACCEPTED_KEY, false);
        MedicationList medicationList = getData().getParcelable(MEDICATIONS_KEY);
        boolean isMedicationRequired = getData().getBoolean(MEDICATION_REQUIRED, true);

        Set<String> missingData = new HashSet<String>();

        if (TextUtils.isEmpty(firstName)) {
            missingData.add(FIRST_NAME_KEY);
        }

        if (TextUtils.isEmpty(lastName)) {
            missingData.add(LAST_NAME_KEY);
        }

        if (TextUtils.isEmpty(phone)) {
            missingData.add(PHONE_KEY);
        }

        if (TextUtils.isEmpty(birthday)) {
            missingData.add(BIRTHDAY_KEY);
        }

        if (!termsAgreed) {
            missingData.add(TERMS_ACCEPTED_KEY);
        }

        // Example: with MEDICATION_REQUIRED unset and an empty list, MEDICATIONS_KEY is reported;
        // with false stored, it never is.
        if (isMedicationRequired && (medicationList == null || medicationList.isEmpty())) {
            missingData.add(OrderPatientInfoPage.MEDICATIONS_KEY);
        }

        return missingData;
    }

    public List<String> getBlankFields() {
        List<String> blankFields = new ArrayList<String>();
        Bundle data = getData();
        String address1 = data.getString(ADDRESS_LINE_1_KEY);
        String address2 = data.getString(ADDRESS_LINE_2_KEY);
        String allergies = data.getString(ALLERGIES_KEY);
        String birthDate = data.getString(BIRTHDAY_KEY);
        String city = data.getString(CITY_KEY);
        String firstName = data.getString(FIRST_NAME_KEY);
        String lastName = data.getString(LAST_NAME_KEY);
        String phoneNumber = data.getString(PHONE_KEY);
        String specialInstructions = data.getString(SPECIAL_INSTRUCTIONS_KEY);
        String state = data.getString(STATE_KEY);
        String zip = data.getString(ZIPCODE_KEY);

        if (TextUtils.isEmpty(address1)) {
            blankFields.add("Address line 1");
        }

        if (TextUtils.isEmpty(address2)) {
            blankFields.add("Address line 2");
        }

        if (TextUtils.isEmpty(allergies)) {
            blankFields.add("Allergies");
        }

        if (TextUtils.isEmpty(birthDate)) {
            blankFields.add("Birth date");
        }

        if (TextUtils.isEmpty(city)) {
            blankFields.add("City");
        }

        if (TextUtils.isEmpty(firstName)) {
            blankFields.add("First name");
        }

        if (TextUtils.isEmpty(lastName)) {
            blankFields.add("Last name");
        }

        // Gender and Pregnant count as answered whenever their key exists, even if the stored
        // value is null or empty.
        if (!data.containsKey(OrderPatientInfoPage.GENDER_KEY)) {
            blankFields.add("Gender");
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            blankFields.add("Phone number");
        }

        if (!data.containsKey(OrderPatientInfoPage.PREGNANT_KEY)) {
            blankFields.add("Pregnant");
        }

        if (TextUtils.isEmpty(specialInstructions)) {
            blankFields.add("Special instructions");
        }

        if (TextUtils.isEmpty(state)) {
            blankFields.add("State");
        }

        if (TextUtils.isEmpty(zip)) {
            blankFields.add("Zip");
        }

        return blankFields;
    }
}
