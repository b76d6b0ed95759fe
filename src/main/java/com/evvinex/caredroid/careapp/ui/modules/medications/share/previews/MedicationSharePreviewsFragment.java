/*
 * Shows a grid of printable medication previews for one person and opens the one that is tapped.
 * onActivityCreated either starts the person loader or reuses mSelectedPerson. onLoadFinished
 * restores the person, then loadPreviews builds four previews and starts PreviewsCheckTask, which
 * fills MedicationSharePreviewsAdapter. mPreviews is shared with the running task, so loadPreviews
 * does nothing while a check is in flight. Toolbar back taps, preview taps and child requests all
 * go up through mCallback, which falls back to a default instance when there is no parent
 * callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share.previews;

import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.share.Preview;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.evvinex.caredroid.support.v7.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

@ModuleFragment(
        action = "edit",
        name = "medications_share_previews"
)
public class MedicationSharePreviewsFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<LoaderResult>, ModuleCallback
{
    //---------------------------------------------------------------------------------------------
    // Constant
    //---------------------------------------------------------------------------------------------

    public static final String TAG = MedicationSharePreviewsFragment.class.getSimpleName();

    /**
     * Built from TAG and a fixed key, so the same id serves the init, restart and destroy calls
     * below.
     */
    private static final int SELECTED_PERSON_LOADER_ID = Authorities.generateLoaderId(TAG, "selectedPersonLoaderId");

    //---------------------------------------------------------------------------------------------
    // Variable
    //---------------------------------------------------------------------------------------------

    private Person                           mSelectedPerson;
    /**
     * Kept so loadPreviews can ask mTracker whether the last started check is still running.
     */
    private MedicationSharePreviewsFragment$PreviewsCheckTask mPreviewCheckTask;
    /**
     * Each check task is created with this tracker, so onDestroy can cancel them together.
     */
    private EnhancedAsyncTask.Tracker        mTracker = new EnhancedAsyncTask.Tracker();
    private final List<Preview>              mPreviews = new ArrayList<Preview>();
    /**
     * Never null: setCallback replaces null with the fallback instance.
     */
    ModuleCallback                           mCallback = ModuleCallback.Fallback.INSTANCE;

    //---------------------------------------------------------------------------------------------
    // View
    //---------------------------------------------------------------------------------------------

    GridView                  mPreviewsView;
    SwipeRefreshLayoutExt     mSwipeRefreshLayout;
    Toolbar                   mToolbar;

    /**
     * Created anew in each onCreateView and used directly by PreviewsCheckTask.
     */
    MedicationSharePreviewsAdapter mMedicationSharePreviewsAdapter;

    //---------------------------------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------------------------------

    public MedicationSharePreviewsFragment()
    {
    }

    public static MedicationSharePreviewsFragment newInstance(final Uri fragmentUri)
    {
        // New instance
        final MedicationSharePreviewsFragment fragment = new MedicationSharePreviewsFragment();

        // Set parameters
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, fragmentUri);
        fragment.setArguments(args);

        return fragment;
    }

    //---------------------------------------------------------------------------------------------
    // Setter
    //---------------------------------------------------------------------------------------------

    public void setCallback(final ModuleCallback callback)
    {
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;  // prevents NPE
    }

    //---------------------------------------------------------------------------------------------
    // Override
    //---------------------------------------------------------------------------------------------

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The parent fragment is cast to ModuleCallback; with no parent, setCallback substitutes
        // the fallback instance.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels the check tasks registered with mTracker.
        mTracker.cancelAll();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        // Restarting the loader reloads the person, and onLoadFinished then calls loadPreviews, so
        // the previews are checked again and the cells are rebuilt at the new screen width.
        getLoaderManager().restartLoader(SELECTED_PERSON_LOADER_ID, null, this);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // A person that is already loaded, for example after the view is recreated, is not queried
        // again; only its previews are reloaded for the new view.
        if (mSelectedPerson == null)
        {
            getLoaderManager().initLoader(SELECTED_PERSON_LOADER_ID, null, this);
        }
        else
        {
            loadPreviews(mSelectedPerson);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Inflate layout
        final LayoutInflater layoutInflater = CareDroidTheme.from(getActivity());
        // Inflated with the themed inflater instead of the one passed in, and not attached to
        // container because the fragment manager attaches the returned view.
        final View bodyView = layoutInflater.inflate(R.layout.fragment_module_medication_share_previews, null, false);

        // Inject views
        mUnbinder = ButterKnife.bind(this, bodyView);

        // Setup toolbar
        mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // A navigation tap reports an edit-close-cancelled action for everyone to the
                // parent.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
            }
        });

        // Setup view
        mSwipeRefreshLayout.setSwipeRefreshLocked(true);
        // The adapter must exist before any check task starts, because the task's constructor
        // calls startUpdate on it; onActivityCreated, which starts loading, runs after this
        // method.
        mMedicationSharePreviewsAdapter = new MedicationSharePreviewsAdapter(getActivity());
        mPreviewsView.setAdapter(mMedicationSharePreviewsAdapter);

        return bodyView;
    }

    @Override
    public void onModuleActionAsked(final Uri uri)
    {
        // Child requests are forwarded unchanged to the parent callback.
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    public void onDestroyView()
    {
        // The loader is destroyed with the view, so a recreated view goes through
        // onActivityCreated again, which reuses mSelectedPerson if it was already loaded.
        super.onDestroyView();

        // Destroy loader
        getLoaderManager().destroyLoader(SELECTED_PERSON_LOADER_ID);

        // Reset view
        mUnbinder.unbind();
    }

    //---------------------------------------------------------------------------------------------
    // Loader
    //---------------------------------------------------------------------------------------------

    @Override
    public Loader onCreateLoader(final int id, final Bundle args)
    {
        Loader loader = null;

        // Any other id yields null; this fragment only creates the selected-person loader.
        if (id == SELECTED_PERSON_LOADER_ID)
        {
            // Loads the person for the person id taken from the fragment URI.
            loader = PersonAdapter.loadPersonContactExtInfos(getActivity(), ModuleUri.getPersonId(getUri()));
        }

        return loader;
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult result)
    {
        if (loader.getId() == SELECTED_PERSON_LOADER_ID)
        {
            final Cursor cursor = (Cursor) result.data;
            // A null or empty cursor leaves mSelectedPerson unset and starts no preview check.
            if (cursor != null && cursor.moveToFirst())
            {
                mSelectedPerson = PersonAdapter.restoreExt(cursor);
                loadPreviews(mSelectedPerson);
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<LoaderResult> loader)
    {
        // nothing to do
    }

    //---------------------------------------------------------------------------------------------
    // Actions
    //---------------------------------------------------------------------------------------------

    public void onPreviewClickAsked(final AdapterView<?> parent, final View body, final int position, final long id)
    {
        final Preview item = mMedicationSharePreviewsAdapter.getItem(position);

        // Only previews that exist and had no server error open; a tap on an error placeholder
        // does nothing.
        if (item != null && item.mAvailable && !item.m500Error)
        {
            // Opens the single preview screen for the preview's person, with the preview's own
            // action parameters.
            mCallback.onModuleActionAsked(
                    ModuleUri
                    .performActionEdit(item.toActionParameters())
                    .forPerson(item.mPerson.getLocalId())
                    .on("medications_share_preview")
                    .build());
        }
    }

    //---------------------------------------------------------------------------------------------
    // Utils
    //---------------------------------------------------------------------------------------------

    private void loadPreviews(final Person person)
    {
        // The check task iterates mPreviews in the background, so the list is rebuilt only when no
        // task is running; a call made during a check is ignored, not queued.
        if (!mTracker.isRunning(mPreviewCheckTask))
        {
            mPreviews.clear();

            // Each preview pairs the person with a string key and the title resource shown in its
            // cell; grid order follows this list, minus the previews the check drops.
            mPreviews.add(Preview.create(person, "print_schedule", R.string.module_medication_share_preview_schedule));
            mPreviews.add(Preview.create(person, "print_list", R.string.module_medication_share_preview_list));
            mPreviews.add(Preview.create(person, "print_list_detail", R.string.module_medication_share_preview_list_details));
            mPreviews.add(Preview.create(person, "print_wallet", R.string.module_medication_share_preview_wallet));

            mPreviewCheckTask = new MedicationSharePreviewsFragment$PreviewsCheckTask(MedicationSharePreviewsFragment.this, getBaseActivity(), mTracker, mPreviews);
            mPreviewCheckTask.executeParallel();
        }
    }
}
