/*
 * Keeps one order-flow page's scanned card in step with the card scanner, the scan-session upload
 * and the stored cards. A card-scan result for this page's card label clears mCard, keeps the scan
 * session id as pending and records which cached images show the front and the back. When a
 * scan-session transfer event in state 3 arrives, or a card sync for the person completes,
 * reloadCardLoader runs the card loader through Content. onContentRestored then adopts the loaded
 * card, but while a session is pending only a card whose client session id matches it. The card
 * and all ids go through the instance-state Bundle so they survive re-creation; subclasses supply
 * the loader id, scanner parameters, image views and the redraw.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evvinex.caredroid.CareDroidPicasso;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.ScanSessionTransferEvent;
import com.evvinex.caredroid.careapp.events.sync.CardsSyncEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.payment.CreditCardVerification;
import com.evvinex.caredroid.careapp.ui.common.CardLoader;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseOrderFlowScanCardFragment extends BaseOrderFlowPageFragment {

    /**
     * Bundle keys are built from BaseFragment.TAG and used in pairs by onSaveInstanceState and
     * onCreate, so a key that is renamed in one place must match in the other.
     */
    public static final String KEY_CARD = Authorities.createKeyConst(BaseFragment.TAG, "card");
    public static final String KEY_FRONT_SESSION_ID = Authorities.createKeyConst(BaseFragment.TAG, "frontSessionId");
    public static final String KEY_BACK_SESSION_ID = Authorities.createKeyConst(BaseFragment.TAG, "backSessionId");
    public static final String KEY_FRONT_SCAN_ID = Authorities.createKeyConst(BaseFragment.TAG, "frontScanId");
    public static final String KEY_BACK_SCAN_ID = Authorities.createKeyConst(BaseFragment.TAG, "backScanId");
    public final static String KEY_PENDING_SCAN_SESSION_ID = Authorities.createKeyConst(BaseFragment.TAG, "pendingScanSessionId");

    /**
     * Null until a loaded card is adopted or restored, and reset to null whenever a new scan
     * result for this page arrives.
     */
    public Card mCard;
    /**
     * Each session id is paired with the scan id of the same side, and ScanCache finds the image
     * file only when both of the pair are non-empty.
     */
    public String mFrontSessionId;
    public String mBackSessionId;
    public String mFrontScanId;
    public String mBackScanId;

    /**
     * A value of 0 makes reloadCardLoader do nothing.
     */
    public int mCardLoaderId;
    public CardLoader mCardLoader;
    public CardsResolver mCardsResolver;

    /**
     * Session id of the latest scan for this page; while it is set, onContentRestored accepts only
     * a card with this client session id.
     */
    public String mPendingScanSessionId;

    /**
     * Preview sizes are a third of the camera's card size, truncated by the int cast: a card width
     * of 1000 gives (int) 330.0 = 330.
     */
    public int mPreviewSizeWidth;
    public int mPreviewSizeHeight;

    public abstract int getCardLoaderId();

    public abstract CardScannerParameters getCardScannerParameters();

    public abstract ImageView getFrontCardImageView();

    public abstract ImageView getBackCardImageView();

    public abstract void refreshView();

    public abstract int getPermissionRationaleType();

    @Override
    public boolean observeCurrentPerson() {
        return true;
    }

    public boolean isCardOrSessionIdAvailable() {
        return isCardAvailable() || isSessionIdAvailable();
    }

    public boolean isCardAvailable() {
        return mCard != null;
    }

    public boolean isSessionIdAvailable() {
        return !TextUtils.isEmpty(mPendingScanSessionId);
    }

    /**
     * True as soon as a scan is pending, before the card itself has been loaded.
     */
    public boolean isCardScanned() {
        return mCard != null || !TextUtils.isEmpty(mPendingScanSessionId);
    }

    /**
     * Hook run last in onScannerInfoReceived, after the ids are saved and the view is refreshed;
     * empty by default.
     */
    public void onCardReceived(ScannerResult result) {
    }

    @Override
    public void onCurrentPersonLoaded(Person person) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCardLoaderId = getCardLoaderId();
        // getActivity() must already be attached here, since the camera sizes, resolver and loader
        // all need it.
        mPreviewSizeWidth = (int) (CardScanCameraHost.getCardSizeWidth(getActivity()) * 0.33f);
        mPreviewSizeHeight = (int) (CardScanCameraHost.getCardSizeHeight(getActivity()) * 0.33f);
        mCardsResolver = new CardsResolver(getActivity());
        // One loader is built per fragment with this page's URI, and every later reload reuses it.
        mCardLoader = new CardLoader(getActivity(), getUri(), mCardsResolver);

        // On re-creation the card and the ids come back from the Bundle; on a first start they all
        // stay null.
        if (savedInstanceState != null) {
            mFrontSessionId = savedInstanceState.getString(KEY_FRONT_SESSION_ID);
            mBackSessionId = savedInstanceState.getString(KEY_BACK_SESSION_ID);
            mFrontScanId = savedInstanceState.getString(KEY_FRONT_SCAN_ID);
            mBackScanId = savedInstanceState.getString(KEY_BACK_SCAN_ID);

            mPendingScanSessionId = savedInstanceState.getString(KEY_PENDING_SCAN_SESSION_ID);
            mCard = savedInstanceState.getParcelable(KEY_CARD);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_CARD, mCard);
        outState.putString(KEY_FRONT_SESSION_ID, mFrontSessionId);
        outState.putString(KEY_BACK_SESSION_ID, mBackSessionId);
        outState.putString(KEY_FRONT_SCAN_ID, mFrontScanId);
        outState.putString(KEY_BACK_SCAN_ID, mBackScanId);
        outState.putString(KEY_PENDING_SCAN_SESSION_ID, mPendingScanSessionId);

        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onContentRestored(ContentOperationEvent contentOperationEvent) {
        // Events that arrive while the view is not ready are dropped, not queued.
        if (!ensureView()) {
            return;
        }
        // Only a successful operation of this page's own loader id is handled, because other pages
        // post the same event type.
        if (contentOperationEvent.isSuccess() && contentOperationEvent.mLoaderId == getCardLoaderId()) {
            final Card card = mCardLoader.getCardFromParameters(getCardScannerParameters());

            if (card != null) {
                // While a scan is pending, a loaded card from another session is ignored and mCard
                // keeps its current value; a matching card that is new or dirty also starts
                // sync(38).
                if (isSessionIdAvailable()) {
                    if (TextUtils.equals(mPendingScanSessionId, card.mClientSessionId)) {
                        mCard = card;

                        if (mCard.isNew() || mCard.isDirty()) {
                            sync(38);
                        }
                    }
                }
                else {
                    mCard = card;
                }
                // The view is redrawn whenever a card was loaded, even if it was not adopted.
                refreshView();
            }
        }
    }

    @Subscribe
    public void onSyncInsuranceCardsStatusChanged(CardsSyncEvent syncEvent) {
        // Only a finished (progress 100), successful sync whose local id equals the person id in
        // this page's URI reloads the card.
        if (syncEvent.mProgress == 100 && CareDroidException.isSuccess(syncEvent.mResult)) {
            final long personId = ModuleUri.getPersonId(getUri());
            if (syncEvent.mLocalId == personId) {
                reloadCardLoader();
            }
        }
    }

    @Subscribe
    public void onScannerInfoReceived(ScannerEvent scannerEvent) {
        // Only the first scanner result is looked at; any further results in the event are
        // ignored.
        if (!scannerEvent.mScannerResults.isEmpty()) {
            ScannerResult scannerResult = scannerEvent.mScannerResults.get(0);

            if (scannerResult.mType == ScannerType.CARD_SCAN && ensurePage(scannerResult.mCardLabel)) {
                if (!scannerResult.mSessionCancelled) {

                    // The old card is dropped first so that nothing shows a card from before this
                    // scan while the new one is uploaded and loaded.
                    mCard = null;
                    mPendingScanSessionId = scannerResult.mScanSessionId;

                    // The image ids are saved before refreshView, so the redraw already sees the
                    // new front and back images.
                    saveFrontAndBackInfo(ScanSessionManager.get(getActivity()).getSession());
                    refreshView();
                    onCardReceived(scannerResult);
                }
            }
        }
    }

    @Subscribe
    public void onScanSessionTransferStateChanged(ScanSessionTransferEvent event) {
        final ScanSession scanSession = event.mScanSession;
        // The session's metadata is matched against this page's card label, so transfers of other
        // pages' scans are ignored.
        if (scanSession != null && ensurePage(scanSession.getMetadata()) && ensureView()) {

            // State values other than 3 and 6 do nothing.
            switch (event.mState) {
                case 3:
                    reloadCardLoader();
                    break;
                case 6:
                    CareDroidToast.showText(getActivity(), R.string.card_scan_uploading_no_network, CareDroidToast.Style.INFO);
                    break;
            }
        }
    }

    /**
     * The load is skipped while Content reports this loader id as loading, so a sync event and a
     * transfer event arriving close together start only one load.
     */
    public void reloadCardLoader() {
        if (mCardLoaderId != 0 && !Content.get().edit().isLoading(mCardLoaderId)) {
            Content.get().edit().perform(mCardLoaderId, mCardLoader, null);
        }
    }

    /**
     * Checks whether the given card label belongs to the current page
     */
    private boolean ensurePage(final String label) {
        // TextUtils.equals treats two nulls as equal, so a null label also matches when the
        // parameters carry no label.
        return getCardScannerParameters() != null && TextUtils.equals(getCardScannerParameters().getCardLabel(), label);
    }

    /**
     * Each side is loaded on its own, and a side without both ids leaves its image view as it was.
     */
    public void refreshFromFrontAndBackInfo() {
        final ScanCache scanCache = ScanCache.get(getActivity());

        if (!TextUtils.isEmpty(mFrontSessionId) && !TextUtils.isEmpty(mFrontScanId)) {
            final File inputFile = scanCache.getImageFile(mFrontSessionId, mFrontScanId);
            CareDroidPicasso.with(getActivity()).load(inputFile).into(getFrontCardImageView(), null);
        }

        if (!TextUtils.isEmpty(mBackSessionId) && !TextUtils.isEmpty(mBackScanId)) {
            final File inputFile = scanCache.getImageFile(mBackSessionId, mBackScanId);
            CareDroidPicasso.with(getActivity()).load(inputFile).into(getBackCardImageView(), null);
        }
    }

    /**
     * Each ScanInfo is cast to CardScanInfo, so the session must hold only card scans; a later
     * entry for the same side overwrites an earlier one, and a side missing from the list keeps
     * its old ids.
     */
    public void saveFrontAndBackInfo(final ScanSession scanSession) {
        if (scanSession != null) {
            final ArrayList<ScanInfo> scanInfos = scanSession.getScanInfoList();
            if (scanInfos != null && scanInfos.size() > 0) {
                for (ScanInfo scanInfo : scanInfos) {
                    final CardScanInfo cardScanInfo = (CardScanInfo) scanInfo;
                    if (cardScanInfo.getSide() == CardScanInfo.Side.FRONT) {
                        mFrontSessionId = cardScanInfo.getSessionId();
                        mFrontScanId = cardScanInfo.getScanId();
                    }
                    else if (cardScanInfo.getSide() == CardScanInfo.Side.BACK) {
                        mBackSessionId = cardScanInfo.getSessionId();
                        mBackScanId = cardScanInfo.getScanId();
                    }
                }
            }
        }
    }

    /**
     * Asks the module callback to open the card scanner with this page's scanner parameters, the
     * permission rationale type, and the person and entity taken from this page's URI.
     */
    public void requestCardScan() {
        mModuleCallback.onModuleActionAsked(ModuleUri.performActionScanCard()
                .withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS, CardScannersParameters.builder().with(getCardScannerParameters()).build())
                .withSource("Pharmacy flow")
                .withParameter("rationale_type", getPermissionRationaleType())
                .forPerson(ModuleUri.getPersonId(getUri())).on(ModuleUri.getEntityName(getUri()))
                .build());
    }

    /**
     * The card entered for the order was refused; pages tell the user. Empty by default.
     */
    public void onCreditCardValidationError(CreditCardVerification creditCardVerification) {

    }
}
