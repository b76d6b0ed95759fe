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

    @BindView
    public TextInputLayout mCalledContainer;

    @BindView
    public ClearEditText mCalledEdit;

    @BindView
    public View mDummyBottomView;

    @BindView
    public View mImportBtn;

    @BindView
    public TextInputLayout mFullNameContainer;

    @BindView
    public ClearEditText mFullNameEdit;

    @BindView
    public TextInputLayout mCompanyNameContainer;

    @BindView
    public ClearEditText mCompanyNameEdit;

    @BindView
    public TextInputLayout mDescriptionContainer;

    @BindView
    public ClearEditText mDescriptionEdit;

    @BindView
    public TextInputLayout mBirthDatePickerContainer;

    @BindView
    public ClearEditText mBirthDatePicker;

    @BindView
    public TextInputLayout mAllergiesContainer;

    @BindView
    public ClearEditText mAllergiesEdit;

    @BindView
    public TextInputLayout mConditionsContainer;

    @BindView
    public ClearEditText mConditionsEdit;

    @BindView
    public TextInputLayout mBloodTypeContainer;

    @BindView
    public TextInputLayout mGenderContainer;

    @BindView
    public SectionedFormView mEmailSection;

    @BindView
    public TextInputLayout mEmailHomeContainer;

    @BindView
    public ClearEditText mEmailHomeEdit;

    @BindView
    public TextInputLayout mEmailWorkContainer;

    @BindView
    public ClearEditText mEmailWorkEdit;

    @BindView
    public SectionedFormView mPhoneSection;

    @BindView
    public TextInputLayout mPhoneHomeContainer;

    @BindView
    public ClearEditText mPhoneHomeEdit;

    @BindView
    public TextInputLayout mPhoneWorkContainer;

    @BindView
    public ClearEditText mPhoneWorkEdit;

    @BindView
    public TextInputLayout mPhoneCellContainer;

    @BindView
    public ClearEditText mPhoneCellEdit;

    @BindView
    public TextInputLayout mFaxContainer;

    @BindView
    public ClearEditText mPhoneFaxEdit;

    @BindView
    public TextView mMoreFieldsBtn;

    @BindView
    public LinearLayout mMoreSection;

    @BindView
    public RelativeLayout mMainRoot;

    @BindView
    public LinearLayout mAddressContainer;

    @BindView
    public TextInputLayout mSsnContainer;

    @BindView
    public ClearEditText mSsnEdit;

    @BindView
    public TextInputLayout mFaithReligionContainer;

    @BindView
    public ClearEditText mFaithReligionEdit;

    @BindView
    public TextInputLayout mWebsiteContainer;

    @BindView
    public ClearEditText mWebsiteEdit;

    @BindView
    public TextInputLayout mRemarksContainer;

    @BindView
    public ClearEditText mRemarksEdit;

    @BindView
    public LinearLayout mAddressInfoSecondaryRoot;

    @BindView
    public LinearLayout mLockedContainer;

    @BindView
    public SpannableTextView mLockedDescription;

    @BindView
    public CZTextInputLayoutSpinner mGenderSpinner;

    @BindView
    public CZTextInputLayoutSpinner mBloodSpinner;

    @BindView
    public LinearLayout mBelovedsRoot;

    @BindView
    public SpinnerPatch mBelovedsSelector;

    public DatePickerDialog mDatePickerDialog;

    public String mBirthDate;

    public GestureDetector mGestureDetector;

    @BindView
    public ScrollView mScrollView;

    public final Context mContext;

    public boolean mAddressInfoExpanded;

    public String mAnalyticsModuleType;

    @BindView
    public TextInputLayoutExt mAddressInfoAddressLine1Container;

    @BindView
    public AddressEditText mAddressInfoAddressLine1;

    @BindView
    public TextInputLayoutExt mAddressInfoAddressLine2Container;

    @BindView
    public TextInputEditText mAddressInfoAddressLine2;

    @BindView
    public TextInputLayoutExt mAddressInfoCityContainer;

    @BindView
    public TextInputEditText mAddressInfoCity;

    @BindView
    public TextInputLayoutExt mAddressInfoStateContainer;

    @BindView
    public AutoCompleteTextView mAddressInfoState;

    @BindView
    public TextInputLayoutExt mAddressInfoZipcodeContainer;

    @BindView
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

    public ContactController(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        setHintAnimation(false);
        mEmailSection.setListener(this);
        mEmailSection.setAnalyticsField("Email");
        mPhoneSection.setListener(this);
        mPhoneSection.setAnalyticsField("Phone");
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

    @Override
    public void unbind() {
        mPhoneHomeEdit.removeTextChangedListener(mPhoneHomeTextWatcher);
        mPhoneCellEdit.removeTextChangedListener(mPhoneCellTextWatcher);
        mPhoneWorkEdit.removeTextChangedListener(mPhoneWorkTextWatcher);
        mPhoneFaxEdit.removeTextChangedListener(mPhoneFaxTextWatcher);
        mAddressInfoAddressLine1.removeTextChangedListener(mAddressTextWatcher);
        super.unbind();
    }

    private boolean isOneAddressFieldPresent() {
        return !TextUtils.isEmpty(mAddressInfoAddressLine1Container.getText()) ||
                !TextUtils.isEmpty(mAddressInfoAddressLine2Container.getText()) ||
                !TextUtils.isEmpty(mAddressInfoCityContainer.getText()) ||
                !TextUtils.isEmpty(mAddressInfoStateContainer.getText()) ||
                !TextUtils.isEmpty(mAddressInfoZipcodeContainer.getText());
    }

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

    @Override
    public void onExpanded(String fieldName) {
        trackSectionInteraction(fieldName, "Expand");
    }

    @Override
    public void onCollapsed(String fieldName) {
        trackSectionInteraction(fieldName, "Collapse");
    }

    private void trackSectionInteraction(String fieldName, String action) {
        JSONObject details = new JSONObject();
        Analytics.put(details, "Action", action);
        Analytics.put(details, "Field", fieldName);
        Analytics.getInstance().trackModuleEvent("Feature used", mAnalyticsModuleType, details);
    }

    @OnLongClick
    public boolean onBirthDateLongClick() {
        onBirthDateClicked();
        return true;
    }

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

    public DialogInterface.OnDismissListener mDatePickerDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mBirthDatePickerContainer != null) {
                mBirthDatePickerContainer.clearFocus();
            }
        }
    };

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        updateDate(year, month, day);
    }

    private void updateDate(int year, int month, int dayOfMonth) {
        mBirthDate = DateUtils.dateTimeFromPicker(year, month, dayOfMonth).toString(DateUtils.Y_M_D_FORMAT);
        String ddMMyyDateStr = DateUtils.formatDateByCulture(new LocalDate(mBirthDate));
        mBirthDatePicker.setText(ddMMyyDateStr);
        mBirthDatePickerContainer.clearFocus();
    }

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

    public void fillDossierDraftFromFields(Dossier dossier) {
        dossier.setBornOn(mBirthDate);
        dossier.setSsn(mSsnEdit.getTrimmedText());
        dossier.setBloodType(mBloodSpinner.getSelectedItem());
        dossier.setAllergies(mAllergiesEdit.getTrimmedText());
        dossier.setConditions(mConditionsEdit.getTrimmedText());
        dossier.setFaith(mFaithReligionEdit.getTrimmedText());
        dossier.setGender(mGenderSpinner.getSelectedDataItem());
    }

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
        setHints();
        setHintAnimation(true);
        //Handle UI restoration
        ViewUtils.toggleVisibility(isOneAddressFieldPresent(), mAddressInfoSecondaryRoot);
        mAddressInfoExpanded = isOneAddressFieldPresent();
        mAddressInfoAddressLine1Container.setHint(isOneAddressFieldPresent() ? mContext.getString(R.string.address_info_address_line_1) : mContext.getString(R.string.address_info_address_hint));
        mAddressInfoAddressLine1.addTextChangedListener(mAddressTextWatcher);
        mScrollView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(contact.getId())) {
            //Create case
            ViewUtils.showKeyboardAndFocus(mContext, mFullNameContainer);
        }
    }

    @OnClick
    public void onMoreFieldsClicked() {
        ViewUtils.EditorAnimator.sInstance.removeEditorView(mMoreFieldsBtn, false);
        ViewUtils.EditorAnimator.sInstance.slideAndFadeIn(mMoreSection, mMoreSection.getHeight(), null);
        ViewUtils.scrollToBottom(mScrollView);
        ViewUtils.focusOnView(mDummyBottomView);
    }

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

    public void setAnalyticsModuleType(String analyticsModuleType) {
        mAnalyticsModuleType = analyticsModuleType;
    }
}
