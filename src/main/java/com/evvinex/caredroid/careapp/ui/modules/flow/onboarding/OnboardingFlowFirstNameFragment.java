/*
 * Asks for a first name, wording the title and hint for caring for someone else or for oneself as
 * the flow callback reports. Continue, or the keyboard's Done action, first checks that the field
 * is not empty. It then sets mLockLeft, logs the choice, hides the keyboard and hands the trimmed
 * name to createBeloved(). mLockLeft survives state save and restore, and it feeds
 * getFlowPageUiConfig(), which refreshFlowPageUi() recomputes after it changes.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding;

import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.OnboardingExperimentController;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.google.android.material.textfield.TextInputEditText;

public class OnboardingFlowFirstNameFragment extends BaseOnboardingFlowPageFragment {

    public static final String TAG = OnboardingFlowFirstNameFragment.class.getCanonicalName();
    public static final String KEY_LOCK_LEFT = Authorities.createKeyConst(TAG, "lockLeft");

    @BindView(R.id.module_onboarding_flow_first_name_title) TextView mTitle;
    @BindView(R.id.module_onboarding_flow_first_name_edit_layout) TextInputLayoutExt mNameEditLayout;
    @BindView(R.id.module_onboarding_flow_first_name_edit) TextInputEditText mNameEdit;

    /**
     * Starts false and becomes true only after a successful Continue; nothing in this class clears
     * it again.
     */
    private boolean mLockLeft;

    public static OnboardingFlowFirstNameFragment newInstance(Uri uri) {
        return setupInstance(new OnboardingFlowFirstNameFragment(), uri);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // A missing key gives false, the same as a page the user never continued from.
        mLockLeft = savedInstanceState.getBoolean(KEY_LOCK_LEFT, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_LOCK_LEFT, mLockLeft);
    }

    private void refreshView() {
        if (ensureView()) {
            mTitle.setText(mOnboardingFlowCallback.isSomeoneElse() ?
                    R.string.module_onboarding_flow_first_name_title_someone_else :
                    R.string.module_onboarding_flow_first_name_title);
            mNameEditLayout.setHint(mOnboardingFlowCallback.isSomeoneElse() ?
                    getString(R.string.module_onboarding_flow_first_name_hint_someone_else) :
                    getString(R.string.module_onboarding_flow_first_name_hint));
            // Prefills from the callback only while the field is empty, so text the user typed is
            // kept each time the page becomes visible again.
            if (mNameEditLayout.isEmpty()) {
                mNameEdit.setText(mOnboardingFlowCallback.getFirstName());
            }
        }
    }

    @Override
    public void onPageVisible() {
        super.onPageVisible();
        refreshView();
    }

    @OnClick(R.id.module_onboarding_flow_first_name_continue) void onContinueClicked() {
        if (mNameEditLayout.ensureNotEmpty()) {
            // Set before refreshFlowPageUi() so the recomputed config already has lockLeft true.
            mLockLeft = true;
            refreshFlowPageUi();

            if (mOnboardingFlowCallback.isSomeoneElse()) {
                trackOnboardingActionEvent("Caregiving");
            } else {
                trackOnboardingActionEvent("Self care");
            }

            showKeyboard(false);
            mOnboardingFlowCallback.createBeloved(mNameEditLayout.getTrimmedText());
        } else {
            // An empty field leads to focusing it and showing the keyboard instead of continuing.
            ViewUtils.showKeyboardAndFocus(getContext(), mNameEdit);
        }
    }

    @OnEditorAction({R.id.module_onboarding_flow_first_name_edit})
    boolean onDoneAction(int actionId) {
        // Only the Done action continues; returning false for other actions leaves them to default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onContinueClicked();
            return true;
        }
        return false;
    }

    @Override
    public void onPreviousPageAsked() {
        // For self care under the wizard experiment, the page jumps straight to the welcome_v2
        // page instead of the default previous page.
        if (!mOnboardingFlowCallback.isSomeoneElse() && OnboardingExperimentController.getInstance().isWizardExperiment()) {
            mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_welcome_v2);
        } else {
            super.onPreviousPageAsked();
        }
    }

    @Override
    protected FlowPageUiConfig getFlowPageUiConfig() {
        // Rebuilt on every call from the base's cached config. With the wizard experiment on and
        // self care, lockLeft is true even before Continue and the bottom buttons show. With the
        // experiment off and caring for someone else, lockLeft stays false until Continue sets
        // mLockLeft, and the bottom buttons are hidden. lockRight is always true and the next
        // button always hidden.
        boolean isWizardExperiment = OnboardingExperimentController.getInstance().isWizardExperiment();
        return super.getFlowPageUiConfig().toBuilder()
                .pagerBarVisible(false)
                .lockLeft((isWizardExperiment && !mOnboardingFlowCallback.isSomeoneElse()) || mLockLeft)
                .lockRight(true)
                .hideBottomButtons(!isWizardExperiment)
                .nextButtonVisible(false)
                .prevButtonVisible(true)
                .build();
    }

    private void showKeyboard(boolean show) {
        ViewUtils.changeKeyboardVisibilityFromWindow(getActivity(), mNameEdit, show);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_flow_first_name;
    }

    @Override
    public String getAnalyticsPageName() {
        return "Beloved name";
    }
}
