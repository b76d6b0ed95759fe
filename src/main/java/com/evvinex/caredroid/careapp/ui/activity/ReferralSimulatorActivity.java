/*
 * Collects six referral attributes from text fields and stores them on the shared
 * ReferralController instance. The activity applies its theme, inflates its layout and binds the
 * fields; the save button copies each field's trimmed text into the controller and then closes the
 * screen. Nothing is read back or checked before storing.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

public class ReferralSimulatorActivity extends Activity {
    // ================================================================================================
    // CONSTS
    // ================================================================================================

    public static final String TAG = ReferralSimulatorActivity.class.getSimpleName();

    // ================================================================================================
    // VIEW
    // ================================================================================================

    @BindView(R.id.referral_simulator_referral)
    public ClearEditText mReferral;

    @BindView(R.id.referral_simulator_cohort)
    public ClearEditText mCohort;

    @BindView(R.id.referral_simulator_partner)
    public ClearEditText mPartner;

    @BindView(R.id.referral_simulator_source)
    public ClearEditText mSource;

    @BindView(R.id.referral_simulator_medium)
    public ClearEditText mMedium;

    @BindView(R.id.referral_simulator_campaign)
    public ClearEditText mCampaign;

    // ================================================================================================
    // STATIC
    // ================================================================================================

    public static Intent createOpenReferralSimulatorIntent(Context context, Activity from) {
        // The intent carries no extras; the screen always starts with empty fields.
        return new Intent(context, ReferralSimulatorActivity.class);
    }

    // ================================================================================================
    // METHODS
    // ================================================================================================

    @OnClick(R.id.referral_simulator_save_and_quit)
    public void onSaveAndQuitButtonClicked() {
        onHandleSaveProperties();
    }

    /**
     * Every field is copied, so an empty field overwrites any earlier value in the controller with
     * its trimmed text.
     */
    private void onHandleSaveProperties() {
        ReferralController controller = ReferralController.getInstance();
        controller.setReferral(mReferral.getTrimmedText());
        controller.setCohort(mCohort.getTrimmedText());
        controller.setPartner(mPartner.getTrimmedText());
        controller.setSource(mSource.getTrimmedText());
        controller.setMedium(mMedium.getTrimmedText());
        controller.setCampaign(mCampaign.getTrimmedText());

        // Finishes only after all six values are stored.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the layout is inflated with it.
        setTheme(R.style.Theme_CZ_Dynamic_Default);

        setContentView(R.layout.activity_referral_simulator);

        // Binding has to follow setContentView, because the views must exist to be found.
        ButterKnife.bind(this);
    }
}
