/*
 * Sets up whom the signed-in user cares for. The task loads the user's own Person and marks their
 * contact as set up. It then either registers a cared-for person through Beloveds.care and the
 * server APIs, or, for self care when the user is already a beloved, puts the requested name on
 * their own contact. run returns the Person result, and onPostExecute hands it to a weakly held
 * Callback after loading that person into the current person view model. A null result, from being
 * offline, having no activity, getting no person id, or most failures, ends in onCareTaskFailed.
 */
package com.evvinex.caredroid.careapp.ui.common;

import androidx.lifecycle.PersistentViewModelProviderKt;
import android.app.Activity;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.BelovedsApi;
import com.evvinex.caredroid.careapp.service.api.InsuranceProvidersApi;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.ui.utils.Beloveds;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;

import java.lang.ref.WeakReference;

public final class CareForTask
        extends AuthenticatedAsyncTask<Activity, Beloveds.CareParameters, Void, Person> {


    /* Constants */
    public static final String TAG = CareForTask.class.getCanonicalName();

    /** **********************************************************************************************
     *
     * INTERFACE
     *
     *********************************************************************************************** */

    public interface Callback {
        /**
         * Receives the non-null person from run.
         */
        void onCareTaskDone(Person person);

        /**
         * Called when run returned null.
         */
        void onCareTaskFailed();
    }


    /* Fields */
    public WeakReference<Callback> mCallbackRef;
    /**
     * Holds the id returned by Beloveds.care; it is 0 when care produced no person or when the
     * self-care branch was taken.
     */
    public long mPersonLocalId;


    /** **********************************************************************************************
     *
     * CONSTRUCTOR
     *
     *********************************************************************************************** */

    public CareForTask(final Activity activity, final EnhancedAsyncTask.Tracker tracker, final Callback callback) {
        super(activity, tracker);
        mCallbackRef = new WeakReference<Callback>(callback);
    }

    /** **********************************************************************************************
     *
     * LIFECYCLE
     *
     *********************************************************************************************** */

    @Override
    public void onPostExecute(Person person) {
        final Callback callback = mCallbackRef.get();
        if (callback != null) {
            if (person != null) {
                // Runs before the callback, using the returned person's local id.
                PersistentViewModelProviderKt.obtainCurrentPersonViewModel().loadPersonData(person.getLocalId());
                callback.onCareTaskDone(person);
            }
            else {
                callback.onCareTaskFailed();
            }
        }
    }


    /** **********************************************************************************************
     *
     * RUN
     *
     *********************************************************************************************** */

    @Override
    public Person run(Beloveds.CareParameters... params) {
        Person res = null;
        Content content = Content.get();
        // Only the first parameter is used, and an empty array throws here, outside the try.
        Beloveds.CareParameters careParams = params[0];

        // When offline or without an activity, nothing is attempted and null is returned.
        if (getActivity() != null && NetworkController.getInstance().isOnline()) {
            try {
                Person self = OrmLiteUtils.queryPersonById(SessionController.getInstance().getPersonId());
                self = SessionApi.joinPersonInfos(content, self);

                Contact contact = self.getContact();
                if (contact != null) contact.setIsAlreadySetup(true);

                // Care type 0 is self care, 2 is caring for someone else
                if (!self.isBeloved() || careParams.getType() != 0) {
                    // Beloveds.care returns the cared-for person's local id, and 0 leaves res
                    // null.
                    mPersonLocalId = Beloveds.care(getActivity(), content, self, params[0]);

                    if (mPersonLocalId != 0) {
                        res = OrmLiteUtils.queryPersonById(mPersonLocalId);
                        res = SessionApi.joinPersonInfos(content, res);
                        // The care type decides which server call records the relation, and other
                        // types make no extra call here.
                        switch (careParams.getType()) {
                            case 0:
                                BelovedsApi.selfcare(SessionController.getInstance().get(), res, true);
                                break;
                            case 2:
                                BelovedsApi.postSomeone(SessionController.getInstance().get(), res);
                                break;
                            default:
                                // Nothing to do.
                        }
                        // The person is reloaded by id after the server calls, and this fresh
                        // copy, not the joined one, is what is returned.
                        self = OrmLiteUtils.queryPersonById(mPersonLocalId);
                        SessionApi.fillContactDossierSettings(content, self);
                        res = self;
                        InsuranceProvidersApi insuranceProvidersApi = new InsuranceProvidersApi();
                        insuranceProvidersApi.get(getActivity(), SessionController.getInstance().get(), new SyncParameters(),  self);
                    }
                }
                else {
                    mPersonLocalId = 0;
                    SessionApi.fillContactDossierSettings(content, self);
                    // Already caring for self: the name asked for goes on the contact, which the caller stores
                    final String name = ((Beloveds.SelfCareParameters) careParams).mName;
                    // mName is read from the parameters cast to SelfCareParameters, so type 0
                    // parameters reaching this branch must be of that class; an empty name leaves
                    // the contact unchanged.
                    if (self.getContact() != null && !TextUtils.isEmpty(name)) {
                        self.getContact().setCalledBy(name);
                        self.getContact().setBestName(name);
                    }
                    res = self;
                }
            }
            catch (final Exception e) {
                CareDroidBugReport.report("Care task failed", e);
                // Errors clear the result for every type but self care. For type 0, a result that
                // is already set is kept when it is a beloved: for example, if the insurance
                // provider fetch fails after res was reloaded and that person is a beloved, that
                // person is still returned.
                if (careParams.getType() != 0 || (res != null && !res.isBeloved())) {
                    res = null;
                }
            }
        }
        return res;
    }


}
