/*
 * Empty-state card whose click opens a card-type selector dialog; once a type is picked, the card
 * asks the host to start a card scan. Clicks reach onInsuranceScanActionClickAsked through the
 * view binding. launchCardTypeSelector then shows a WalletSelectorDialogFragment in the child
 * fragment manager. The dialog answers through the Listener methods, and onCardTypeSelected builds
 * a scan-action Uri from the chosen type plus the person and entity read from this card's own Uri.
 * It then passes that Uri to mCallback.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.evvinex.caredroid.careapp.ui.modules.wallet.WalletSelectorDialogFragment;

/**
 * Card displaying Insurance empty state.
 */
public class InsuranceCardEmptyState extends EmptyStateCardFragment implements WalletSelectorDialogFragment.Listener {

    public static final String TAG = InsuranceCardEmptyState.class.getCanonicalName();

    /**
     * Fragment tag under which the selector dialog is added, so a later launch can find and remove
     * an earlier one.
     */
    public static final String TAG_CARD_TYPE_SELECTOR_DIALOG = Authorities.createKeyConst(TAG, "insurance.cards.dialog.selector");

    /**
     * Create a new layout instance.
     *
     * @param parameters Parameters for this card.
     */
    public static InsuranceCardEmptyState newInstance(final Uri parameters) {
        return CardFragment.setupInstance(new InsuranceCardEmptyState(), parameters);
    }

    /** {@inheritDoc} */
    @Override
    public int getCardLayout() {
        return R.layout.insurance_empty_state;
    }

    // region Listener

    @Override
    public void onCardTypeSelected(final String cardType) {
        // Wraps the chosen type in a single CardScannerParameters inside CardScannersParameters,
        // passed as a parcelable under CardScanFragment.KEY_CARD_SCANNER_PARAMS. The person id and
        // entity name are copied from this card's Uri, so the scan targets the same person and
        // entity.
        Uri performUri = ModuleUri.performActionScanCard()
                                  .withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS,
                                                          CardScannersParameters.builder()
                                                                                .with(CardScannerParameters.builder(cardType)
                                                                                                           .build())
                                                                                .build())
                                  .withParameter("rationale_type", 2)
                                  .forPerson(ModuleUri.getPersonId(getUri()))
                                  .on(ModuleUri.getEntityName(getUri()))
                                  .build();
        // The card starts no scan itself; it only hands the built Uri to mCallback.
        mCallback.onModuleActionAsked(performUri);
    }

    @Override
    public void onCardTypeSelectorCancelled() {
        // unused
    }
    // endregion

    // region Utils

    @SuppressWarnings("UnusedDeclaration") // Use by ButterKnife
    @OnClick
    public void onInsuranceScanActionClickAsked() {
        launchCardTypeSelector();
    }

    /**
     * Create a dialog that list available types of document that the user might want to scan
     */
    private void launchCardTypeSelector() {
        // The child fragment manager places the dialog under this card's fragment rather than
        // under the activity.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(TAG_CARD_TYPE_SELECTOR_DIALOG);
        // Removing an earlier dialog in the same transaction keeps repeated launches from stacking
        // two selectors under one tag.
        if (fragment != null) {
            ft.remove(fragment);
        }

        // With the transaction on the back stack, pressing back pops it and so dismisses the
        // dialog.
        ft.addToBackStack(null);

        // show commits the transaction built above, so the removal, the back-stack entry and the
        // new dialog are applied together.
        WalletSelectorDialogFragment.newInstance(0, R.string.insurance_selector_title, R.string.cancel_label)
                .show(ft, TAG_CARD_TYPE_SELECTOR_DIALOG);
    }
    // endregion
}
