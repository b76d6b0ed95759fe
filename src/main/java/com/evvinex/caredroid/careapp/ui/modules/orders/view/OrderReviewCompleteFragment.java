/*
 * Shows the final page of an order review wizard, picking one of three layouts in onCreateView
 * from the isNewPatient and hasMedications flags that onCreate reads from the fragment URI. Each
 * visible button or link carries a tag string that resolveActionForTag handles: it tags the loaded
 * Person in the background, records an analytics action, and then asks the parent either to exit
 * into the phone dialer or to exit with nothing to launch. The parent fragment supplies all three
 * callbacks, so onCreate and onAttach must run before any click. The Person arrives separately
 * through onSegmentPeopleLoaded.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.api.BelovedsApi;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.evvinex.caredroid.pods.wizardpager.ui.PageAnalyticsCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;

public class OrderReviewCompleteFragment extends BaseFragment {

    /**
     * Source name sent with every analytics action from trackAction.
     */
    private static final String SOURCE = "Done";

    /**
     * Action labels for analytics; the call-to-confirm label is used both by the repeat-patient
     * subtitle link and by the call-to-confirm tag.
     */
    private static final String ACTION_CONFIRM_PHARMACY_ORDER_CALL   = "Confirm pharmacy order phone call";
    private static final String ACTION_CANCEL_ORDER                   = "Cancel order";
    private static final String ACTION_PROCESS_ORDER                  = "Process order";

    @BindView(android.R.id.title)
    TextView mTitle;

    @BindView(R.id.module_order_refill_complete_sub_title)
    SpannableTextView mSubTitle;

    @BindView(R.id.module_order_refill_complete_image)
    ImageView mImage;

    @BindView(R.id.module_order_refill_complete_flat_button_container)
    FrameLayout mFlatButtonContainer;

    @BindView(R.id.module_order_refill_complete_flat_button)
    Button mFlatButton;

    @BindView(R.id.module_order_refill_complete_button)
    TextView mButton;

    @BindView(R.id.module_order_refill_complete_cancel_order)
    SpannableTextView mCancelOrder;

    /**
     * Set from the parent fragment in onAttach and cleared in onDetach; exitAndLaunchDialer and
     * the process-order branch use it to leave the wizard.
     */
    private PageFragmentCallback mCallbacks;
    private PageAnalyticsCallback mPageAnalyticsCallback;
    /**
     * setCallback turns a null into the fallback instance, so this field is never null.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Chosen in onCreateView; a tag left null, such as mButtonTag while that button is hidden,
     * makes resolveActionForTag do nothing.
     */
    private String mFlatButtonTag;
    private String mButtonTag;

    private boolean mIsNewPatient;
    private boolean mHasMedications;
    /**
     * Filled by onSegmentPeopleLoaded; if a click comes first, null is passed to the tagging call.
     */
    private Person mPerson;

    /**
     * One shared phone icon; its color filter is set again before each use because the same
     * Drawable moves between the two buttons.
     */
    private Drawable mPhoneDrawable;
    @ColorInt private int mColorWhite;
    @ColorInt private int mColorAccent;


    /**
     * Stores the module URI under KEY_FRAGMENT_URI_ARG, where getUri() and the flags read in
     * onCreate come from.
     */
    public static OrderReviewCompleteFragment newInstance(Uri uri) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri);

        OrderReviewCompleteFragment fragment = new OrderReviewCompleteFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCallback((ModuleCallback) getParentFragment());

        // Missing arguments default to false, which selects the repeat-patient layout in
        // onCreateView.
        mIsNewPatient = ModuleUri.getBooleanArgument(getUri(), "isNewPatient", false);
        mHasMedications = ModuleUri.getBooleanArgument(getUri(), "hasMedications", false);

        // The result may be null, and setPhoneDrawableColor checks for that.
        mPhoneDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_call_white_18dp, null);
        mColorWhite = getResources().getColor(android.R.color.white);
        mColorAccent = CareDroidTheme.getInstance().getColorAccent();
    }

    private void setPhoneDrawableColor(@ColorInt int color) {
        if (mPhoneDrawable != null) {
            // SRC_ATOP tints only the icon's opaque pixels, so it keeps its shape: accent on the
            // text button, white on the flat button.
            mPhoneDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every branch below uses the bound view fields, so the root has to be created first.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        if (mIsNewPatient) { // NOUVEAU PATIENT
            if (mHasMedications) { // NOUVEAU PATIENT avec médications
                mTitle.setText(R.string.module_order_refill_complete_title_experience_new_patient);
                mSubTitle.setText(R.string.module_order_refill_complete_sub_title_experience_new_patient);
                mImage.setVisibility(View.VISIBLE);
                mImage.setImageResource(R.drawable.order_done_truck);
                mFlatButtonContainer.setVisibility(View.VISIBLE);

                mFlatButton.setText(R.string.module_order_refill_complete_flat_button_experience_new_patient);
                // Removes any icon this button may already show, so only its text remains.
                mFlatButton.setCompoundDrawables(null, null, null, null);
                mFlatButtonTag = "MSA: Process order";

                setPhoneDrawableColor(mColorAccent);
                mButton.setCompoundDrawablesWithIntrinsicBounds(mPhoneDrawable, null, null, null);
                mButton.setVisibility(View.VISIBLE);
                mButton.setText(R.string.module_order_refill_complete_button_experience_new_patient);
                mButtonTag = "MSA: Call to confirm";

            } else { // NOUVEAU PATIENT SANS médications
                mTitle.setText(R.string.module_order_refill_complete_title_experience_incomplete_order);
                mSubTitle.setText(R.string.module_order_refill_complete_sub_title_experience_incomplete_order);
                mImage.setVisibility(View.VISIBLE);
                mImage.setImageResource(R.drawable.order_done_support);
                mFlatButtonContainer.setVisibility(View.VISIBLE);

                mFlatButton.setText(R.string.module_order_refill_complete_flat_button_experience_incomplete_order);
                // White here versus accent in the other branch, because the icon sits on the flat
                // button now instead of the text button.
                setPhoneDrawableColor(mColorWhite);
                mFlatButton.setCompoundDrawablesWithIntrinsicBounds(mPhoneDrawable, null, null, null);
                // The flat button carries the call action in this branch, and mButtonTag stays
                // null while that button is hidden.
                mFlatButtonTag = "MSA: Call to confirm";

                mButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mButton.setVisibility(View.GONE);
            }

            // common including Cancel text
            String label = getString(R.string.module_order_refill_complete_cancel_order_clickable_text);
            mCancelOrder.setVisibility(View.VISIBLE);
            // Colors the label with the report color and makes it clickable; a tap goes through
            // the same tag path as the buttons, so it also tags the person and dials the cancel
            // number.
            mCancelOrder.clickify(CareDroidTheme.getInstance().getColorReport(), true
                    , new SpannableTextView.ClickifyListener() {
                        @Override
                        public void onClick(View view, int clicksCount, String clickedText) {
                            resolveActionForTag("MSA: Cancellation requested");
                        }
                    }
                    , label);
        } else { // PATIENT « REPEAT »
            mTitle.setText(R.string.module_order_refill_complete_title_experience_repeat_patient);
            mSubTitle.setText(R.string.module_order_refill_complete_sub_title_experience_repeat_patient);

            String clickablePart = getString(R.string.module_order_refill_complete_sub_title_experience_repeat_patient_clickable_part);
            // Bolds and links the same substring of the subtitle; this link records the call
            // action and dials right away, without tagging the person.
            mSubTitle.boldify(CareDroidTheme.getInstance().getColorAccent(), clickablePart);
            mSubTitle.clickify(CareDroidTheme.getInstance().getColorAccent(), true
                    , new SpannableTextView.ClickifyListener() {
                        @Override
                        public void onClick(View view, int clicksCount, String clickedText) {
                            trackAction(ACTION_CONFIRM_PHARMACY_ORDER_CALL);
                            exitAndLaunchDialer(R.string.module_order_refill_complete_sub_title_experience_repeat_patient_phone_uri);
                        }
                    }, clickablePart);

            // With every button hidden, the subtitle link is the only action, and both button tags
            // stay null.
            mFlatButtonContainer.setVisibility(View.GONE);
            mButton.setVisibility(View.GONE);
            mCancelOrder.setVisibility(View.GONE);
        }

        return root;
    }

    /**
     * Relies on mPageAnalyticsCallback, which onAttach sets.
     */
    final void trackAction(String action) {
        mPageAnalyticsCallback.trackPageAnalyticsAction(SOURCE, action);
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onSegmentPeopleLoaded(Person person) {
        mPerson = person;
    }

    /**
     * For Activity call
     * @param resId String Resource Id which we want the parsed uri from
     */
    final void exitAndLaunchDialer(@StringRes int resId) {
        String data = getString(resId);
        Uri phoneUri = Uri.parse(data);
        // The string resource holds phone URI text, which is parsed, wrapped in a dialer intent
        // and then in a module URI that starts that activity for the person named in this
        // fragment's URI.
        Uri intentUri =
                ModuleUri.performActionStartActivity(IntentUtils.createDialerIntent(phoneUri))
                        .forPerson(getUri()).build();

        // The parent gets the wrapped URI and performs the exit and launch.
        mCallbacks.onExitAsked(intentUri);
    }

    @OnClick(R.id.module_order_refill_complete_flat_button_container)
    public void onFlatButtonClicked() {
        resolveActionForTag(mFlatButtonTag);
    }

    @OnClick(R.id.module_order_refill_complete_button)
    public void onButtonClicked() {
        resolveActionForTag(mButtonTag);
    }

    final void resolveActionForTag(String tag) {
        // Null or empty tags are ignored, so clicking a button whose tag was never set has no
        // effect.
        if (!TextUtils.isEmpty(tag)) {
            // Tagging starts for every non-empty tag before the match below, even a tag that
            // matches no branch.
            tagBeloved(mPerson, tag);
            if (TextUtils.equals(tag, "MSA: Call to confirm")) {
                trackAction(ACTION_CONFIRM_PHARMACY_ORDER_CALL);
                exitAndLaunchDialer(R.string.module_order_refill_complete_talk_to_evvinex_associate_phone_uri);
            } else if (TextUtils.equals(tag, "MSA: Cancellation requested")) {
                trackAction(ACTION_CANCEL_ORDER);
                exitAndLaunchDialer(R.string.module_order_refill_complete_cancel_order_phone_uri);
            } else if (TextUtils.equals(tag, "MSA: Process order")) {
                trackAction(ACTION_PROCESS_ORDER);
                // A null exit URI leaves the wizard without launching anything.
                mCallbacks.onExitAsked(null);
            }
        }
    }

    private void tagBeloved(final Person person, final String tag) {
        if (!TextUtils.isEmpty(tag)) {
            // Runs in parallel off the calling thread; a failure is only logged, so the click flow
            // goes on whatever the request returns.
            AuthenticatedAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    try {
                        BelovedsApi.tagBeloved(SessionController.getInstance().get(), person, tag);
                    } catch (Exception e) {
                        CareDroidBugReport.logException(TAG, "Failed to tag beloved", e);
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_order_review_packaging;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts need the parent fragment to implement these interfaces; otherwise attaching
        // throws ClassCastException.
        mCallbacks = (PageFragmentCallback) getParentFragment();
        mPageAnalyticsCallback = (PageAnalyticsCallback) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer holds references to the parent.
        mCallbacks = null;
        mPageAnalyticsCallback = null;
    }

}
