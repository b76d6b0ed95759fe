/*
 * Second add-beloved screen, for caring for oneself or for someone new. The EXTRA_SELF_CARE flag
 * set by createOpenInviteCareSomeoneIntent decides both the mode the hosted
 * InviteBelovedSomeoneFragment starts in and which CareParameters the fragment's get-started
 * callback builds. The base class runs the task, and the resulting person local id goes back to
 * the caller under REQUEST_CARE_SOMEONE, or 0 on a back press.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.invitation.InviteBelovedSomeoneFragment;
import com.evvinex.caredroid.careapp.ui.utils.Beloveds;

public class InviteCareSomeoneActivity extends InviteBaseActivity implements InviteBelovedSomeoneFragment.Callback {


    /**
     * DEBUG
     */
    public static final String TAG = InviteCareSomeoneActivity.class.getSimpleName();


    /* ********************************** */
    /* STATIC                             */
    /* ********************************** */


    public static final String EXTRA_SELF_CARE = Authorities.createExtraConst("selfCare"); //$NON-NLS-1$

    public static final int REQUEST_CARE_SOMEONE = Authorities.createRequestId(TAG, "addSomeone");


    /* ********************************** */
    /* ACCESSORS                          */
    /* ********************************** */


    public static Intent createOpenInviteCareSomeoneIntent(Context context, boolean selfCare) {
        return new Intent(context, InviteCareSomeoneActivity.class).putExtra(EXTRA_SELF_CARE, selfCare);
    }


    /* ********************************** */
    /* FIELDS                             */
    /* ********************************** */


    public InviteBelovedSomeoneFragment mCareSomeoneFragment;


    /* ********************************** */
    /* OVERRIDES                          */
    /* ********************************** */


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create or restore fragment
        final FragmentManager fragmentManager = getSupportFragmentManager();
        mCareSomeoneFragment = (InviteBelovedSomeoneFragment) fragmentManager.findFragmentByTag(InviteBelovedSomeoneFragment.TAG);

        if (mCareSomeoneFragment == null) {
            // The self-care flag defaults to false when the intent lacks it, so the fragment then
            // opens in someone-else mode.
            mCareSomeoneFragment = InviteBelovedSomeoneFragment.newInstance(getIntent().getBooleanExtra(EXTRA_SELF_CARE, false));
            fragmentManager.beginTransaction().add(R.id.content_coordinator_root, mCareSomeoneFragment, InviteBelovedSomeoneFragment.TAG).commit();
        }
        // The callback is set again on every creation so that a restored fragment calls the
        // current instance.
        mCareSomeoneFragment.setCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mCareSomeoneFragment != null && mCareSomeoneFragment.isAdded()) {
            // State may already be saved by onDestroy, and commitAllowingStateLoss does not throw
            // in that case.
            getSupportFragmentManager().beginTransaction().remove(mCareSomeoneFragment).commitAllowingStateLoss();
        }
    }


    @Override
    public boolean onInterceptBackPress() {
        // Returns id 0, which the parent screen treats as "nothing created" and stays open.
        setResultAndFinish(0);
        return true;
    }


    /* ********************************** */
    /* CALLBACK                           */
    /* ********************************** */


    @Override
    public void onWelcomeCareNewGetStartedAsked(String beloved) {
        // Extras are read again at click time. Intents from createOpenInviteCareSomeoneIntent
        // always carry the flag, so the bundle is present for them.
        final Bundle extras = getIntent().getExtras();
        if (extras.getBoolean(EXTRA_SELF_CARE)) {
            // Care yourself
            final Beloveds.SelfCareParameters selfCareParameters = new Beloveds.SelfCareParameters(beloved);
            mCareTask = new CareTask(this);
            startCareTask(selfCareParameters);
        } else {
            // Care someone else
            final Beloveds.SomeoneCareParameters someoneCareParameters = new Beloveds.SomeoneCareParameters(beloved, true);
            mCareTask = new CareTask(this);
            startCareTask(someoneCareParameters);
        }
    }
}
