/*
 * Shows one medication in a two-tab viewer (medication info and refill info) and sends every edit,
 * delete and close request up to the parent through a ModuleCallback. onCreate builds the
 * medication query before onViewCreated starts the loader. MedicationProcessor then resolves the
 * owner person and the author contacts. onLoadFinished stores them, may confirm the medication,
 * and refreshes the toolbar, the banner and each tab. To leave, exitAsked asks every tab whether
 * its content changed. If none did, it closes at once through closedAsked. Otherwise it runs a
 * save job under MEDICATION_DETAILS_UPDATER_ID, and onContentOperation finishes that job and then
 * closes. mExitAsked makes the fragment ignore load results while an exit is pending, and
 * mOpenEditor decides whether closing launches the editor or reports a cancelled close.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;

import butterknife.BindString;
import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.content.PersonQueryUtil;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseTabsFragment;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.BasePersonPostProcessor;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.HeaderTabInfo;
import com.evvinex.caredroid.careapp.ui.modules.common.TabsContainerFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationDeleteAction;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MedicationViewerFragment extends BaseTabsFragment
        implements LoaderManager.LoaderCallbacks<LoaderResult>, BaseMedicationViewerTab.MedicationViewerTabCallbacks,
                   ModuleCallback {

    // ------------------------------------------------------------------------
    // CONSTANTS
    // ------------------------------------------------------------------------
    public static final int POSITION_DETAILS = 0;
    /**
     * Tab ids double as pager positions; addTabs registers the two tabs under these ids and
     * selectTab takes them.
     */
    public static final int POSITION_REFILL_INFO = 1;
    /**
     * Returned by getRequestedTabTitle when the module URI has no selectTab parameter or an
     * unrecognised one.
     */
    public static final int POSITION_UNKNOWN = -1;
    // ------------------------------------------------------------------------
    // STATIC
    // ------------------------------------------------------------------------
    public static final String TAG = MedicationViewerFragment.class.getCanonicalName();
    /**
     * Tag of the tabs container fragment, made from this fragment's own tag so it is specific to
     * this viewer.
     */
    public static final String TABS_FRAGMENT_TAG = TAG + ":" + TabsContainerFragment.TAG;

    // ------------------------------------------------------------------------
    // LOADER UID
    // ------------------------------------------------------------------------

    public static final int MEDICATION_DETAILS_LOADER_ID = Authorities.createLoaderId(TAG, "medications.details.loader.id");
    /**
     * Used for two things: as the job id passed to Content.edit().perform, and to pick out the
     * matching ContentOperationEvent in onContentOperation.
     */
    public static final int MEDICATION_DETAILS_UPDATER_ID = Authorities.createLoaderId(TAG, "medications.details.updater.id");

    // ------------------------------------------------------------------------
    // NESTED
    // ------------------------------------------------------------------------

    public interface Parameters {

        /**
         * Module URI parameter naming the tab to open first; getRequestedTabTitle maps its two
         * values below to tab ids.
         */
        String VIEW = "selectTab";
        String VIEW_MED_INFO = "tab_med_info";
        String VIEW_REFILL_INFO = "tab_refill_info";
        String JUST_ADDED = "just_added";
    }

    /**
     * Runs after the loader's query and works on the first loaded medication. It looks up the
     * owning person and the contacts that created and last edited it, and returns them as a Result
     * that onLoadFinished reads from LoaderResult.mPostProcessResult.
     */
    public static class MedicationProcessor implements LoaderResult.PostLoaderProcessor<List<Medication>> {

        /**
         * Each field stays null when the list is empty, when the matching author id is empty, or
         * when no row is found.
         */
        public static class Result {

            public Contact mCreatedByAuthor;
            public Contact mEditedByAuthor;
            public Person mPerson;
        }

        @Override
        public Object postQueryProcessor(LoaderResult result) {
            final Content content = Content.get();
            // mRaw holds the rows matched by buildMedicationDetailsQuery; that query filters on
            // _id, so at most the first row is used.
            final List<Medication> queryResult = (List<Medication>) result.mRaw;
            final Result processorResult = new Result();

            // A SQLException is reported and swallowed. Whatever fields were filled before the
            // failure are kept, and a non-null Result is still returned.
            try {
                // Check the input (if we have at least one medication object, the list could be empty)
                if (queryResult != null && !queryResult.isEmpty()) {

                    final Medication medication = queryResult.get(0);
                    final String authorId = medication.getAuthorId();
                    final String updatedAuthorId = medication.getUpdatedAuthorId();

                    // Get the Person who own this medication
                    processorResult.mPerson = PersonQueryUtil.getPerson(medication.getPersonLocalId());
                    BasePersonPostProcessor.populatePersonDependencies(processorResult.mPerson);

                    // Get the created author contact if we have to
                    if (!TextUtils.isEmpty(authorId)) {
                        // An author id matches either a contact's own id or the contact created
                        // for a person with that id. queryForFirst returns the first match or
                        // null.
                        processorResult.mCreatedByAuthor = content.getBaseDao(Contact.class).queryBuilder()
                                .where()
                                .eq("id", authorId)
                                .or().eq("contact_for_person_id", authorId)
                                .queryForFirst();
                    }

                    // Get the updated author contact if we have to
                    if (!TextUtils.isEmpty(updatedAuthorId)) {
                        // Same lookup as for the creator, done on the id of the last editor.
                        processorResult.mEditedByAuthor = content.getBaseDao(Contact.class).queryBuilder()
                                .where()
                                .eq("id", updatedAuthorId)
                                .or().eq("contact_for_person_id", updatedAuthorId)
                                .queryForFirst();
                    }
                }
            } catch (SQLException e) {
                // Not rethrown, so the loader still delivers the medication, only without the
                // missing author data.
                CareDroidBugReport.report("Failed to retrieve author contact for medication", e);
            }
            return processorResult;
        }
    }

    // ------------------------------------------------------------------------
    // STATIC METHODS
    // ------------------------------------------------------------------------

    public static PreparedQuery<Medication> buildMedicationDetailsQuery(Content content, Uri moduleUri) {
        // Builds the query for one medication: the entity id from the module URI, restricted to
        // rows not soft-deleted.
        PreparedQuery<Medication> query = null;

        try {
            MedicationDao medicationDao = (MedicationDao) content.getBaseDao(Medication.class);
            QueryBuilder<Medication, Long> qb = medicationDao.queryBuilder();

            // A deleted medication therefore loads as an empty list, which onLoadFinished treats
            // as invalid and closes the viewer.
            Where<Medication, Long> where = qb.where();
            where.eq("_id", ModuleUri.getEntityId(moduleUri))
                 .and().eq("is_deleted", false);

            query = qb.prepare();
        } catch (SQLException e) {
            // Wrapped so that onCreate fails loudly instead of keeping a null query that the
            // loader would then use.
            throw new RuntimeException(e);
        }
        return query;
    }

    /**
     * setupInstance configures the fragment with moduleUri; later code reads that URI through
     * getUri() to build the query, the delete action and every result URI.
     */
    public static MedicationViewerFragment newInstance(Uri moduleUri) {
        MedicationViewerFragment instance = new MedicationViewerFragment();
        setupInstance(instance, moduleUri);
        return instance;
    }

    // ------------------------------------------------------------------------
    // MEMBERS
    // ------------------------------------------------------------------------

    // Presented entity
    public PreparedQuery<Medication> mMedicationQuery;
    /**
     * Set by refreshView on each valid load; it is null until the first load finishes.
     */
    public Medication mMedication;
    /**
     * The person who owns the medication, taken from the post-processor. onSyncMedicationsChanged
     * compares it with the person in each sync event.
     */
    public Person mPerson;

    // State
    public boolean mOpenEditor;
    /**
     * Set by exitAsked and cleared by closedAsked. While it is true, onLoadFinished drops results
     * so a reload cannot overwrite what the tabs are saving.
     */
    public boolean mExitAsked;
    /**
     * Reset to false before the save job starts and set inside the job from the tabs'
     * resolveContent; onContentOperation reads it once the job ends.
     */
    public boolean mChanged;

    /**
     * Never null: setCallback swaps in the fallback when the parent fragment supplies none.
     */
    @SuppressWarnings("NullableProblems")
    @NonNull
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    // Strings we need for logic
    @SuppressWarnings("NullableProblems")
    @NonNull
    @BindString(R.string.module_medication_tab_title_med_info)
    public String mTabDetailsTitle;

    /**
     * Tab titles are filled from string resources by the generated view binding.
     */
    @SuppressWarnings("NullableProblems")
    @NonNull
    @BindString(R.string.module_medication_tab_title_refill_info)
    public String mTabRefillInfoTitle;

    // Colors
    public int mColorReport;
    /**
     * mColorReport colours the inactive banner and mColorPurple the status-label banner; both are
     * read once in onCreate.
     */
    public int mColorPurple;

    // Views we need to update UI
    @Nullable
    @BindView(R.id.module_medication_viewer_toolbar)
    public Toolbar mToolbar;

    /**
     * When present, it is expected to hold a single TextView child, which updateBottomBanner casts
     * and fills.
     */
    @Nullable
    @BindView(R.id.module_medication_viewer_bottom_banner)
    public FrameLayout mBottomBanner;

    /**
     * Looked up after the toolbar menu is inflated; refreshView shows or hides it on every load.
     */
    @Nullable
    public MenuItem mMenuDeleteBton;

    public View mContent;
    /**
     * Set when a load confirmed the medication; closing without editing then attaches a
     * showNotification result for the person.
     */
    public boolean mMedicationConfirmed;

    // ------------------------------------------------------------------------
    // VIEW OVVERRIDE
    // ------------------------------------------------------------------------

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_medication_viewer;
    }

    @Override
    public int getContainerLayoutId() {
        // The view inside this layout that holds the tabs container fragment, which is found again
        // through getContainerTag.
        return R.id.module_medication_viewer_tabs_root;
    }

    @Override
    public String getContainerTag() {
        return TABS_FRAGMENT_TAG;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    @CallSuper
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started only once the view exists, because results update the toolbar and the tabs; the
        // query it uses was built in onCreate.
        getLoaderManager().initLoader(MEDICATION_DETAILS_LOADER_ID, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mToolbar is used right after super returns, so the views must already be bound at this
        // point.
        mContent = super.onCreateView(inflater, container, savedInstanceState);

        // Configure the toolbar
        mToolbar.inflateMenu(R.menu.toolbar_viewer);
        mMenuDeleteBton = mToolbar.getMenu().findItem(R.id.menu_delete);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toolbar navigation takes the same exit path as the back button, so unsaved tab
                // edits are saved here too.
                exitAsked();
            }
        });

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only edit and delete are consumed; any other item returns false and is left to
                // other handlers.
                switch (menuItem.getItemId()) {
                    case R.id.menu_edit:
                        editAsked();
                        return true;
                    case R.id.menu_delete:
                        onDeleteItemAsked();
                        return true;
                    default:
                        return false;
                }
            }
        });
        return mContent;
    }

    /**
     * The loader is destroyed before super tears the view down, so results no longer reach views
     * that are gone.
     */
    @Override
    public void onDestroyView() {

        // Destroy loaders
        getLoaderManager().destroyLoader(MEDICATION_DETAILS_LOADER_ID);

        super.onDestroyView();
    }

    // ------------------------------------------------------------------------
    // FRAGMENT OVVERRIDE
    // ------------------------------------------------------------------------

    @Override
    @CallSuper
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the callback and the query must exist before onViewCreated starts the
        // loader. A parent that is not a ModuleCallback fails the cast, while a null parent falls
        // back to the default callback.
        super.onCreate(savedInstanceState);

        // Check if our parent implements callback
        setCallback((ModuleCallback) getParentFragment());

        // Build the query to get the medication details
        mMedicationQuery = buildMedicationDetailsQuery(content(), getUri());
        mColorReport = CareDroidTheme.getInstance().getColorReport();
        mColorPurple = getResources().getColor(R.color.purple_dark_500);
    }

    @Override
    public void onModuleActionAsked(Uri moduleUri) {
        // Actions raised by the tabs go straight to the parent callback.
        mCallback.onModuleActionAsked(moduleUri);
    }

    @Override
    public void onPageChanged(int position, int positionOffset, int selectTabId) {
        // Records an analytics view each time the pager lands on a medication tab.
        BaseFragment tab = getCurrentTabFragment();
        if (tab instanceof BaseMedicationViewerTab) {
            trackTabView((BaseMedicationViewerTab) tab);
        }
    }

    @Override
    @CallSuper
    public boolean onBackButtonPressed() {
        // Always consumed; exitAsked decides whether to save first or close at once.
        exitAsked();
        return true;
    }

    @Override
    public void onConfirmationDialogOK() {
        // Called after the user accepts the dialog shown by onDeleteItemAsked; the delete job
        // reports its outcome through mCallback.
        super.onConfirmationDialogOK();

        // Start the delete job
        new MedicationDeleteAction(getBaseActivity(), getUri(), mCallback).start(Medication.class);
    }

    // ------------------------------------------------------------------------
    // LOADER CALLBACK
    // ------------------------------------------------------------------------

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Any id other than the details loader gets null.
        Loader loader = null;

        if (id == MEDICATION_DETAILS_LOADER_ID) {
            loader = Content.get().getBaseDao(Medication.class)
                    .getSessionListLoader(getActivity(), mMedicationQuery, true, new MedicationProcessor());
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {
        // Results for other loader ids are ignored.
        if (loader.getId() == MEDICATION_DETAILS_LOADER_ID) {
            // During a pending exit, fresh data would reset tab content that is being saved, so
            // the result is dropped.
            if (!mExitAsked) {

                // Validate the loaded result
                boolean validated = false;
                if (result != null && result.mRaw != null) {
                    @SuppressWarnings("unchecked")
                    List<Medication> medications = (List<Medication>) result.mRaw;
                    if (!medications.isEmpty()) {

                        validated = true;

                        // Get the loaded medication
                        Medication medication = medications.get(0);

                        // Get the post process result
                        MedicationProcessor.Result postResult = (MedicationProcessor.Result) result.mPostProcessResult;
                        // Without a post-process result, the author fields stay as loaded and the
                        // previous mPerson is kept.
                        if (postResult != null) {

                            // Fill medication transient information
                            medication.mCreatedByAuthor = postResult.mCreatedByAuthor;
                            medication.mEditedByAuthor = postResult.mEditedByAuthor;

                            // Track the medication and the person as current
                            mPerson = postResult.mPerson;
                        }

                        // Confirm the medication
                        if (MedicationUtils.needConfirmMedication(medication)) {
                            // The flag is never cleared, so one confirmation during this viewer's
                            // life still leads to the notification when it closes.
                            mMedicationConfirmed = true;
                            MedicationUtils.tapConfirmMedication(medication);
                        }

                        // Update the view
                        refreshView(medication);
                        // Runs after refreshView has stored the medication, so tabs that call
                        // getMedication() see the new row.
                        propagateRefreshView();
                    }
                }
                // A null or empty result, for example a medication deleted or soft-deleted
                // elsewhere, asks the parent to close this module.
                if (!validated) {
                    mCallback.onModuleActionAsked(ModuleUtils.makeDefaultCloseUri(getUri()));
                }
            }
        }
    }

    /**
     * Nothing is kept from the loader result, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
        // Do nothing
    }

    // ------------------------------------------------------------------------
    // TABS
    // ------------------------------------------------------------------------

    @Override
    @CallSuper
    public void onTabsContainerViewCreated() {
        // The ids given here are the POSITION constants that selectTab and getRequestedTabTitle
        // use.
        addTabs(
                HeaderTabInfo.builder(MedicationViewerTabMedInfo.class, mTabDetailsTitle)
                        .id(POSITION_DETAILS)
                        .build(),
                HeaderTabInfo.builder(MedicationViewerTabRefillInfo.class, mTabRefillInfoTitle)
                        .id(POSITION_REFILL_INFO)
                        .build()
        );

        // Read before selectTab so we can tell whether the selection actually moves to another
        // tab.
        final int oldTabId = getCurrentTabId();
        final int newTabId = getRequestedTabTitle();

        // Select the requested tabs
        selectTab(newTabId);

        // And finaly track the current tab
        if (newTabId == POSITION_UNKNOWN || oldTabId == newTabId) {
            // Page changes are tracked in onPageChanged. When no tab was requested, or the
            // requested tab is already current, this tracks the current tab directly.
            trackTabView((BaseMedicationViewerTab) getCurrentTabFragment());
        }
    }

    // ------------------------------------------------------------------------
    // MedicationViewerTabCallbacks
    // ------------------------------------------------------------------------

    @NonNull
    @Override
    public Medication getMedication() {
        // Returns the row stored by the last refreshView.
        return mMedication;
    }

    @NonNull
    @Override
    public Person getPerson() {
        return mPerson;
    }

    @Override
    public void editAsked() {
        // Set before exiting so that closedAsked launches the editor instead of closing. If a save
        // is needed first, the editor opens once that save completes.
        mOpenEditor = true;
        exitAsked();
    }

    // ------------------------------------------------------------------------
    // EVENT
    // ------------------------------------------------------------------------

    @SuppressWarnings("unused")
    @Subscribe
    public void onSyncMedicationsChanged(final MedicationsSyncEvent event) {
        Log.d(TAG, "onSyncMedicationsChanged(): event: " + event);

        // Procced only if the event is on the top
        // And the medication's person is the same one than the posted event
        if (ensureView() && event.mProgress == 100) {
            // Only sync events for the person who owns this medication matter; others are ignored.
            if (mPerson != null && event.mLocalId == mPerson.getLocalId()) {

                // If the sync finished, restart the loader, only if we are in "view" state (container is not NULL)
                if (CareDroidException.isSuccess(event.mResult)) {
                    // Only a successful, fully finished sync reloads the medication.
                    getLoaderManager().restartLoader(MEDICATION_DETAILS_LOADER_ID, null, this);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onContentOperation(final ContentOperationEvent event) {
        // Only the save job started by exitAsked is handled. Whatever its outcome, the progress
        // dialog is hidden and closedAsked runs.
        if (event != null) {

            // Check if the event notifies the update operation
            if (event.mLoaderId == MEDICATION_DETAILS_UPDATER_ID) {

                // Hide the progress dialog
                hideProgressDialog();

                // If the operation is a success and something changed
                if (event.isSuccess() && mChanged) {

                    // Show the UI
                    CareDroidToast.showText(getActivity(), R.string.module_medication_edit_reminder_applied, CareDroidToast.Style.ALERT);

                    // Trigger a sync
                    Content.get().getSyncableDao(Medication.class, true).notifyContentChanges();
                    // The syncable DAO is told about the change before the sync starts.
                    sync();
                } else {
                    CareDroidBugReport.report("Failed to persist reminders changes in the DB", event.mResult);
                }

                // Really close this dialog
                closedAsked();
            }
        }
    }

    // ------------------------------------------------------------------------
    // USER INTERFACE
    // ------------------------------------------------------------------------

    private void onDeleteItemAsked() {
        // Does nothing before the first load. When the medication has an empty name, the dialog
        // title falls back to the module title.
        if (mMedication != null) {
            final String title = (TextUtils.isEmpty(mMedication.getName()) ?
                    getString(R.string.module_title_medications) :
                    mMedication.getName());
            final String message = getString(R.string.delete_confirmation_dialog_medication);
            // Accepting this dialog leads to onConfirmationDialogOK, which starts the delete.
            showConfirmationDialog(title, message);
        }
    }

    /**
     * Maps the selectTab URI parameter to a tab id, despite the method's name. For example
     * "tab_refill_info" gives 1, and a missing or other value gives -1.
     */
    private int getRequestedTabTitle() {
        int resultId = POSITION_UNKNOWN;
        final String parameter = ModuleUri.getParameter(getUri(), Parameters.VIEW);
        if (!TextUtils.isEmpty(parameter)) {

            switch (parameter) {
                case Parameters.VIEW_MED_INFO:
                    resultId = POSITION_DETAILS;
                    break;
                case Parameters.VIEW_REFILL_INFO:
                    resultId = POSITION_REFILL_INFO;
                    break;
            }
        }
        return resultId;
    }

    /**
     * Returns true when a save is pending, whether started now or already running; otherwise it
     * returns closedAsked's result, which is always false.
     */
    private boolean exitAsked() {
        boolean nowClosed;

        // Change state
        mExitAsked = true;

        // If we have not detected any changes in dialog, really close it
        if (!propagateContentHasChanged()) {
            nowClosed = closedAsked();
        } else {

            // Also reached when a save with this id is already running. No second job starts, and
            // the running job's completion event will close the viewer.
            nowClosed = true;

            // If it's not already performing, do the update
            if (!Content.get().edit().isPerforming(MEDICATION_DETAILS_UPDATER_ID)) {

                // Show progress
                showProgressDialog(false, R.string.saving);

                // Say nothing changed, ask everyone to apply changes
                mChanged = false;
                // The job asks every tab to resolve its content; mChanged records whether any tab
                // actually changed something.
                Content.get().edit().perform(MEDICATION_DETAILS_UPDATER_ID, new RunnableExt() {
                    @Override
                    public void run() throws Exception {
                        mChanged = propagateResolveContent();
                    }
                }, null);
            }
        }
        return nowClosed;
    }

    /**
     * Ends an exit in one of two ways. It either launches the editor for this medication, carrying
     * the tabs' edit arguments, or reports a cancelled close to everyone. In both cases it clears
     * mExitAsked.
     */
    private boolean closedAsked() {

        // If we have to open the editor
        if (mOpenEditor) {

            // This variable was true, switch it off
            mOpenEditor = false;

            // Tabs reload their content before their edit arguments are collected and the editor
            // opens.
            propagateReloadContent();
            final ModuleUri builder = ModuleUri.performActionEdit();

            // Add parameters if we have specified some (from tabs)
            for (BaseMedicationViewerTab.EditArgument argument : getParceableEditArguments()) {
                // Each tab that set an edit argument adds it to the editor URI as a parcelable
                // under its own bundle key.
                builder.withParcelableArgument(argument.mBundleKey, argument.mBundleValue);
            }

            // Launch the editor
            mCallback.onModuleActionAsked(builder
                    .forPerson(getUri())
                    .on("medications")
                    .withId(getUri())
                    .build());
        } else {

            // A cancelled close goes to everyone. If this viewer confirmed the medication, a
            // showNotification result for the person is attached.
            ModuleUri builder = ModuleUri.performActionEditCloseCancelled();
            if (mMedicationConfirmed) {
                builder.withModuleResultUri(ModuleUri.performResult("showNotification").forPerson(getUri()).build());
            }
            mCallback.onModuleActionAsked(builder
                    .forEveryone().build());
        }

        // No more asked
        mExitAsked = false;
        // Clearing the flag lets later loads refresh the view again.
        return false;
    }

    /**
     * Stores the loaded medication and updates the tabs, the toolbar title and subtitle, the
     * delete item and the bottom banner.
     */
    private void refreshView(@NonNull final Medication medication) {

        // Assign to restore variable
        mMedication = medication;

        // If the medication is not active, just open the first view
        // to lock the editor
        if (mMedication.isActive()) {
            showTabs(true);
            setSwipeLocked(false);
        } else {
            // For an inactive medication the tab strip is hidden, swiping is locked and the
            // details tab is forced.
            showTabs(false);
            setSwipeLocked(true);
            selectTab(POSITION_DETAILS);
        }

        // Update the title
        final String title = (!TextUtils.isEmpty(medication.getDosage()) ?
                getString(R.string.module_medication_viewer_header_content_name_and_dosage,
                        medication.getName(), medication.getDosage()) :
                medication.getName());
        // With a dosage, the title uses a format string that combines name and dosage; without
        // one, it is just the name.
        mToolbar.setTitle(title);

        // Try to update the brand name
        if (!TextUtils.isEmpty(medication.mBrandName)) {
            final String brandName = getString(R.string.module_medication_viewer_header_content_generic_for, medication.mBrandName);
            mToolbar.setSubtitle(brandName);
        } else {
            // Cleared explicitly so a reload without a brand name does not keep the previous
            // subtitle.
            mToolbar.setSubtitle(null);
        }

        // True unless the medication is both active and locked by the pharmacy. For example,
        // active and locked hides delete, while inactive and locked shows it.
        final boolean canEdit = (!medication.isLockedByPharmacy() || !medication.isActive());
        mMenuDeleteBton.setVisible(canEdit);

        // Set up the banners if we need
        updateBottomBanner(medication);
    }

    private void updateBottomBanner(@NonNull Medication medication) {

        // Only when the banner exists and has exactly one child, which is cast to TextView.
        if (mBottomBanner != null && mBottomBanner.getChildCount() == 1) {

            final TextView bottomBannerText = (TextView) mBottomBanner.getChildAt(0);
            final String text;
            final int color;

            // Priority: the inactive message first, then the medication's status label, and
            // otherwise no banner.
            if (!medication.isActive()) {
                text = getString(R.string.module_medication_viewer_header_inactive_medication);
                color = mColorReport;
            } else if (!TextUtils.isEmpty(medication.mStatusLabel)) {
                text = medication.mStatusLabel;
                color = mColorPurple;
            } else {
                text = null;
                color = Color.TRANSPARENT;
            }

            if (!TextUtils.isEmpty(text)) {
                bottomBannerText.setText(text);
                bottomBannerText.setBackgroundColor(color);
                mBottomBanner.setVisibility(View.VISIBLE);
            } else {
                // With no text, the banner is removed from the layout rather than shown empty.
                mBottomBanner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each helper below visits only tabs whose views exist, and only when this fragment's own view
     * exists.
     */
    private void propagateReloadContent() {
        if (ensureView()) {
            BaseFragment fragment;
            for (@SuppressWarnings("NullableProblems") Integer id : getTabIds()) {
                fragment = getTabFragment(id);
                if (fragment instanceof BaseMedicationViewerTab && fragment.ensureView()) {
                    ((BaseMedicationViewerTab) fragment).reloadContent();
                }
            }
        }
    }

    private boolean propagateContentHasChanged() {
        boolean hasChanged = false;
        if (ensureView()) {
            BaseFragment fragment;
            for (Integer id : getTabIds()) {
                fragment = getTabFragment(id);
                if (fragment instanceof BaseMedicationViewerTab && fragment.ensureView()) {
                    // The non-short-circuit | makes every tab report, even after an earlier tab
                    // has already reported a change.
                    hasChanged = hasChanged | ((BaseMedicationViewerTab) fragment).contentHasChanged();
                }
            }
        }
        return hasChanged;
    }

    private void propagateRefreshView() {
        if (ensureView()) {
            BaseFragment fragment;
            for (Integer id : getTabIds()) {
                fragment = getTabFragment(id);
                if (fragment instanceof BaseMedicationViewerTab && fragment.ensureView()) {
                    ((BaseMedicationViewerTab) fragment).refreshView();
                }
            }
        }
    }

    /**
     * Runs inside the save job. A tab's exception stops the loop and goes up to that job.
     */
    private boolean propagateResolveContent() throws Exception {
        boolean hasChanged = false;
        if (ensureView()) {
            BaseFragment fragment;
            for (Integer id : getTabIds()) {
                fragment = getTabFragment(id);
                if (fragment instanceof BaseMedicationViewerTab && fragment.ensureView()) {
                    // The non-short-circuit | makes every tab resolve and save its content, not
                    // just the first one that changed.
                    hasChanged = hasChanged | ((BaseMedicationViewerTab) fragment).resolveContent();
                }
            }
        }
        return hasChanged;
    }

    private void trackTabView(BaseMedicationViewerTab tab) {
        final JSONObject properties = new JSONObject();
        // Sends "Item viewed" with the tab's analytics name under the "Med details view" property.
        Analytics.put(properties, "Med details view", tab.getAnalyticsName());
        Analytics.getInstance().trackEvent("Item viewed", properties);
    }

    /**
     * Collects each tab's pending edit argument and then clears it, so a later edit does not reuse
     * it. Unlike the helpers above, it does not check each tab's own view.
     */
    private List<BaseMedicationViewerTab.EditArgument> getParceableEditArguments() {
        final List<BaseMedicationViewerTab.EditArgument> arguments = new ArrayList<>();

        // Ensure the view is created
        if (ensureView()) {

            // Loop over the tab to get first the arguments and then reset them
            for (@SuppressWarnings("NullableProblems") Integer id : getTabIds()) {
                BaseFragment tab = getTabFragment(id);
                if (tab instanceof BaseMedicationViewerTab) {
                    BaseMedicationViewerTab mvTab = (BaseMedicationViewerTab) tab;
                    if (mvTab.getEditArgument() != null) {
                        arguments.add(mvTab.getEditArgument());
                        mvTab.setEditArgument(null);
                    }
                }
            }
        }
        return arguments;
    }

    // ------------------------------------------------------------------------
    // SETTERS
    // ------------------------------------------------------------------------

    private void setCallback(ModuleCallback callback) {
        // A null parent gets the fallback callback, so mCallback can be called without null
        // checks.
        mCallback = (callback != null ? callback : ModuleCallback.Fallback.INSTANCE);
    }
}
