package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidPicasso;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnLongClick;
import butterknife.OnTouch;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.google.AddressComponentList;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BoldArrayAdapter;
import com.evvinex.caredroid.careapp.ui.utils.SimpleSingleTapConfirmation;
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;
import com.evvinex.caredroid.careapp.ui.utils.ValidationUtils;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.SectionedFormView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.SpinnerPatch;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;

import org.joda.time.LocalDate;
import org.json.JSONObject;

public class ContactController extends BaseConstraintViewController<Contact> implements DatePickerDialog.OnDateSetListener,
        SectionedFormView.SectionInteractionListener {

    public static final String TAG = ContactController.class.getSimpleName();

    @BindView(R.id.module_contact_edit_called_container)
    public TextInputLayout mCalledContainer;

    @BindView(R.id.module_contact_edit_called_edit)
    public ClearEditText mCalledEdit;

    @BindView(R.id.module_contact_edit_dummy_bottom)
    public View mDummyBottomView;

    @BindView(R.id.module_contact_edit_import_bton)
    public View mImportBtn;

    @BindView(R.id.module_contact_edit_full_name_container)
    public TextInputLayout mFullNameContainer;

    @BindView(R.id.module_contact_edit_full_name_edit)
    public ClearEditText mFullNameEdit;

    @BindView(R.id.module_contact_edit_company_name_container)
    public TextInputLayout mCompanyNameContainer;

    @BindView(R.id.module_contact_edit_company_name_edit)
    public ClearEditText mCompanyNameEdit;

    @BindView(R.id.module_contact_edit_description_container)
    public TextInputLayout mDescriptionContainer;

    @BindView(R.id.module_contact_edit_description_edit)
    public ClearEditText mDescriptionEdit;

    @BindView(R.id.module_contact_edit_birth_date_picker_container)
    public TextInputLayout mBirthDatePickerContainer;

    @BindView(R.id.module_contact_edit_birth_date_picker)
    public ClearEditText mBirthDatePicker;

    @BindView(R.id.module_contact_edit_allergies_container)
    public TextInputLayout mAllergiesContainer;

    @BindView(R.id.module_contact_edit_allergies_edit)
    public ClearEditText mAllergiesEdit;

    @BindView(R.id.module_contact_edit_conditions_container)
    public TextInputLayout mConditionsContainer;

    @BindView(R.id.module_contact_edit_conditions_edit)
    public ClearEditText mConditionsEdit;

    @BindView(R.id.module_contact_edit_blood_type_container)
    public TextInputLayout mBloodTypeContainer;

    @BindView(R.id.module_contact_edit_gender_container)
    public TextInputLayout mGenderContainer;

    @BindView(R.id.module_contact_edit_email_section)
    public SectionedFormView mEmailSection;

    @BindView(R.id.module_contact_edit_email_home_container)
    public TextInputLayout mEmailHomeContainer;

    @BindView(R.id.module_contact_edit_email_home_edit)
    public ClearEditText mEmailHomeEdit;

    @BindView(R.id.module_contact_edit_email_work_container)
    public TextInputLayout mEmailWorkContainer;

    @BindView(R.id.module_contact_edit_email_work_edit)
    public ClearEditText mEmailWorkEdit;

    @BindView(R.id.module_contact_edit_phone_section)
    public SectionedFormView mPhoneSection;

    @BindView(R.id.module_contact_edit_phone_home_container)
    public TextInputLayout mPhoneHomeContainer;

    @BindView(R.id.module_contact_edit_phone_home_edit)
    public ClearEditText mPhoneHomeEdit;

    @BindView(R.id.module_contact_edit_phone_work_container)
    public TextInputLayout mPhoneWorkContainer;

    @BindView(R.id.module_contact_edit_phone_work_edit)
    public ClearEditText mPhoneWorkEdit;

    @BindView(R.id.module_contact_edit_phone_cell_container)
    public TextInputLayout mPhoneCellContainer;

    @BindView(R.id.module_contact_edit_phone_cell_edit)
    public ClearEditText mPhoneCellEdit;

    @BindView(R.id.module_contact_edit_fax_caontainer)
    public TextInputLayout mFaxContainer;

    @BindView(R.id.module_contact_edit_fax_edit)
    public ClearEditText mPhoneFaxEdit;

    @BindView(R.id.more_fields)
    public TextView mMoreFieldsBtn;

    @BindView(R.id.module_contact_edit_more_section)
    public LinearLayout mMoreSection;

    @BindView(R.id.module_contact_edit_main_root)
    public RelativeLayout mMainRoot;

    @BindView(R.id.address_info_address_container)
    public LinearLayout mAddressContainer;

    @BindView(R.id.module_contact_edit_ssn_container)
    public TextInputLayout mSsnContainer;

    @BindView(R.id.module_contact_edit_ssn_edit)
    public ClearEditText mSsnEdit;

    @BindView(R.id.module_contact_edit_faith_religion_container)
    public TextInputLayout mFaithReligionContainer;

    @BindView(R.id.module_contact_edit_faith_religion_edit)
    public ClearEditText mFaithReligionEdit;

    @BindView(R.id.module_contact_edit_website_container)
    public TextInputLayout mWebsiteContainer;

    @BindView(R.id.module_contact_edit_website_edit)
    public ClearEditText mWebsiteEdit;

    @BindView(R.id.module_contact_edit_remarks_container)
    public TextInputLayout mRemarksContainer;

    @BindView(R.id.module_contact_edit_remarks_edit)
    public ClearEditText mRemarksEdit;

    @BindView(R.id.address_info_address_secondary_root)
    public LinearLayout mAddressInfoSecondaryRoot;

    @BindView(R.id.module_contact_edit_locked_root)
    public LinearLayout mLockedContainer;

    @BindView(R.id.module_contact_edit_locked_description)
    public SpannableTextView mLockedDescription;

    @BindView(R.id.module_contact_edit_gender_spinner)
    public CZTextInputLayoutSpinner mGenderSpinner;

    @BindView(R.id.module_contact_edit_blood_type_spinner)
    public CZTextInputLayoutSpinner mBloodSpinner;

    @BindView(R.id.module_contact_edit_beloveds_root)
    public LinearLayout mBelovedsRoot;

    @BindView(R.id.view_beloveds_selector)
    public SpinnerPatch mBelovedsSelector;

    /**
     * The one open birth date picker; onBirthDateClicked dismisses and replaces it, so at most one
     * is shown at a time.
     */
    public DatePickerDialog mDatePickerDialog;

    /**
     * Birth date in DateUtils.Y_M_D_FORMAT, null or empty when unset; fillDossierDraftFromFields
     * saves this value, not the formatted text in mBirthDatePicker.
     */
    public String mBirthDate;

    /**
     * Created on the first touch of the birth date field and reused after that.
     */
    public GestureDetector mGestureDetector;

    @BindView(R.id.module_contact_edit_content)
    public ScrollView mScrollView;

    public final Context mContext;

    /**
     * True once the secondary address fields are shown; set by animateAddressFields and reset from
     * the data in refreshContactFields, and it keeps the expand animation from running twice.
     */
    public boolean mAddressInfoExpanded;

    /**
     * Stays null until setAnalyticsModuleType is called, and section analytics events carry
     * whatever value it holds.
     */
    public String mAnalyticsModuleType;

    @BindView(R.id.address_info_address_line_1_container)
    public TextInputLayoutExt mAddressInfoAddressLine1Container;

    @BindView(R.id.address_info_address_line_1)
    public AddressEditText mAddressInfoAddressLine1;

    @BindView(R.id.address_info_address_line_2_container)
    public TextInputLayoutExt mAddressInfoAddressLine2Container;

    @BindView(R.id.address_info_address_line_2)
    public TextInputEditText mAddressInfoAddressLine2;

    @BindView(R.id.address_info_city_container)
    public TextInputLayoutExt mAddressInfoCityContainer;

    @BindView(R.id.address_info_city)
    public TextInputEditText mAddressInfoCity;

    @BindView(R.id.address_info_state_container)
    public TextInputLayoutExt mAddressInfoStateContainer;

    @BindView(R.id.address_info_state)
    public AutoCompleteTextView mAddressInfoState;

    @BindView(R.id.address_info_zipcode_container)
    public TextInputLayoutExt mAddressInfoZipcodeContainer;

    @BindView(R.id.address_info_zipcode)
    public TextInputEditText mAddressInfoZipcode;

    public PhoneNumberFormattingTextWatcher mPhoneHomeTextWatcher;

    public PhoneNumberFormattingTextWatcher mPhoneCellTextWatcher;

    public PhoneNumberFormattingTextWatcher mPhoneWorkTextWatcher;

    public PhoneNumberFormattingTextWatcher mPhoneFaxTextWatcher;

    public SimpleTextWatcher mAddressTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if (!mAddressInfoExpanded && isOneAddressFieldPresent()) {
                animateAddressFields();
            }
        }
    };

    /**
     * Relies on the bound views being non-null once super(itemView) returns, since it uses them
     * right away. Hint animation starts disabled and is turned on only at the end of
     * refreshContactFields.
     */
    public ContactController(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        setHintAnimation(false);
        mEmailSection.setListener(this);
        mEmailSection.setAnalyticsField("Email");
        mPhoneSection.setListener(this);
        mPhoneSection.setAnalyticsField("Phone");
        // Each phone field gets its own formatting watcher, and the instances are kept in fields
        // so unbind can remove exactly the ones added here.
        mPhoneHomeTextWatcher = new PhoneNumberFormattingTextWatcher();
        mPhoneCellTextWatcher = new PhoneNumberFormattingTextWatcher();
        mPhoneWorkTextWatcher = new PhoneNumberFormattingTextWatcher();
        mPhoneFaxTextWatcher = new PhoneNumberFormattingTextWatcher();
        mPhoneHomeEdit.addTextChangedListener(mPhoneHomeTextWatcher);
        mPhoneCellEdit.addTextChangedListener(mPhoneCellTextWatcher);
        mPhoneWorkEdit.addTextChangedListener(mPhoneWorkTextWatcher);
        mPhoneFaxEdit.addTextChangedListener(mPhoneFaxTextWatcher);
        mAddressInfoAddressLine1.addTextChangedListener(mAddressTextWatcher);
        BoldArrayAdapter<String> arrayAdapter = new BoldArrayAdapter<>(mContext,
                R.layout.autocomplete_result_item,
                R.id.result_text,
                mContext.getResources().getStringArray(R.array.us_states));
        // Suggests US state names from the resource array, starting after the first typed
        // character because the threshold is 1.
        mAddressInfoState.setAdapter(arrayAdapter);
        mAddressInfoState.setThreshold(1);
    }

    @OnFocusChange
    public void onAddressFieldFocused(final boolean hasFocus) {
        if (hasFocus) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mScrollView != null) {
                        mScrollView.smoothScrollTo(0, mAddressInfoAddressLine1Container.getTop());
                    }
                }
            }, 100);
        }
    }

    public void animateAddressFields() {
        if (!mAddressInfoExpanded) {
            ViewUtils.EditorAnimator.sInstance.slideAndFadeIn(mAddressInfoSecondaryRoot, mAddressInfoSecondaryRoot.getHeight(), mScrollView);
            mAddressInfoExpanded = true;
            mAddressInfoAddressLine1Container.applySecondaryHint();
        }
    }

    /**
     * Removes every watcher added in the constructor and in refreshContactFields before
     * super.unbind(), while the view fields still point at the views.
     */
    @Override
    public void unbind() {
        mPhoneHomeEdit.removeTextChangedListener(mPhoneHomeTextWatcher);
        mPhoneCellEdit.removeTextChangedListener(mPhoneCellTextWatcher);
        mPhoneWorkEdit.removeTextChangedListener(mPhoneWorkTextWatcher);
        mPhoneFaxEdit.removeTextChangedListener(mPhoneFaxTextWatcher);
        mAddressInfoAddressLine1.removeTextChangedListener(mAddressTextWatcher);
        super.unbind();
    }

    /**
     * Reads all five address values through their containers and returns true if any is non-empty.
     * For example, only a zip code filled gives true, and all five empty gives false.
     */
    private boolean isOneAddressFieldPresent() {
        return !TextUtils.isEmpty(mAddressInfoAddressLine1Container.getText()) ||
                !TextUtils.isEmpty(mAddressInfoAddressLine2Container.getText()) ||
                !TextUtils.isEmpty(mAddressInfoCityContainer.getText()) ||
                !TextUtils.isEmpty(mAddressInfoStateContainer.getText()) ||
                !TextUtils.isEmpty(mAddressInfoZipcodeContainer.getText());
    }

    /**
     * Applies one on/off setting to the floating-hint animation of every text container. It is
     * called with false before the fields are filled and with true afterwards, so filling in
     * values from code plays no hint animation.
     */
    private void setHintAnimation(boolean enabled) {
        mCalledContainer.setHintAnimationEnabled(enabled);
        mFullNameContainer.setHintAnimationEnabled(enabled);
        mCompanyNameContainer.setHintAnimationEnabled(enabled);
        mDescriptionContainer.setHintAnimationEnabled(enabled);
        mBirthDatePickerContainer.setHintAnimationEnabled(enabled);
        mAllergiesContainer.setHintAnimationEnabled(enabled);
        mConditionsContainer.setHintAnimationEnabled(enabled);
        mBloodTypeContainer.setHintAnimationEnabled(enabled);
        mGenderContainer.setHintAnimationEnabled(enabled);
        mEmailHomeContainer.setHintAnimationEnabled(enabled);
        mEmailWorkContainer.setHintAnimationEnabled(enabled);
        mPhoneHomeContainer.setHintAnimationEnabled(enabled);
        mPhoneWorkContainer.setHintAnimationEnabled(enabled);
        mPhoneCellContainer.setHintAnimationEnabled(enabled);
        mFaxContainer.setHintAnimationEnabled(enabled);
        mAddressInfoAddressLine1Container.setHintAnimationEnabled(enabled);
        mAddressInfoAddressLine2Container.setHintAnimationEnabled(enabled);
        mAddressInfoCityContainer.setHintAnimationEnabled(enabled);
        mAddressInfoStateContainer.setHintAnimationEnabled(enabled);
        mAddressInfoZipcodeContainer.setHintAnimationEnabled(enabled);
        mFaithReligionContainer.setHintAnimationEnabled(enabled);
        mSsnContainer.setHintAnimationEnabled(enabled);
        mWebsiteContainer.setHintAnimationEnabled(enabled);
        mRemarksContainer.setHintAnimationEnabled(enabled);
    }

    private void setHints() {
        mCalledContainer.setHint(mContext.getString(R.string.module_contact_edit_called));
        mFullNameContainer.setHint(mContext.getString(R.string.module_contact_edit_full_name));
        mCompanyNameContainer.setHint(mContext.getString(R.string.module_contact_edit_company_name));
        mDescriptionContainer.setHint(mContext.getString(R.string.module_contact_edit_description));
        mBirthDatePickerContainer.setHint(mContext.getString(R.string.module_contact_edit_birth_date));
        mAllergiesContainer.setHint(mContext.getString(R.string.module_contact_edit_allergies));
        mConditionsContainer.setHint(mContext.getString(R.string.module_contact_edit_conditions));
        mBloodTypeContainer.setHint(mContext.getString(R.string.module_contact_edit_blood_type));
        mGenderContainer.setHint(mContext.getString(R.string.module_contact_edit_gender));
        mEmailHomeContainer.setHint(mContext.getString(R.string.module_contact_edit_email_home));
        mEmailWorkContainer.setHint(mContext.getString(R.string.module_contact_edit_email_work));
        mPhoneHomeContainer.setHint(mContext.getString(R.string.module_contact_edit_phone_home));
        mPhoneWorkContainer.setHint(mContext.getString(R.string.module_contact_edit_phone_work));
        mPhoneCellContainer.setHint(mContext.getString(R.string.module_contact_edit_phone_cell));
        mFaxContainer.setHint(mContext.getString(R.string.module_contact_edit_phone_fax));
        mAddressInfoAddressLine1Container.setHint(mContext.getString(R.string.address_info_address_hint));
        mAddressInfoAddressLine2Container.setHint(mContext.getString(R.string.address_info_address_line_2));
        mAddressInfoCityContainer.setHint(mContext.getString(R.string.address_info_city));
        mAddressInfoStateContainer.setHint(mContext.getString(R.string.address_info_state));
        mAddressInfoZipcodeContainer.setHint(mContext.getString(R.string.address_info_zipcode));
        mFaithReligionContainer.setHint(mContext.getString(R.string.module_contact_edit_faith));
        mSsnContainer.setHint(mContext.getString(R.string.module_contact_edit_ssn_edit));
        mWebsiteContainer.setHint(mContext.getString(R.string.module_contact_edit_website));
        mRemarksContainer.setHint(mContext.getString(R.string.module_contact_edit_remarks));
    }

    /**
     * Called by the email and phone sections, which the constructor registered with the analytics
     * field names "Email" and "Phone".
     */
    @Override
    public void onExpanded(String fieldName) {
        trackSectionInteraction(fieldName, "Expand");
    }

    @Override
    public void onCollapsed(String fieldName) {
        trackSectionInteraction(fieldName, "Collapse");
    }

    /**
     * Builds a details object holding the action ("Expand" or "Collapse") and the field name, then
     * logs a "Feature used" event for mAnalyticsModuleType.
     */
    private void trackSectionInteraction(String fieldName, String action) {
        JSONObject details = new JSONObject();
        Analytics.put(details, "Action", action);
        Analytics.put(details, "Field", fieldName);
        Analytics.getInstance().trackModuleEvent("Feature used", mAnalyticsModuleType, details);
    }

    /**
     * Opens the picker on a long press too, and returns true to consume the press so no click
     * follows it.
     */
    @OnLongClick
    public boolean onBirthDateLongClick() {
        onBirthDateClicked();
        return true;
    }

    /**
     * Passes each touch to a lazily built gesture detector and opens the picker only when the
     * detector reports the event as handled. Otherwise it returns false so the field's normal
     * touch handling goes on.
     */
    @OnTouch
    public boolean onBirthDateFieldTouched(View v, MotionEvent event) {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(mContext, new SimpleSingleTapConfirmation());
        }
        if (mGestureDetector.onTouchEvent(event)) {
            onBirthDateClicked();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Dismisses any earlier picker first, then moves focus back to the birth date container. The
     * dialog starts on today's date when mBirthDate is null, or on the date parsed from mBirthDate
     * otherwise. Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so no
     * offset is needed. The theme is applied after show().
     */
    @OnClick
    public void onBirthDateClicked() {
        if (mDatePickerDialog != null) {
            mDatePickerDialog.dismiss();
        }
        mBirthDatePickerContainer.clearFocus();
        mBirthDatePickerContainer.requestFocus();
        Calendar calendar = Calendar.getInstance();
        if (mBirthDate != null) {
            calendar = DateUtils.parseServerDate(mBirthDate);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        mDatePickerDialog = new DatePickerDialog(mContext, this, year, month, day);
        mDatePickerDialog.setOnDismissListener(mDatePickerDismissListener);
        mDatePickerDialog.show();
        CareDroidTheme.setDialog(mDatePickerDialog);
    }

    /**
     * Clears focus from the birth date container whenever the picker closes, whether by choosing a
     * date or by cancelling. The null check covers the dialog closing after the view reference is
     * gone.
     */
    public DialogInterface.OnDismissListener mDatePickerDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mBirthDatePickerContainer != null) {
                mBirthDatePickerContainer.clearFocus();
            }
        }
    };

    /**
     * The month arrives zero-based from the picker, so picking March 5 gives month 2, which goes
     * unchanged to updateDate.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        updateDate(year, month, day);
    }

    /**
     * Stores the picked date in Y_M_D_FORMAT in mBirthDate, then parses that string into a
     * LocalDate to show it in culture format. refreshDossierFields follows the same path, so both
     * show the same text for the same date.
     */
    private void updateDate(int year, int month, int dayOfMonth) {
        mBirthDate = DateUtils.dateTimeFromPicker(year, month, dayOfMonth).toString(DateUtils.Y_M_D_FORMAT);
        String ddMMyyDateStr = DateUtils.formatDateByCulture(new LocalDate(mBirthDate));
        mBirthDatePicker.setText(ddMMyyDateStr);
        mBirthDatePickerContainer.clearFocus();
    }

    /**
     * The best name changes only when the trimmed "called" text is non-empty and differs from the
     * contact's current calledBy. For example, calledBy "Bo" with the field holding "Bob" sets the
     * best name to "Bob". An empty field leaves the best name as it was, but calledBy is still
     * overwritten with the empty text. The address values come from the containers' getText, not
     * from getTrimmedText.
     */
    public void fillContactDraftFromFields(Contact contact) {
        boolean bestNameChanged = (!TextUtils.isEmpty(mCalledEdit.getTrimmedText())) && !TextUtils.equals(contact.getCalledBy(), mCalledEdit.getTrimmedText());
        if (bestNameChanged) {
            contact.setBestName(mCalledEdit.getTrimmedText());
        }
        contact.setCalledBy(mCalledEdit.getTrimmedText());
        contact.setFullName(mFullNameEdit.getTrimmedText());
        contact.setCompanyName(mCompanyNameEdit.getTrimmedText());
        contact.setDescription(mDescriptionEdit.getTrimmedText());
        contact.setPhoneNumberCell(mPhoneCellEdit.getTrimmedText());
        contact.setPhoneNumberHome(mPhoneHomeEdit.getTrimmedText());
        contact.setPhoneNumberWork(mPhoneWorkEdit.getTrimmedText());
        contact.setPhoneNumberFax(mPhoneFaxEdit.getTrimmedText());
        contact.setEmailAddressHome(mEmailHomeEdit.getTrimmedText());
        contact.setEmailAddressWork(mEmailWorkEdit.getTrimmedText());
        contact.setStreetAddress1(mAddressInfoAddressLine1Container.getText());
        contact.setStreetAddress2(mAddressInfoAddressLine2Container.getText());
        contact.setCity(mAddressInfoCityContainer.getText());
        contact.setState(mAddressInfoStateContainer.getText());
        contact.setPostalCode(mAddressInfoZipcodeContainer.getText());
        contact.setWebsite(mWebsiteEdit.getTrimmedText());
        contact.setRemarks(mRemarksEdit.getTrimmedText());
        CareDroidPicasso.invalidate(contact.getPersonLocalId());
    }

    /**
     * The birth date comes from mBirthDate rather than the field text, so it may be null when no
     * date was ever loaded or picked. Blood type is read with getSelectedItem and gender with
     * getSelectedDataItem.
     */
    public void fillDossierDraftFromFields(Dossier dossier) {
        dossier.setBornOn(mBirthDate);
        dossier.setSsn(mSsnEdit.getTrimmedText());
        dossier.setBloodType(mBloodSpinner.getSelectedItem());
        dossier.setAllergies(mAllergiesEdit.getTrimmedText());
        dossier.setConditions(mConditionsEdit.getTrimmedText());
        dossier.setFaith(mFaithReligionEdit.getTrimmedText());
        dossier.setGender(mGenderSpinner.getSelectedDataItem());
    }

    /**
     * A null or empty birth date clears the field. Any other value is parsed as a LocalDate and
     * shown in culture format, the same way updateDate shows it.
     */
    public void refreshDossierFields(Dossier dossier) {
        mBirthDate = dossier.getBirthDateStr();
        if (TextUtils.isEmpty(mBirthDate)) {
            mBirthDatePicker.setText("");
        } else {
            mBirthDatePicker.setText(DateUtils.formatDateByCulture(new LocalDate(mBirthDate)));
        }
        mSsnEdit.setText(dossier.getSsn());
        mBloodSpinner.setSelection(dossier.getBloodType());
        mAllergiesEdit.setText(dossier.getAllergies());
        mConditionsEdit.setText(dossier.getConditions());
        mFaithReligionEdit.setText(dossier.getFaith());
        mGenderSpinner.setSelection(dossier.getGender());
    }

    public void refreshContactFields(Contact contact) {
        //Remove the listener, to avoid the text change to trigger the animation when we set the values
        mAddressInfoAddressLine1.removeTextChangedListener(mAddressTextWatcher);
        mCalledEdit.setText(contact.getCalledBy());
        mFullNameEdit.setText(contact.getFullName());
        mCompanyNameEdit.setText(contact.getCompanyName());
        mDescriptionEdit.setText(contact.getDescription());
        mPhoneCellEdit.setText(contact.getPhoneNumberCell());
        mPhoneHomeEdit.setText(contact.getPhoneNumberHome());
        mPhoneWorkEdit.setText(contact.getPhoneNumberWork());
        mPhoneFaxEdit.setText(contact.getPhoneNumberFax());
        mEmailHomeEdit.setText(contact.getEmailAddressHome());
        mEmailWorkEdit.setText(contact.getEmailAddressWork());
        mAddressInfoAddressLine1.setText(contact.getStreetAddress1());
        mAddressInfoAddressLine2.setText(contact.getStreetAddress2());
        mAddressInfoCity.setText(contact.getCity());
        mAddressInfoState.setText(contact.getState());
        mAddressInfoZipcode.setText(contact.getPostalCode());
        mWebsiteEdit.setText(contact.getWebsite());
        mRemarksEdit.setText(contact.getRemarks());
        // Hints are set and animation is enabled only after all texts are filled.
        setHints();
        setHintAnimation(true);
        //Handle UI restoration
        ViewUtils.toggleVisibility(isOneAddressFieldPresent(), mAddressInfoSecondaryRoot);
        mAddressInfoExpanded = isOneAddressFieldPresent();
        mAddressInfoAddressLine1Container.setHint(isOneAddressFieldPresent() ? mContext.getString(R.string.address_info_address_line_1) : mContext.getString(R.string.address_info_address_hint));
        mAddressInfoAddressLine1.addTextChangedListener(mAddressTextWatcher);
        // The scroll view is shown only here, after all fields are filled.
        mScrollView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(contact.getId())) {
            //Create case
            ViewUtils.showKeyboardAndFocus(mContext, mFullNameContainer);
        }
    }

    /**
     * Removes the "more fields" button, reveals the extra section, scrolls to the bottom and moves
     * focus to the bottom placeholder view.
     */
    @OnClick
    public void onMoreFieldsClicked() {
        ViewUtils.EditorAnimator.sInstance.removeEditorView(mMoreFieldsBtn, false);
        ViewUtils.EditorAnimator.sInstance.slideAndFadeIn(mMoreSection, mMoreSection.getHeight(), null);
        ViewUtils.scrollToBottom(mScrollView);
        ViewUtils.focusOnView(mDummyBottomView);
    }

    /**
     * True when at least one of the called, full name or company name fields passes
     * ValidationUtils.isFieldIsValid.
     */
    public boolean hasNameEntered() {
        return (ValidationUtils.isFieldIsValid(mCalledEdit) || (ValidationUtils.isFieldIsValid(mFullNameEdit)) || (ValidationUtils.isFieldIsValid(mCompanyNameEdit)));
    }

    public void populateAddressFields(InfoSuggestion infoSuggestion) {
        if (infoSuggestion != null) {

            AddressComponentList addressComponents = infoSuggestion.getAddressComponents();
            mAddressInfoAddressLine1.dismissDropDown();
            mAddressInfoAddressLine1.clearFocus();
            ViewUtils.focusOnView(mAddressInfoAddressLine2);
            mAddressInfoAddressLine1.setText(addressComponents.getAddressLine1());
            mAddressInfoCity.setText(addressComponents.getCity());
            mAddressInfoState.setText(addressComponents.getStateAbbreviated());
            mAddressInfoZipcode.setText(addressComponents.getPostalCode());
        }
    }

    /**
     * Must be called before the sections are expanded or collapsed; otherwise their analytics
     * events carry a null module type.
     */
    public void setAnalyticsModuleType(String analyticsModuleType) {
        mAnalyticsModuleType = analyticsModuleType;
    }
}
