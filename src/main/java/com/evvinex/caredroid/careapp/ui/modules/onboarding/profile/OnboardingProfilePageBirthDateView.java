/*
 * Shows the birth date step as a tappable text field that opens a DatePickerDialog. onDateSet
 * stores the picked date as a string in mBirthDate, shows it in a locale-formatted form, logs an
 * analytics action and writes it into the page data before notifying the page. The parent fragment
 * must implement PageFragmentCallback, PageAnalyticsCallback and ModuleCallback. onAttach takes
 * the first two from it, then onCreate uses PageFragmentCallback to fetch the
 * OnboardingProfilePageBirthDate by key. The open dialog is kept so it can be dismissed on a
 * second tap or when the view is destroyed.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.app.DatePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class OnboardingProfilePageBirthDateView extends BaseFragment implements DatePickerDialog.OnDateSetListener, WizardPageListener {

    private static final String TAG = OnboardingProfilePageBirthDateView.class.getCanonicalName();

    private static final String ARG_KEY = Authorities.createKeyConst(TAG, "key");

    @BindView(R.id.module_onboarding_profile_page_birth_date_picker) public TextView mBirthDatePickerView;

    private String mKey;

    /**
     * Last picked date, in the form saved to the page data. It is null until a date is picked, and
     * it decides which date the dialog opens on.
     */
    private String mBirthDate;

    private OnboardingProfilePageBirthDate mPage;

    private PageFragmentCallback mPageFragmentCallback = PageFragmentCallback.FALLBACK;

    private PageAnalyticsCallback mPageAnalyticsCallback = PageAnalyticsCallback.FALLBACK;

    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    private DatePickerDialog mDatePickerDialog;

    /**
     * Key and URI go in the arguments Bundle so they survive the framework recreating the
     * fragment.
     */
    public static OnboardingProfilePageBirthDateView newInstance(final Uri uri, final String key) {
        final Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        final OnboardingProfilePageBirthDateView fragment = new OnboardingProfilePageBirthDateView();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(final Bundle state) {
        super.onCreate(state);
        // Read information from arguments
        mKey = getArguments().getString(ARG_KEY);
        // Works because onAttach runs before onCreate and has already replaced the fallback with
        // the parent. The cast fails if the page stored under mKey is another Page type.
        mPage = (OnboardingProfilePageBirthDate) mPageFragmentCallback.onGetPage(mKey);
        final Fragment parent = getParentFragment();
        setCallback((ModuleCallback) parent);
    }

    @Override public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        // DatePicker months are zero-based, so 15 March 1990 arrives as 1990, 2, 15; conversion is
        // left to DateUtils. The display text is parsed back from the stored string, so what is
        // shown and what is saved come from the same value.
        DateTime dateTime = DateUtils.dateTimeFromPicker(year, monthOfYear, dayOfMonth);
        mBirthDate = DateUtils.formatYMD(dateTime);
        String formatted = DateUtils.formatDateByCulture(new LocalDate(mBirthDate));
        mBirthDatePickerView.setText(formatted);
        mPageAnalyticsCallback.trackPageAnalyticsAction(mPage.getAnalyticName(), "DOB");
        mPage.getData().putString(OnboardingProfilePageBirthDate.BIRTH_DATE, mBirthDate);
        mPage.notifyDataChanged();
    }

    @OnClick public void onBirthDateClicked() {
        // Dismissing first keeps a single dialog on screen if the field is tapped while one is
        // open.
        if (mDatePickerDialog != null) {
            mDatePickerDialog.dismiss();
        }
        // Open the dialog
        Calendar now = Calendar.getInstance();
        // With an earlier pick the dialog opens on that date; otherwise it opens on today.
        if (mBirthDate != null) {
            final Calendar birthdate = DateUtils.parseServerDate(mBirthDate);
            now = birthdate;
        }
        final int year = now.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based as well, which is what the DatePickerDialog constructor
        // expects.
        final int month = now.get(Calendar.MONTH);
        final int day = now.get(Calendar.DAY_OF_MONTH);
        mDatePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        mDatePickerDialog.show();
        CareDroidTheme.setDialog(mDatePickerDialog);
    }

    public void setCallback(final ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override public void onDestroyView() {
        // Dismissed together with the view so the dialog does not outlive its window. Clearing the
        // field lets the next tap start afresh.
        if (mDatePickerDialog != null) {
            mDatePickerDialog.dismiss();
            mDatePickerDialog = null;
        }
        super.onDestroyView();
    }

    @Override @CallSuper public void onAttach(final Context context) {
        super.onAttach(context);
        mPageFragmentCallback = (PageFragmentCallback) getParentFragment();
        mPageAnalyticsCallback = (PageAnalyticsCallback) getParentFragment();
    }

    @Override @CallSuper public void onDetach() {
        super.onDetach();
        mPageFragmentCallback = null;
        mPageAnalyticsCallback = null;
    }

    @Override @LayoutRes protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_profile_page_birth_date;
    }

    @Override public boolean onNextButtonClicked() {
        return false;
    }

    @Override public String getToolbarTitle() {
        return "";
    }

    @Override public boolean onMoveToNextPage() {
        mPage.notifyDataChanged();
        return true;
    }
}
