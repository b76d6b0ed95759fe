/*
 * Shows a card built from the add-time layout and passes an add-reminder request to its host
 * callback. ButterKnife binds the card's views in onCreateView and keeps the binder in mUnbinder,
 * and onDestroyView releases that binding. So the two lifecycle methods must run as a pair, create
 * before destroy.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.medicationreminders;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class MedicationRemindersCardAddTime extends CardFragment {

    // ---------------------------------------------------
    // Constants
    // ---------------------------------------------------

    public static final String TAG = MedicationRemindersCardAddTime.class.getCanonicalName();

    // ---------------------------------------------------
    // Construction
    // ---------------------------------------------------

    public static MedicationRemindersCardAddTime newInstance(Uri uri) {
        MedicationRemindersCardAddTime moduleInstance = new MedicationRemindersCardAddTime();
        // setupInstance hands back the same instance it was given.
        return setupInstance(moduleInstance, uri);
    }

    /**
     * Android recreates fragments through this public no-argument constructor, so it must stay
     * even though code should build instances with newInstance.
     */
    public MedicationRemindersCardAddTime() {
    }

    // --------------------------------------
    // LifeCycle
    // --------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // The binder is assigned only here, and onDestroyView calls unbind on it without a null
        // check, so it relies on this method having run first.
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public int getCardLayout() {
        return R.layout.medication_card_add_time;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound view references. A fragment can outlive its view, and without
        // this it would keep the destroyed views alive.
        mUnbinder.unbind();
    }

    // ---------------------------------------------------
    // Actions
    // ---------------------------------------------------

    public void addMedicationReminderTimeAsked() {
        // The add request is routed through the host callback as an add action on
        // "reminders" for the card's person uri, so mCallback must be attached before
        // a click arrives.
        mCallback.onModuleActionAsked(ModuleUri.performActionAdd().forPerson(getUri()).on("reminders").build());
        // Track analytics
        Analytics.getInstance().trackFeature("Medication reminder", "Add medication reminder");
    }

}
