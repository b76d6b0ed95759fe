/*
 * Shows a card saying that a scanned insurance card is still being processed, or removes the card
 * when nothing is in progress. Upload completion, card sync completion and loading of the
 * segment's person each ask for a fresh CardStateLoader run through the shared content editor. The
 * success event for that run then decides between attachSelf and detachSelf and fills the details
 * text. Every handler checks the view first, so events that arrive without a view are ignored.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.ScanSessionTransferEvent;
import com.evvinex.caredroid.careapp.events.sync.CardsSyncEvent;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.squareup.otto.Subscribe;

public class CardScanStatus extends CardFragment {
    public static final String TAG = CardScanStatus.class.getCanonicalName();
    /**
     * Identifies this card's loader run, both when starting it and when matching the completion
     * event in onContentRestored.
     */
    public static final int CARD_STATE_LOADER_ID = Authorities.createLoaderId(TAG, "card_state.loader");

    @BindView(R.id.insurance_card_scan_status_details)
    public SpannableTextView mDetailsText;
    public CardStateLoader mCardStateLoader;

    @BindView(R.id.insurance_card_scan_status_root)
    public View mRootView;

    public static CardScanStatus newInstance(Uri scannerUri) {
        return setupInstance(new CardScanStatus(), scannerUri);
    }

    /**
     * A run with this id starts only when none is already loading, so a burst of triggers does not
     * start overlapping runs.
     */
    private void reloadCardStateLoader() {
        if (!Content.get().edit().isLoading(CARD_STATE_LOADER_ID)) {
            Content.get().edit().perform(CARD_STATE_LOADER_ID, this.mCardStateLoader, null);
        }
    }

    @Override
    public int getCardLayout() {
        return R.layout.insurance_card_scan_status;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Subscribe
    public void onContentRestored(ContentOperationEvent event) {
        // Skips events for other loaders, failed runs, and events that arrive while there is no
        // view.
        if (ensureView() && event != null && event.isSuccess() && event.mLoaderId == CARD_STATE_LOADER_ID) {
            CardStateLoader cardStateLoader = this.mCardStateLoader;
            // When nothing is processing, the card removes itself and the details text is left
            // untouched.
            if (!cardStateLoader.mIsProcessing) {
                detachSelf();
                return;
            }
            if (cardStateLoader.mCard != null) {
                String cardName = getString(R.string.insurance_card_scan_common_label, cardStateLoader.mCard.mLabel).toLowerCase();
                String detail = getString(R.string.insurance_card_scan_status_details_processing, cardName);
                this.mDetailsText.setText(detail);
                // Highlights only the lowercased card name inside the sentence with the theme's
                // primary colour, which is why the name is built separately before the sentence is
                // formatted.
                this.mDetailsText.colorify(CareDroidTheme.getInstance().getPrimaryColor(), true, cardName);
            }
            attachSelf();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance from the URI passed to newInstance; every reload
        // reuses this same loader object.
        this.mCardStateLoader = new CardStateLoader(getUri(), Content.get());
    }

    @Subscribe
    public void onScanSessionTransferStateChanged(ScanSessionTransferEvent event) {
        // Only insurance-card sessions in transfer state 3 start a sync for the URI's person and a
        // state reload; other states and scan types are ignored.
        if (ensureView() && event != null && event.mScanSession.getType() == ScanSession.Type.INSURANCE_CARD_SCAN && event.mState == 3) {
            UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{Integer.valueOf(38)});
            reloadCardStateLoader();
        }
    }

    @Override
    public void onSegmentPeopleLoaded(Person selectedPerson) {
        reloadCardStateLoader();
    }

    @Subscribe
    public void onSyncInsuranceCardChanged(CardsSyncEvent event) {
        // Reacts only to finished (progress 100), successful sync results for the person in this
        // card's URI.
        if (ensureView() && event.mProgress == 100 && CareDroidException.isSuccess(event.mResult) && event.mLocalId == ModuleUri.getPersonId(getUri())) {
            reloadCardStateLoader();
        }
    }

    /**
     * Holds the state that onContentRestored reads after a run; the content argument is not
     * stored.
     */
    public static final class CardStateLoader implements RunnableExt {
        public Card mCard;
        public boolean mIsProcessing;
        public final Uri mUri;

        public CardStateLoader(Uri scannerUri, Content content) {
            this.mUri = scannerUri;
        }

        @Override
        public void run() throws Exception {
            // run only resets mIsProcessing and leaves mCard as it was.
            this.mIsProcessing = false;
        }
    }
}
