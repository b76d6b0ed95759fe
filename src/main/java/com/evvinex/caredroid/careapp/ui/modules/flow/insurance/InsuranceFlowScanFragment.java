/*
 * Middle page of the flow: a button opens the card scanner for Medicare cards, results come back
 * through an Otto ScannerEvent, and the first Medicare card scanned moves the flow to the next
 * page. mMedicareCardScanned is kept in saved state and chooses the subtitle and button texts
 * through refreshView. Taps, cancels and successes are reported through the flow callback, and the
 * page never fills the broker request.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.insurance;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.model.BrokerOfRecordRequest;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.evvinex.caredroid.careapp.ui.view.PillButton;
import com.squareup.otto.Subscribe;

public class InsuranceFlowScanFragment extends BaseInsuranceFlowPageFragment {

    public static final String TAG = InsuranceFlowScanFragment.class.getSimpleName();
    public static final String KEY_CARD_SCANNED = Authorities.createKeyConst(TAG, "cardScanned");

    /**
     * Becomes true once and never goes back to false; it picks the texts and limits the automatic
     * advance to the first Medicare card.
     */
    public boolean mMedicareCardScanned;

    public CardsResolver mCardsResolver;

    @BindView(R.id.module_insurance_flow_scan_subtitle)
    public TextView mSubtitleView;

    @BindView(R.id.module_insurance_flow_scan_medicare_cards)
    public PillButton mScanView;

    public InsuranceFlowScanFragment() {
        // Empty constructor.
    }

    public static InsuranceFlowScanFragment newInstance(@NonNull Uri uri) {
        InsuranceFlowScanFragment fragment = new InsuranceFlowScanFragment();
        setupInstance(fragment, uri);
        return fragment;
    }

    //region (callbacks)

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Created on attach because it needs a Context.
        mCardsResolver = new CardsResolver(getContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Without saved state the flag keeps its default of false.
            mMedicareCardScanned = savedInstanceState.getBoolean(KEY_CARD_SCANNED);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean(KEY_CARD_SCANNED, mMedicareCardScanned);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the flag to the texts right after the views exist, so a restored page shows the
        // already-scanned wording.
        refreshView();
    }

    @OnClick(R.id.module_insurance_flow_scan_medicare_cards)
    public void onScanMedicareCardsClicked() {
        mInsuranceFlowCallback.trackPageAction(getAnalyticsPageName(), "Scan tapped");

        // Requests only the card type from getCardScannerParameters.
        final CardScannersParameters cardScannersParameters = CardScannersParameters.builder()
                .with(getCardScannerParameters())
                .build();
        // The scan runs as a separate module action; its outcome arrives later as a ScannerEvent,
        // not as a return value.
        mModuleCallback.onModuleActionAsked(ModuleUri.performActionScanCard()
                .withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS, cardScannersParameters)
                .withParameter("rationale_type", 2)
                .forPerson(ModuleUri.getPersonId(getUri()))
                .on(ModuleUri.getEntityName(getUri()))
                .build());
    }

    @Subscribe
    public void onScannerEventFinished(final ScannerEvent event) {
        // Results are handled in order; a batch with two Medicare cards still advances once
        // because the flag is already set.
        for (ScannerResult result : event.mScannerResults) {
            onCardScanResultReceived(result);
        }
    }

    //endregion

    //region (tools)

    public void onCardScanResultReceived(final ScannerResult scannerResult) {
        // A cancelled session is only tracked; scanned cards that are not Medicare are ignored
        // without any event.
        if (scannerResult.mSessionCancelled) {
            mInsuranceFlowCallback.trackPageAction(getAnalyticsPageName(), "Scan canceled");
        } else {
            boolean medicare = mCardsResolver.isMedicareCard(scannerResult.mCardLabel);
            if (medicare) {
                mInsuranceFlowCallback.trackPageAction(getAnalyticsPageName(), "Scan succeeded");

                // A single Medicare card has been scanned.
                if (!mMedicareCardScanned) {
                    // Set before posting, so later results in this or another event do not post a
                    // second advance.
                    mMedicareCardScanned = true;
                    // The refresh and page change run later on the handler, and the view check
                    // skips them if the page lost its view in between.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ensureView()) {
                                refreshView();
                                onNextPageAsked();
                            }
                        }
                    });
                }
            }
        }
    }

    public void refreshView() {
        if (mMedicareCardScanned) {
            mSubtitleView.setText(R.string.module_insurance_flow_scan_subtitle_already_scanned);
            mScanView.setText(R.string.module_insurance_flow_scan_medicare_cards_already_scanned);
        } else {
            mSubtitleView.setText(R.string.module_insurance_flow_scan_subtitle_scan);
            mScanView.setText(R.string.module_insurance_flow_scan_medicare_cards);
        }
    }

    //endregion

    //region (configuration)

    public CardScannerParameters getCardScannerParameters() {
        return CardScannerParameters.builder("Medicare").build();
    }

    //endregion

    //region (InsuranceFlowPageFragment)

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_insurance_flow_scan;
    }

    @Override
    public BrokerOfRecordRequest fillInBrokerOfRecordRequest() {
        // This page cannot fill in the broker request.
        return null;
    }

    @Override
    public String getAnalyticsPageName() {
        return "Card scan";
    }

    //endregion
}
