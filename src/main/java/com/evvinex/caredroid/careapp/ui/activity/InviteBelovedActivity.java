/*
 * Opening screen for adding a beloved. It hosts InviteBelovedFragment and turns the fragment's
 * callbacks into a CareTask run by the base class. Choosing the session user's own contact starts
 * self-care, choosing another person's contact starts a helper request, and a contact chosen in
 * the resource picker arrives as a bus event and starts contact-based care. When details are
 * missing, or the user asks to add someone new, the work goes to InviteCareSomeoneActivity, and a
 * non-zero person id it returns is passed straight on as this activity's result.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.invitation.InviteBelovedFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.Beloveds;
import com.squareup.otto.Subscribe;

public class InviteBelovedActivity extends InviteBaseActivity implements InviteBelovedFragment.Callback {


    /**
     * DEBUG
     */
    public static final String TAG = InviteBelovedActivity.class.getSimpleName();


    /* ********************************** */
    /* STATIC                             */
    /* ********************************** */


    public static final int BELOVED_REQUEST_ID = Authorities.createRequestId(TAG, "invite");


    /* ********************************** */
    /* ACCESSORS                          */
    /* ********************************** */


    public static Intent createOpenInviteBelovedIntent(Context context) {
        return new Intent(context, InviteBelovedActivity.class);
    }


    /* ********************************** */
    /* FIELDS                             */
    /* ********************************** */


    public InviteBelovedFragment mBelovedFragment;


    /* ********************************** */
    /* OVERRIDES                          */
    /* ********************************** */


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create or restore fragment
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Looking the fragment up by tag means a recreated activity reuses the fragment the
        // framework restored, instead of adding a second copy.
        mBelovedFragment = (InviteBelovedFragment) fragmentManager.findFragmentByTag(InviteBelovedFragment.TAG);

        if (mBelovedFragment == null) {
            mBelovedFragment = InviteBelovedFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.content_coordinator_root, mBelovedFragment, InviteBelovedFragment.TAG).commit();
        }
        // The callback is set on every creation, including for a restored fragment, so that
        // fragment events reach the current activity instance.
        mBelovedFragment.setCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBelovedFragment != null && mBelovedFragment.isAdded()) {
            // commitAllowingStateLoss is used because by onDestroy the instance state may already
            // be saved, and a plain commit would throw at that point.
            getSupportFragmentManager().beginTransaction().remove(mBelovedFragment).commitAllowingStateLoss();
        }
    }


    @Override
    public boolean onInterceptBackPress() {
        Analytics.getInstance().trackFeature("Add beloved", "Cancel");
        // A back press counts as a cancellation: it returns id 0 and reports the press as handled,
        // so the default back behavior does not run.
        setResultAndFinish(0);
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A missing result intent and a missing extra both read as 0.
        final long newCareGiverLocalId = (data == null ? 0 : data.getLongExtra(EXTRA_PERSON_LOCAL_ID, 0));
        if (requestCode == InviteCareSomeoneActivity.REQUEST_CARE_SOMEONE) {
            // Only a non-zero id from the child screen closes this one. A cancel there, which
            // returns 0, leaves this screen open so the user can choose again.
            if (newCareGiverLocalId != 0) {
                setResultAndFinish(newCareGiverLocalId);
            }
        }
    }


    /* ********************************** */
    /* CALLBACK                           */
    /* ********************************** */


    @Subscribe
    public void onResourcePickerEvent(ResourcePickerEvent event) {
        final Resource result = event.mResult;
        // Only processed picker results of contact type start a task. Other events and empty
        // results are ignored.
        if (event.mProcessed && result != null && result.getType() == Resource.Type.CONTACT) {
            final Beloveds.ContactCareParameters newParameters = new Beloveds.ContactCareParameters((ResourceContact) result);
            mCareTask = new CareTask(this);
            startCareTask(newParameters);
        }
    }


    @Override
    public void onCreateBelovedAsked(Contact contact) {
        final String contactForPersonId = contact.getContactForPersonId();
        // The contact is the user's own when its target person id matches the session person id.
        if (contactForPersonId.equals(SessionController.getInstance().getPersonId())) {
            // Clic on self
            final boolean noAccountEmail = TextUtils.isEmpty(AccountServiceHelper.getPrimaryEmail(InviteBelovedActivity.this));
            final boolean noDisplayName = TextUtils.isEmpty(contact.getCalledBy());

            // Self-care needs both an account email and a display name. If either is empty,
            // InviteCareSomeoneActivity is opened in self-care mode to collect them, and its
            // result comes back through onActivityResult.
            if (noAccountEmail || noDisplayName) {
                // Ask informations if missing
                startActivityForResult(InviteCareSomeoneActivity.createOpenInviteCareSomeoneIntent(InviteBelovedActivity.this, true), InviteCareSomeoneActivity.REQUEST_CARE_SOMEONE);
            } else {
                final Beloveds.SelfCareParameters selfCareParameters = new Beloveds.SelfCareParameters();
                mCareTask = new CareTask(this);
                startCareTask(selfCareParameters);
            }
        } else {
            // Clic on an other
            final Beloveds.HelperCareParameters helperCareParameters = new Beloveds.HelperCareParameters(contactForPersonId);
            mCareTask = new CareTask(this);
            startCareTask(helperCareParameters);
        }
    }


    @Override
    public void onInviteSomeoneBelovedAsked() {
        startActivityForResult(InviteCareSomeoneActivity.createOpenInviteCareSomeoneIntent(this, false), InviteCareSomeoneActivity.REQUEST_CARE_SOMEONE);
    }


    @Override
    public void onInviteBelovedContactAsked(String initialValue) {
        // Opens the contact picker by name, prefilled with initialValue. The chosen contact comes
        // back later through onResourcePickerEvent.
        onModuleActionAsked(ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.CONTACT, ResourcePicker.PickerType.CONTACT_BY_NAME).withTarget(initialValue)).forEveryone().build());
    }
}
