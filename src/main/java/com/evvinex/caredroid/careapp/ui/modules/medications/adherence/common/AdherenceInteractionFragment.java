/*
 * Hosts the shared adherence list screen logic for subclasses that supply the day being shown and
 * the ListView. On creation it builds an AdherenceInteraction for getDate() and takes its parent
 * fragment as the module callback. Once the view exists, it wires an AdherenceBucketsAdapter to
 * the list. Row actions from the adapter are forwarded to the interaction. Completion events from
 * the event bus are matched against the interaction's operation ids and routed to overridable
 * no-op hooks. The edit dialog and adapter hold this fragment as listener only until
 * onDestroyView.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.DeleteContentEvent;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceBucketMedicationsAdapter;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceBucketsAdapter;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceEditDetailsDialogFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.joda.time.DateTime;

public abstract class AdherenceInteractionFragment extends BaseFragment
        implements AdherenceBucketMedicationsAdapter.Listener, AdherenceEditDetailsDialogFragment.AdherenceEditListener {

    public static final String TAG = AdherenceInteractionFragment.class.getCanonicalName();
    public static final String TAG_EDIT_DIALOG = Authorities.createKeyConst(TAG, "editDialog");

    public AdherenceBucketsAdapter           mAdherenceBucketsAdapter;
    public ModuleCallback                    mModuleCallback = ModuleCallback.Fallback.INSTANCE;
    public AdherenceEditDetailsDialogFragment mEditDialogFragment;

    /**
     * Created in onCreate, so it is null before then; every handler here dereferences it without a
     * check.
     */
    public AdherenceInteraction mAdherenceInteraction;

    public AdherenceInteraction getAdherenceInteraction() {
        return mAdherenceInteraction;
    }

    public abstract DateTime getDate();

    public abstract ListView getListView();

    @Override
    public void onAsDirectedCheckedChanged(AdherenceBucketAction.AsDirectedChangedBucketAction action) {
        mAdherenceInteraction.asDirectedChanged(action);
    }

    @Override
    public void onAsDirectedDatapointCreated(String timestamp) {
        // The timestamp argument is not used; the interaction is notified the same way for every
        // created data point.
        mAdherenceInteraction.onAsDirectedDatapointCreated();
    }

    @Subscribe
    public void onContentDeleted(DeleteContentEvent deleteEvent) {
        // Bus events can arrive after the view is gone, so nothing runs unless ensureView()
        // reports true.
        if (!ensureView()) {
            return;
        }
        if (deleteEvent.mLoaderId == mAdherenceInteraction.getAdherenceDeleterId()) {
            onAdherenceDeleteComplete();
        }
    }

    public void onAdherenceDeleteComplete() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDate() is called here before any view exists, so subclasses must be able to answer it
        // from arguments or fields alone.
        mAdherenceInteraction = new AdherenceInteraction(getDate());
        // A missing parent fragment falls back to ModuleCallback.Fallback.INSTANCE through
        // setCallback, but a parent that does not implement ModuleCallback makes this cast throw
        // ClassCastException.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onDestroyView() {
        // Listeners are cleared so the dialog and adapter stop calling back into a fragment whose
        // views are being torn down.
        if (null != mEditDialogFragment) {
            mEditDialogFragment.setListener(null);
        }
        mAdherenceBucketsAdapter.setListener(null);
        super.onDestroyView();
    }

    @Override
    public void onScheduledCheckedChanged(AdherenceBucketAction.ScheduleChangedBucketAction action) {
        mAdherenceInteraction.scheduledChanged(action);
    }

    @Override
    public void onScheduledInfoClicked(AdherenceBucket bucket, AdherenceDataPoint dataPoint, Medication medication) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // An earlier edit dialog under the same tag is removed in the same transaction, so at most
        // one stays attached.
        Fragment prev = fm.findFragmentByTag(TAG_EDIT_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets Back pop the dialog and restore the
        // previous state.
        ft.addToBackStack(null);

        // The zone id of getDate() is passed so the dialog shows the bucket time in the same zone
        // as this screen.
        mEditDialogFragment = AdherenceEditDetailsDialogFragment.newInstance(bucket.mTimestamp, dataPoint, medication, getDate().getZone().getID());
        mEditDialogFragment.setListener(this);
        mEditDialogFragment.show(ft, TAG_EDIT_DIALOG);
    }

    @Override
    public void onScheduledTakeAllClicked(AdherenceBucketAction.ScheduleTakeAllBucketAction action) {
        mAdherenceInteraction.scheduledTakeAll(action);
        // Only take-all refreshes the adapter right away; the other row actions leave redrawing to
        // the completion hooks or subclasses.
        mAdherenceBucketsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onShowHideTakenButtonClicked(AdherenceBucket bucket, boolean show) {
    }

    @Override
    public void onSkipClicked(AdherenceBucketAction.SkipBucketAction action) {
        mAdherenceInteraction.skip(action);
    }

    @Subscribe
    public void onStoreDatapointsComplete(ContentOperationEvent event) {
        if (!ensureView()) {
            return;
        }
        // Check take all
        long loaderId = event.mLoaderId;
        // The ids are checked in this order, so if two operation ids were equal, the take-all hook
        // would win.
        if (loaderId == getAdherenceInteraction().getTakeAllOperationId()) {
            onAdherenceTakeAllComplete();
        } else if (loaderId == getAdherenceInteraction().getAdherenceUpdaterId()) {
            onAdherenceUpdateComplete();
        } else if (loaderId == getAdherenceInteraction().getAdherenceCreaterId()) {
            onAsDirectedDatapointCreated(getAdherenceInteraction().getAsDirectedTimestamp());
        }
    }

    public void onAdherenceUpdateComplete() {
    }

    public void onAdherenceTakeAllComplete() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdherenceBucketsAdapter = new AdherenceBucketsAdapter(getContext(), new ArrayList<>());
        mAdherenceBucketsAdapter.setListener(this);
        ListView listView = getListView();
        listView.setAdapter(mAdherenceBucketsAdapter);
    }

    public void setCallback(ModuleCallback callback) {
        mModuleCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onAdherenceDetailsChanged(String timestamp, AdherenceDataPoint dataPoint, boolean taken) {
    }
}
