package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.ScanSessionTransferEvent;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.SwipeDismissTouchListener;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.home.OnBoardingCompletionLoader;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.squareup.otto.Subscribe;

/**
 * Card shown once the person's medication scan is complete, leading to the medications list;
 * swiping it or taking its action hides it until the card is created again.
 */
public class MedicationsCardScanComplete extends CardFragment implements SwipeDismissTouchListener.DismissCallbacks {

    public static final String TAG = MedicationsCardScanComplete.class.getCanonicalName();

    private static final int SCAN_STATE_LOADER_ID = Authorities.createLoaderId(TAG, "card.medications_scan_complete.loader");

    private View mRootView;
    private OnBoardingCompletionLoader mOnBoardingCompletionLoader;
    private SwipeDismissTouchListener mSwipeDismissTouchListener;
    private boolean mHasBeenDismissed = false;

    public static MedicationsCardScanComplete newInstance(final Uri uri) {
        return setupInstance(new MedicationsCardScanComplete(), uri);
    }

    @Override
    public int getCardLayout() {
        // Same parts as the insurance scan complete card: title, details and one action.
        return R.layout.insurance_card_scan_complete;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOnBoardingCompletionLoader = new OnBoardingCompletionLoader(getActivity(), getUri(), Content.get());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);

        mRootView = root.findViewById(R.id.insurance_card_scan_complete_root);
        ((TextView) root.findViewById(R.id.insurance_card_scan_complete_title)).setText(R.string.medication_card_scan_complete_title);
        ((TextView) root.findViewById(R.id.insurance_card_scan_complete_details)).setText(R.string.medication_card_scan_complete_details);
        final Button action = root.findViewById(R.id.insurance_card_scan_complete_action_manage);
        action.setText(R.string.medication_card_scan_complete_action_manage);
        action.setOnClickListener(v -> onManageClickAsked());

        mSwipeDismissTouchListener = new SwipeDismissTouchListener(mRootView, null, this);
        mSwipeDismissTouchListener.setFillAfter(true);
        mSwipeDismissTouchListener.setCollapseAnimation(false);
        mRootView.setOnTouchListener(mSwipeDismissTouchListener);

        return root;
    }

    @Override
    public void onSegmentPeopleLoaded(final Person person) {
        reloadScanState();
    }

    private void reloadScanState() {
        if (!Content.get().edit().isLoading(SCAN_STATE_LOADER_ID)) {
            Content.get().edit().perform(SCAN_STATE_LOADER_ID, mOnBoardingCompletionLoader);
        }
    }

    void onManageClickAsked() {
        mCallback.onModuleActionAsked(ModuleUri.performActionView().forPerson(getUri()).on("medications").build());
        mHasBeenDismissed = true;
        detachSelf();
    }

    @Override
    public boolean canDismiss(final Object token) {
        return true;
    }

    @Override
    public void onDismiss(final View view, final Object token) {
        mHasBeenDismissed = true;
        detachSelf();
    }

    @Subscribe
    public void onSyncMedicationsStatusChanged(final MedicationsSyncEvent event) {
        if (!ensureView()) {
            return;
        }
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult) && event.mLocalId == ModuleUri.getPersonId(getUri())) {
            reloadScanState();
        }
    }

    @Subscribe
    public void onScanSessionTransferStateChanged(final ScanSessionTransferEvent event) {
        if (!ensureView()) {
            return;
        }
        if (event.mScanSession.getType() == ScanSession.Type.MEDICATION_SCAN) {
            reloadScanState();
        }
    }

    @Subscribe
    public void onContentRestored(final ContentOperationEvent event) {
        if (!ensureView()) {
            return;
        }
        if (event == null || !event.isSuccess() || event.mLoaderId != SCAN_STATE_LOADER_ID) {
            return;
        }
        if (mOnBoardingCompletionLoader.mMedicationScanCompleted && !mHasBeenDismissed) {
            // Undoes an earlier swipe so a reattached card is visible.
            mSwipeDismissTouchListener.resetViewDrawState();
            attachSelf();
        } else {
            detachSelf();
        }
    }
}
