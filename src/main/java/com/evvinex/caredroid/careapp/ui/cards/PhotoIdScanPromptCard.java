/*
 * Photo ID variant of the wallet scan prompt. It supplies the title, description, image and label
 * to BaseWalletScanPromptCard and adds a dismissal that is kept per person. onCreate loads the
 * wallet module settings. After the base close handling, onCloseClicked turns off the photo ID
 * prompt for the person id taken from this card's Uri.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.wallet.WalletLocalSettings;

import app.util.SharedHelpers;

public class PhotoIdScanPromptCard extends BaseWalletScanPromptCard {

    //-------------------------------------------------------------------------------
    //region Constants
    //-------------------------------------------------------------------------------
    public static final String TAG = PhotoIdScanPromptCard.class.getCanonicalName();
    //endregion


    //-------------------------------------------------------------------------------
    //region Members
    //-------------------------------------------------------------------------------
    public WalletLocalSettings mSettings;
    //endregion


    //-------------------------------------------------------------------------------
    //region Instance
    //-------------------------------------------------------------------------------
    public static PhotoIdScanPromptCard newInstance(final Uri aUri) {
        return setupInstance(new PhotoIdScanPromptCard(), aUri);
    }
    //endregion


    //-------------------------------------------------------------------------------
    //region BaseCardFragment
    //-------------------------------------------------------------------------------
    @Override
    public void onCloseClicked() {
        // The base close runs first. The flag is then saved for this person only, so other
        // people's photo ID prompts keep their own setting.
        super.onCloseClicked();
        mSettings.setShowPhotoIdPrompt(false, ModuleUri.getPersonId(getUri()));
    }
    //endregion


    // -------------------------------------------------------------------------------
    //region BaseCardFragment
    // -------------------------------------------------------------------------------
    @Override
    public void onCreate(final Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        mSettings = (WalletLocalSettings) SharedHelpers.getModuleSettingsByName("wallet");
    }

    @Override
    public int getTitleRes(){
        return R.string.card_title_photo_id;
    }

    @Override
    public int getDescriptionRes(){
        return R.string.photo_id_prompt_card_description;
    }

    @Override
    public int getImageRes(){
        return R.drawable.ic_photo_id;
    }

    @Override
    public String getCardLabel() {
        // Fixed label string that identifies this card to the base class.
        return "Photo ID";
    }
    //endregion
}
