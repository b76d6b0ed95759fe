/*
 * Abstract card that invites the user to scan a card. Subclasses supply the card label and the
 * image, title and description resources, which onCreateView applies to the bound views. Tapping
 * the card asks the host, through mCallback, for a scan-card module action for the person and
 * entity taken from this card's URI, set up with one card scanner built from the label. Tapping
 * close only detaches the card.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;

public abstract class BaseWalletScanPromptCard extends CardFragment {

    // ------------------------------------------------------
    // Binded Members
    // ------------------------------------------------------

    @BindView(R.id.wallet_prompt_card_image)
    public ImageView mImage;

    @BindView(R.id.wallet_prompt_card_title)
    public TextView mTitle;

    @BindView(R.id.wallet_prompt_card_description)
    public TextView mDescription;

    // ------------------------------------------------------
    // Inherited methods
    // ------------------------------------------------------

    @Override
    public int getCardLayout() {
        return R.layout.wallet_prompt_card;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three bound views are set right after this call, so this relies on
        // super.onCreateView having inflated the layout and bound them.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        mImage.setImageResource(getImageRes());
        mTitle.setText(getTitleRes());
        mDescription.setText(getDescriptionRes());

        return contentView;
    }

    // ------------------------------------------------------
    // Binded Event Handlers
    // ------------------------------------------------------

    @OnClick
    public void onScanCardClicked() {

        // The parameters hold exactly one scanner, configured with the subclass's label.
        CardScannersParameters cardScannerParameter = CardScannersParameters.builder()
                .with(CardScannerParameters.builder(getCardLabel()).build())
                .build();

        // The person id and the entity name both come from this card's own URI, so the scan is
        // tied to the context the card was created for.
        mCallback.onModuleActionAsked(ModuleUri.performActionScanCard()
                .withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS, cardScannerParameter)
                .withParameter("rationale_type", 2)
                .forPerson(ModuleUri.getPersonId(getUri()))
                .on(ModuleUri.getEntityName(getUri()))
                .build());
    }

    /**
     * The binding attaches this handler to the wallet_prompt_card_close view.
     */
    @OnClick
    public void onCloseClicked() {
        detachSelf();
    }

    // ------------------------------------------------------
    // Abstract Class methods
    // ------------------------------------------------------

    public abstract String getCardLabel();

    @DrawableRes
    public abstract int getImageRes();

    @StringRes
    public abstract int getTitleRes();

    @StringRes
    public abstract int getDescriptionRes();
}
