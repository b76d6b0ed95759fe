/*
 * Page that asks for the first name of the person cared for, worded for self care or for someone
 * else depending on the callback. Continue, or Done on the keyboard, first validates the field. A
 * valid name locks swiping back, logs an analytics action, hides the keyboard and hands the
 * trimmed name to createBeloved. An empty field instead keeps focus and shows the keyboard.
 * mLockLeft records that the name was submitted and survives state saving through KEY_LOCK_LEFT.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.jalvibex.library.Jalvibex;
import com.jalvibex.library.events.JalvibexLogLevel;
import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.google.android.material.textfield.TextInputEditText;

public class OnboardingFlowFirstNameFragment extends BaseOnboardingFlowPageFragment {

    public static final String TAG = OnboardingFlowFirstNameFragment.class.getCanonicalName();

    /**
     * Bundle key namespaced by this class's canonical name, shared by onSaveInstanceState and
     * restoreState.
     */
    public static final String KEY_LOCK_LEFT = Authorities.createKeyConst(OnboardingFlowFirstNameFragment.TAG, "lockLeft");

    // region Views

    @BindView(R.id.module_onboarding_flow_first_name_edit_layout)
    public TextInputLayoutExt mNameEditLayout;

    @BindView(R.id.module_onboarding_flow_first_name_edit)
    public TextInputEditText mNameEdit;

    @BindView(R.id.module_onboarding_flow_first_name_title)
    public TextView mTitle;

    // endregion

    // region Members

    public boolean mLockLeft;

    // endregion

    // region Factory

    public static OnboardingFlowFirstNameFragment newInstance(Uri ciuri) {
        return BaseFragment.setupInstance(new OnboardingFlowFirstNameFragment(), ciuri);
    }

    // endregion

    // region Lifecycle

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_LOCK_LEFT, mLockLeft);
    }

    // endregion

    // region Events

    @OnEditorAction(R.id.module_onboarding_flow_first_name_edit)
    public boolean onDoneAction(int actionId, TextView v) {
        // Only the Done action is consumed; other editor actions return false and get their
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Jalvibex.log("IME_ACTION_DONE on first name fragment invoked\n" +
                    "Invoked on ID: " + v.getId() + "\n" +
                    "FirstName real ID: " + R.id.module_onboarding_flow_first_name_edit, JalvibexLogLevel.Debug);
            onContinueClicked();
            return true;
        }
        return false;
    }

    @OnClick(R.id.module_onboarding_flow_first_name_continue)
    public void onContinueClicked() {
        // ensureNotEmpty gates submission: on failure no name is sent and focus returns to the
        // field.
        if (mNameEditLayout.ensureNotEmpty()) {
            // Set before refreshFlowPageUi so the rebuilt config already locks left. For example,
            // in someone-else mode lockLeft goes from false to true after submit.
            mLockLeft = true;

            refreshFlowPageUi();
            if (mOnboardingFlowCallback.isSomeoneElse()) {
                trackOnboardingActionEvent("Caregiving");
            } else {
                trackOnboardingActionEvent("Self care");
            }
            showKeyboard(false);

            // The name is handed over last, after the UI update, tracking and keyboard hiding; the
            // callback decides what follows.
            mOnboardingFlowCallback.createBeloved(mNameEditLayout.getTrimmedText());
        } else {
            ViewUtils.showKeyboardAndFocus(getContext(), mNameEdit);
        }
    }

    private void clearName(View view) {
        mNameEdit.setText("");
    }

    // endregion

    // region Refresh

    private void refreshView() {
        if (ensureView()) {
            // Title and hint are re-read on each onPageVisible, so they follow the current
            // callback mode.
            mTitle.setText(mOnboardingFlowCallback.isSomeoneElse() ? R.string.module_onboarding_flow_first_name_title_someone_else : R.string.module_onboarding_flow_first_name_title);
            mNameEditLayout.setHint(mOnboardingFlowCallback.isSomeoneElse() ? getString(R.string.module_onboarding_flow_first_name_hint_someone_else) : getString(R.string.module_onboarding_flow_first_name_hint));

            // Prefills from the callback only when the field is empty, so a name typed on an
            // earlier visit is not overwritten.
            if (mNameEditLayout.isEmpty()) {
                mNameEdit.setText(mOnboardingFlowCallback.getFirstName());
            }
        }
    }

    // endregion

    // region BaseOnboardingFlowPageFragment Implementation

    @Override
    public FlowPageUiConfig getFlowPageUiConfig() {
        // Overrides the base config: pager bar hidden, right swipe locked, previous button shown.
        // lockLeft is !isSomeoneElse || mLockLeft, so self care always locks left, while
        // someone-else mode locks only after submit. For example, isSomeoneElse true with
        // mLockLeft false gives false.
        return super.getFlowPageUiConfig()
                .toBuilder()
                .pagerBarVisible(false)
                .lockLeft(!mOnboardingFlowCallback.isSomeoneElse() || mLockLeft)
                .lockRight(true)
                .hideBottomButtons(false)
                .nextButtonVisible(false)
                .prevButtonVisible(true)
                .build();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_onboarding_flow_first_name;
    }

    @Override
    public void onPreviousPageAsked() {
        // Self care jumps straight to the welcome page; someone-else mode takes the base
        // previous-page step.
        if (!mOnboardingFlowCallback.isSomeoneElse()) {
            mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_welcome);
        } else {
            super.onPreviousPageAsked();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPageVisible() {
        super.onPageVisible();

        refreshView();
    }

    @Override
    public String getAnalyticsPageName() {
        return "Beloved name";
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        // A missing key restores false, meaning the name has not been submitted yet.
        mLockLeft = savedInstanceState.getBoolean(KEY_LOCK_LEFT, false);
    }

    // endregion

    // region Helpers

    private void showKeyboard(boolean show) {
        ViewUtils.changeKeyboardVisibilityFromWindow(getActivity(), mNameEdit, show);
    }

    // endregion

}
