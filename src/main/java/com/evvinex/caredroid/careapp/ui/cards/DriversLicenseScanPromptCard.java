/*
 * Prompt card that invites the user to scan a driver's license. It fills
 * BaseWalletScanPromptCard's label, description, image and title hooks with fixed values. Closing
 * the card records in the wallet settings that the prompt should not appear again for the person
 * in the card's URI.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.wallet.WalletLocalSettings;

import app.util.SharedHelpers;

public class DriversLicenseScanPromptCard extends BaseWalletScanPromptCard {
    public static final String TAG = DriversLicenseScanPromptCard.class.getCanonicalName();
    public WalletLocalSettings mSettings;

    public static DriversLicenseScanPromptCard newInstance(Uri walletModuleUri) {
        return CardFragment.setupInstance(new DriversLicenseScanPromptCard(), walletModuleUri);
    }

    @Override
    public String getCardLabel() {
        // A literal string, unlike the resource ids that the other hooks return.
        return "Driver's License";
    }

    @Override
    public int getDescriptionRes() {
        return R.string.drivers_license_prompt_card_description;
    }

    @Override
    public int getImageRes() {
        return R.drawable.ic_drivers_license;
    }

    @Override
    public int getTitleRes() {
        return R.string.card_title_driver_license;
    }

    @Override
    public void onCloseClicked() {
        super.onCloseClicked();
        // The setting is stored per person id, so dismissing the prompt for one person leaves it
        // enabled for others. This relies on onCreate having already set mSettings.
        this.mSettings.setShowDriversLicensePrompt(false, ModuleUri.getPersonId(getUri()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once per instance; onCloseClicked reads this value.
        this.mSettings = (WalletLocalSettings) SharedHelpers.getModuleSettingsByName("wallet");
    }
}
