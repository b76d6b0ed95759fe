/*
 * Shared base for the add-beloved screens. Subclasses build a CareParameters object, assign a
 * fresh CareTask to mCareTask and call startCareTask, which shows a blocking progress dialog and
 * runs the task if the device is online. The CareTask makes sure the session user's own Person,
 * Contact and Dossier records exist, hands them with the parameters to Beloveds.care, and then
 * either runs a full sync under a session lock or waits out a short minimum delay. Across a
 * configuration change the task is detached and passed to the next instance, which reattaches it
 * and either shows the dialog again or finishes at once. On completion an analytics feature is
 * recorded and the activity finishes with RESULT_OK, carrying the person's local id in
 * EXTRA_PERSON_LOCAL_ID.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.utils.Beloveds;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.task.DetachableTask;

public abstract class InviteBaseActivity extends BaseActivity {

    /**
     * DEBUG
     */
    public static final String TAG = InviteBaseActivity.class.getSimpleName();


    /* ********************************** */
    /* RESULT EXTRA
    /* ********************************** */


    public static final String EXTRA_PERSON_LOCAL_ID = Authorities.createExtraConst("newBelovedLocalId"); //$NON-NLS-1$


    /* ********************************** */
    /* LOCK                               */
    /* ********************************** */


    public static final Object sDialogLock = new Object();


    /* ********************************** */
    /* FIELDS                             */
    /* ********************************** */


    public CareTask mCareTask = null;
    /**
     * Non-null only while a dialog is showing. showProgress creates it and hideProgress dismisses
     * it and sets it back to null, both holding sDialogLock; that lock is static, so it is shared
     * by every instance of every subclass.
     */
    public ProgressDialog mProgressDialog = null;


    /* ********************************** */
    /* PROGRESS                           */
    /* ********************************** */


    private void showProgress(int resId) {
        final String message = getString(resId);

        synchronized (sDialogLock) {
            // Any previous dialog is replaced here without being dismissed first. Only the newest
            // one stays reachable through mProgressDialog.
            mProgressDialog = new ProgressDialog(InviteBaseActivity.this);
            mProgressDialog.setMessage(getString(resId));
            // Not cancelable, so the user cannot dismiss the dialog while the task is still
            // writing records or syncing.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    private void hideProgress() {
        synchronized (sDialogLock) {
            // The null check makes hideProgress harmless to call twice, for example from onSuccess
            // and then again from onDestroy.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }


    /* ********************************** */
    /* OVERRIDES                          */
    /* ********************************** */


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set theme
        CareDroidTheme.getInstance().reset();

        // The theme reset is placed before super.onCreate, so the reset theme is already in effect
        // when the base class builds the activity.
        super.onCreate(savedInstanceState);

        // Force small and normal screens into portrait if not active session.
        if ((SessionController.getInstance().isSessionActive() == false) && ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
            // The mask keeps only the size bits of screenLayout, so the test is true for
            // undefined, small and normal sizes. Large and xlarge screens can still rotate, and so
            // can every screen while a session is active.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Restore previous state
        mCareTask = (CareTask) getLastCustomNonConfigurationInstance();

        // Restore progress if needed
        if (mCareTask != null) {
            // The retained task was detached from the previous, destroyed instance in
            // onRetainCustomNonConfigurationInstance, so it has to be attached to this one before
            // it can call back.
            mCareTask.attach(this);

            if (mCareTask.isDone()) {
                // The task finished while no instance was attached, so its result is delivered
                // here, and that finishes this new instance straight away.
                onCareTaskDone(mCareTask.getParameters(), mCareTask.getPersonLocalId());
            } else {
                // The previous instance dismissed its dialog in onDestroy, so a task that is still
                // running needs a new dialog on this instance.
                showProgress(R.string.message_create_new_beloved);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog so that it is not left attached to the window of a destroyed
        // activity.
        hideProgress();

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        super.onRetainCustomNonConfigurationInstance();

        if (mCareTask != null) {
            // Detaching before the hand-off keeps the running task from calling back into this
            // instance after it is destroyed. The same object comes back from
            // getLastCustomNonConfigurationInstance in the next onCreate.
            mCareTask.detach();
        }

        return mCareTask;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSessionLoginStarted() {
        // Not used for this activity.
    }


    @Override
    public void onSessionLoginFailed(CareDroidException exception) {
        // Not used for this activity.
    }


    @Override
    public void onSessionLoginFinished() {
        // Not used for this activity.
    }


    @Override
    public void onSessionLogoutStarted() {
        // Not used for this activity.
    }


    @Override
    public void onSessionLogoutFailed(CareDroidException exception) {
        // Not used for this activity.
    }


    @Override
    public void onSessionLogoutFinished() {
        // Not used for this activity.
    }


    /* ********************************** */
    /* INTERNAL                          **/
    /* ********************************** */


    public void startCareTask(Beloveds.CareParameters newParameters) {
        if (NetworkController.getInstance().isOnline()) {
            showProgress(R.string.message_create_new_beloved);
            // Precondition: mCareTask must already hold a new, unexecuted CareTask. Every subclass
            // caller assigns one right before calling this method.
            mCareTask.executeSerial(newParameters);
        } else {
            // When offline, no dialog is shown and the task is never run, so mCareTask stays
            // assigned but idle.
            new CareDroidToast(this, getString(R.string.invite_beloved_error_network), CareDroidToast.Style.ALERT, 0).show();
        }
    }


    /**
     * This is reached with personLocalId 0 when the task reports failure, and it still finishes
     * with RESULT_OK.
     */
    public void onCareTaskDone(Beloveds.CareParameters parameters, long personLocalId) {
        trackCareTaskDone(parameters);
        setResultAndFinish(personLocalId);
    }


    public void trackCareTaskDone(Beloveds.CareParameters parameters) {
        // Maps each of the three known parameter types to its own analytics label. Any other type
        // records nothing, and the activity still finishes.
        switch(parameters.getType()) {
            case 1:
                Analytics.getInstance().trackFeature("Add beloved", "Contact");
                break;
            case 2:
                Analytics.getInstance().trackFeature("Add beloved", "Someone else");
                break;
            case 3:
                Analytics.getInstance().trackFeature("Add beloved", "Helper");
                break;
        }
    }


    public void setResultAndFinish(long personLocalId) {
        // Callers read the id back with getLongExtra(EXTRA_PERSON_LOCAL_ID, 0). A value of 0 means
        // nothing was created, whether from a back press or a failed task.
        final Intent intent = new Intent().putExtra(EXTRA_PERSON_LOCAL_ID, personLocalId);
        setResult(RESULT_OK, intent);

        finish();
    }


    /* ********************************** */
    /* OVERRIDES                          */
    /* ********************************** */


    @Override
    public int getLayoutId() {
        return R.layout.activity_module;
    }


    /* ********************************** */
    /* CARE TASK                          */
    /* ********************************** */


    public static final class CareTask extends DetachableTask<InviteBaseActivity, Beloveds.CareParameters, Void, Boolean> {


        /* ********************************** */
        /* FIELDS                             */
        /* ********************************** */


        public Beloveds.CareParameters mParameters = null;
        /**
         * Stays 0 unless Beloveds.care returned an id. onSuccess also passes 0 explicitly when the
         * task failed.
         */
        public long mPersonLocalId = 0;


        /* ********************************** */
        /* CONSTRUCTION                       */
        /* ********************************** */


        public CareTask(InviteBaseActivity activity) {
            super(activity);
        }


        /* ********************************** */
        /* ACCESSORS                          */
        /* ********************************** */


        public Beloveds.CareParameters getParameters() {
            return mParameters;
        }


        public long getPersonLocalId() {
            return mPersonLocalId;
        }


        /* ********************************** */
        /* BACKGROUND                         */
        /* ********************************** */


        @Override
        public Boolean doInBackground(Beloveds.CareParameters... parameters) {
            // The start time feeds the minimum-duration padding applied in the no-sync branch
            // below.
            final long startTime = System.currentTimeMillis();

            boolean careSuccess = true;
            // Becomes true only after lockSession succeeds, so the finally block releases only a
            // lock that this task took.
            boolean sessionLocked = false;
            try {
                mParameters = parameters[0];
                final Content content = Content.get();


                // The current session user's own Person row is looked up by session person id. If
                // it is missing, it is created along with its contact and dossier before the
                // beloved is added.
                Person person = content.getBaseDao(Person.class).queryBuilder().where().eq("id", SessionController.getInstance().getPersonId()).queryForFirst();
                Contact contact;
                Dossier dossier;
                if (person == null) {
                    person = Person.create(SessionController.getInstance().getPersonId());
                    content.getBaseDao(Person.class).create(person);

                    final String accountEmail = AccountServiceHelper.getPrimaryEmail(getActivity());

                    // The new contact is filled from the device contact that matches the primary
                    // account email when one is found. Otherwise it is a blank contact that keeps
                    // that email, or a fully blank contact when there is no account email.
                    if (!TextUtils.isEmpty(accountEmail)) {
                        final ResourceContact contactResource = ResourceContact.getContactFromEmail(getActivity(), accountEmail);
                        if (contactResource != null) {
                            contact = ResourceContact.map(contactResource);
                        } else {
                            contact = Contact.create(0);
                            contact.setEmailAddressHome(accountEmail);
                        }
                    } else {
                        contact = Contact.create(0);
                    }

                    contact.setPersonLocalId(person.getLocalId());
                    contact.setContactForPersonId(person.getId());
                    // The best name is copied from the called-by name, which may be empty for a
                    // blank contact.
                    contact.setBestName(contact.getCalledBy());
                    contact.setIsCareGiver(true);
                    contact.setIsAlreadySetup(true);
                    content.getBaseDao(Contact.class).create(contact);


                    dossier = Dossier.create(person.getLocalId());
                    content.getBaseDao(Dossier.class).create(dossier);
                } else {
                    contact = content.getBaseDao(Contact.class).queryBuilder().where().eq("person_local_id", person.getLocalId()).queryForFirst();
                    dossier = content.getBaseDao(Dossier.class).queryBuilder().where().eq("person_local_id", person.getLocalId()).queryForFirst();
                    // For an existing person the setup flag is changed only on the object in
                    // memory. It is not written back through the DAO here.
                    contact.setIsAlreadySetup(true);
                }

                person.setContact(contact);
                person.setDossier(dossier);
                person.setIsBeloved(true);

                // Beloveds.care receives the fully linked Person and returns the local id that is
                // later sent back to the caller.
                mPersonLocalId = Beloveds.care(getActivity(), content, person, mParameters);

                // Sync all : lock session, trigger sync
                if (SessionController.getInstance().isSessionActive() && SessionController.getInstance().lockSession(TAG)) {
                    // The sync runs only when a session is active and its lock could be taken. If
                    // the lock is not available, the code falls back to the minimum-delay branch
                    // instead of waiting.
                    sessionLocked = true;
                    final Context appContext = getActivity().getApplicationContext();

                    // Stop previous sync
                    if (SyncService.cancelSync(appContext)) {
                        // The one-second pause is applied only when cancelSync reports that a sync
                        // was stopped, giving it time to wind down before a new one starts.
                        PlatformUtils.sleepQuietly(1000L);
                    }

                    // Sync in foreground
                    final Session session = SessionController.getInstance().get();
                    final SyncParameters syncParameters = SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER_PREFETCH);
                    final SyncHelperMain helper = new SyncHelperMain(appContext, session, syncParameters, new SyncResult());
                    // The full sync runs on this background thread, so the task, and with it the
                    // progress dialog, lasts until the sync returns.
                    helper.start();
                } else {
                    // Keep the task running for a minimum time
                    long remainingDelay = 300L - (System.currentTimeMillis() - startTime);
                    if (remainingDelay > 0) {
                        PlatformUtils.sleepQuietly(remainingDelay);
                    }
                }
            } catch (Exception exception) {
                Log.e(TAG, "Fatal error. Could not create new beloved.", exception);
                CareDroidBugReport.report("Fatal error. Could not create new beloved.", exception);
                // Any exception, including one thrown by the sync, turns the result into false,
                // and onSuccess then reports local id 0.
                careSuccess = false;
            } finally {
                // Unlock runs only when this task took the lock.
                if (sessionLocked) {
                    SessionController.getInstance().unlockSession();
                }
            }

            return careSuccess;
        }


        @Override
        public void onCancelled(Boolean careSuccess) {
            // The dialog is hidden on cancellation, but onCareTaskDone is not called, so the
            // activity stays open.
            getActivity().hideProgress();

            super.onCancelled(careSuccess);
        }


        @Override
        public void onSuccess(Boolean careSuccess) {
            getActivity().hideProgress();

            // Whether it succeeds or fails, the task ends through onCareTaskDone, which finishes
            // the activity; only the id passed along differs.
            if (careSuccess) {
                getActivity().onCareTaskDone(mParameters, mPersonLocalId);
            } else {
                getActivity().onCareTaskDone(mParameters, 0);
            }
        }
    }
}
