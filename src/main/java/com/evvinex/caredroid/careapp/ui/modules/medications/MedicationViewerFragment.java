/*
 * Shows the details of one medication for one person, picked by the fragment's module URI.
 * onCreate builds an OrmLite query on person id, entity id and the deleted flag, and
 * onActivityCreated starts a loader with it. onLoadFinished maps the first cursor row to a
 * Medication and fills the view sections, or asks the parent to finish the viewer when no row
 * comes back. Toolbar actions and the confirmed delete go to the ModuleCallback. A successful
 * medications sync for the same person restarts the loader, which refreshes the screen or closes
 * it.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.Formatter.CZFormatter;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.support.v7.widget.Toolbar;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

/**
 * The class implements LoaderCallbacks typed on LoaderResult, whose data field onLoadFinished
 * reads as a Cursor.
 */
@ModuleFragment(
        name = "medications",
        action = "viewer"
)
public class MedicationViewerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    /**
     * Besides naming the class, TAG is the seed passed to Authorities.generateLoaderId below, so
     * the loader id input follows the class's simple name.
     */
    final public static String TAG = MedicationViewerFragment.class.getSimpleName();

    /* ************************************************************************************************************ */
    /* CONSTANTS                                                                                                    */
    /* ************************************************************************************************************ */

    private static final int MEDICATION_DETAILS_LOADER_ID = Authorities.generateLoaderId(TAG, "medicationDetailsLoader");

    /**
     * Set from the last loaded row. It is null until the first load finishes, and
     * onDeleteItemAsked ignores delete requests while it is null.
     */
    Medication mMedication;

    /**
     * One shared formatter instance turns every date and date-time string shown on this screen
     * into display text.
     */
    CZFormatter mFormatter = CZFormatter.getInstance();

    /**
     * Built once in onCreate and used twice: by the loader to run the query and by
     * OrmLiteUtils.mapResult to turn the cursor row back into a Medication. Both uses must see the
     * same query.
     */
    PreparedQuery<Medication> mMedicationQuery;

    /**
     * Never null. It starts as Fallback.INSTANCE and setCallback swaps any null for it, so callers
     * invoke it without checks.
     */
    ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;


    /* ************************************************************************************************************ */
    /* VIEWS                                                                                                        */
    /* ************************************************************************************************************ */

    View mContent;

    /**
     * Label and value of the active period. updateMedicationInfos sets the label to the active,
     * started or ended string depending on which dates exist.
     */
    TextView mActiveLabel;
    TextView mActiveTxt;

    /**
     * Each View/TextView pair below is a container and its value. The handle*Section helpers fill
     * the value and set the container to GONE when the value is empty.
     */
    View mWhatIsforSection;
    TextView mWhatIsForTxt;

    View mWhoPrecribedItSection;
    TextView mWhoPrecribedItTxt;

    View mRemarksSection;
    TextView mRemarksTxt;

    View mWhereGetItSection;
    TextView mWhereGetItTxt;

    View mWhereGetItPhoneSection;
    TextView mWhereGetItPhoneTxt;

    View mPrescribedNumberSection;
    TextView mPrescribedNumberTxt;

    View mPrescribedDateSection;
    TextView mPrescribedDateTxt;

    View mDrugExpirationSection;
    TextView mDrugExpirationTxt;

    View mQuantitySection;
    TextView mQuantityTxt;

    /**
     * Holds the combined refill-count and refill-expiry text. Its container is toggled by view id
     * instead of through a field.
     */
    TextView mRefillLeftTxt;

    View mOrderedOnSection;
    TextView mOrderedOnTxt;

    View mLastFilledSection;
    TextView mLastFilledTxt;

    View mDateAddedSection;
    TextView mDateAddedTxt;

    View mDateChangedSection;
    TextView mDateChangedTxt;

    /**
     * Gets its menu, color and listeners in onCreateView.
     */
    Toolbar mToolbar;

    /* ************************************************************************************************************ */
    /* CONSTRUCTORS                                                                                                 */
    /* ************************************************************************************************************ */

    public MedicationViewerFragment() {
    }

    /**
     * The URI is stored under KEY_FRAGMENT_URI_ARG for getUri to read back. Retaining the instance
     * keeps mMedication and mMedicationQuery across configuration changes.
     */
    public static MedicationViewerFragment newInstance(Uri fragmentUri) {
        final MedicationViewerFragment fragment = new MedicationViewerFragment();

        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, fragmentUri);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /* ************************************************************************************************************ */
    /* UTILS METHODS                                                                                                */
    /* ************************************************************************************************************ */

    private static PreparedQuery<Medication> buildMedicationViewQuery(Content content, Uri fragmentUri) {
        // The three equality filters, joined with and(), only match an undeleted row with this id
        // that belongs to this person. Anything else yields an empty cursor, which onLoadFinished
        // treats as a request to finish.
        try {
            final QueryBuilder<Medication, Long> medicationLongQueryBuilder = ((MedicationDao) content.getDao(Medication.class)).queryBuilder();
            medicationLongQueryBuilder.where().eq("person_local_id", ModuleUri.getPersonId(fragmentUri)).and()
                    .eq("_id", ModuleUri.getEntityId(fragmentUri)).and()
                    .eq("is_deleted", false);
            return medicationLongQueryBuilder.prepare();
        } catch (SQLException e) {
            // The checked SQLException is rethrown unchecked, so a query-building failure escapes
            // onCreate.
            throw new RuntimeException(e);
        }
    }

    /**
     * onCreate passes the parent fragment cast to ModuleCallback. A null parent gives the
     * fallback, while a parent of another type fails at the cast before reaching here.
     */
    public void setCallback(ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }



    /* ************************************************************************************************************ */
    /* LIFECYCLE                                                                                                    */
    /* ************************************************************************************************************ */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The query is built from getUri(), so the URI argument must already be set, as
        // newInstance does, before onCreate runs.
        super.onCreate(savedInstanceState);

        /* Some pre-building */
        mMedicationQuery = buildMedicationViewQuery(Content.getInstance(), getUri());

        // The visible actions are inflated straight onto mToolbar in onCreateView, not through the
        // options-menu callbacks.
        setHasOptionsMenu(true);

        /* Sets the callback */
        setCallback((ModuleCallback) getParentFragment());

        /* Tracks analytics event */
        Analytics.getInstance().trackModuleEvent("Item viewed", "Medication");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation must come before ButterKnife.bind, because the injector looks up every bound
        // view in mContent and fails on a missing id.
        mContent = CareDroidTheme.getLayoutInflater(getActivity()).inflate(R.layout.fragment_module_medication_viewer, container, false);
        // The unbinder is kept so that onDestroyView can release the bindings after the loader is
        // gone.
        mUnbinder = ButterKnife.bind(this, mContent);

        // The toolbar_viewer menu supplies the menu_edit and menu_delete items handled by the
        // listener below.
        mToolbar.inflateMenu(R.menu.toolbar_viewer);
        mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation icon does not pop anything itself. It sends an
                // edit-close-cancelled action addressed to everyone and lets the callback decide.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
            }
        });

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Unknown item ids return false, so the click stays unhandled for other listeners.
                boolean handled = true;
                switch (item.getItemId()) {
                case R.id.menu_edit:
                    // The edit action reuses this fragment's URI for both the person and the
                    // entity id, scoped to the "medications" module.
                    mCallback.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(getUri()).on("medications").withId(getUri()).build());
                    break;
                case R.id.menu_delete:
                    // Deleting starts with a confirmation dialog. The actual removal happens in
                    // onConfirmationDialogOK.
                    onDeleteItemAsked();
                    break;
                default:
                    handled = false;
                    break;
                }
                return handled;
            }
        });
        return mContent;
    }

    @Override
    protected boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader is destroyed before the views are unbound, so no later onLoadFinished can
        // write into unbound views.
        getLoaderManager().destroyLoader(MEDICATION_DETAILS_LOADER_ID);
        mUnbinder.unbind();
    }

    /* ************************************************************************************************************ */
    /* LOADERS                                                                                                      */
    /* ************************************************************************************************************ */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with the same id. A retained fragment whose view is
        // recreated therefore gets the last result again instead of always running a new query.
        getLoaderManager().initLoader(MEDICATION_DETAILS_LOADER_ID, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        new StringBuilder("onCreateLoader(): loaderId=").append(id);
        Loader loader = null;
        // Any other id gets a null loader.
        if (id == MEDICATION_DETAILS_LOADER_ID) {
            // The session cursor loader runs the same prepared query that onLoadFinished later
            // uses for mapping.
            loader = Content.getInstance().getDao(Medication.class).getSessionCursorLoader(getActivity(), mMedicationQuery, true);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult loaderResult) {
        new StringBuilder("onLoadFinished(): loader id=").append(loader.getId());
        // The result's data is read as a Cursor. A null cursor matches neither branch below, so
        // nothing changes on screen.
        Cursor cursor = (Cursor) loaderResult.data;

        // Only the first row is mapped. moveToFirst also positions the cursor where
        // AndroidDatabaseResults reads from.
        if (cursor != null && cursor.moveToFirst()) {

            if (loader.getId() == MEDICATION_DETAILS_LOADER_ID) {
                // The cursor is wrapped in OrmLite's AndroidDatabaseResults so mapResult can build
                // a Medication with the query's own row mapper. The result is cached in
                // mMedication before the views are filled.
                mMedication = (Medication) OrmLiteUtils.mapResult(mMedicationQuery, new AndroidDatabaseResults(cursor, null));
                updateMedicationInfos(mMedication);
            }
        } else if (cursor != null && cursor.getCount() == 0) {
            // Zero rows means the record was deleted, marked is_deleted, or belongs to another
            // person. The viewer asks its parent to finish rather than show empty fields.
            mCallback.onModuleActionAsked(ModuleUri.performActionViewer("finish").forPerson(getUri()).on("medications").build());
        }
    }


    @Override
    public void onLoaderReset(Loader loader) {
    }



    /* ************************************************************************************************************ */
    /* ACTIONS                                                                                                      */
    /* ************************************************************************************************************ */

    /**
     * Method called when we ask to delete an item
     */
    final void onDeleteItemAsked() {
        // Before the first row loads there is nothing to name in the dialog, so the request is
        // dropped.
        if (mMedication != null) {
            showConfirmationDialog(
                    TextUtils.isEmpty(mMedication.getName()) ? getString(R.string.module_title_medications) : mMedication.getName(),
                    getString(R.string.delete_confirmation_dialog_medication)
            );
        }
    }

    @Override
    public void onConfirmationDialogOK() {
        super.onConfirmationDialogOK();
        // The delete action gets the activity, this fragment's URI and the callback, so the
        // outcome goes to the same parent as the other module actions.
        final MedicationDeleteAction action = new MedicationDeleteAction(getBaseActivity(), getUri(), mCallback);
        action.start(Medication.class);
    }

    /* ************************************************************************************************************ */
    /* UTILITIES METHODS                                                                                            */
    /* ************************************************************************************************************ */

    private void updateMedicationInfos(final Medication medication) {

        /* Update name */
        ViewUtils.setText(mContent, R.id.module_medication_viewer_name, medication.getName(), true);

        /* Update dosage */
        ViewUtils.setText(mContent, R.id.module_medication_viewer_dosage, medication.getDosage(), true);

        /* Update when taken */
        ViewUtils.setText(mContent, R.id.module_medication_viewer_when_taken, medication.getFrequency(), true);

        /* What is it for? */
        handleSection(mWhatIsforSection, mWhatIsForTxt, medication.getPurpose());

        /* Who prescribed it? */
        handleSection(mWhoPrecribedItSection, mWhoPrecribedItTxt, medication.getPrescribedBy());

        /* Remarks? */
        handleSection(mRemarksSection, mRemarksTxt, medication.getRemarks());

        /* Where getting it? */
        handleSection(mWhereGetItSection, mWhereGetItTxt, medication.getFilledBy());

        /* Where getting it (phone number)? */
        handleSection(mWhereGetItPhoneSection, mWhereGetItPhoneTxt, medication.getFilledByPhone());

        /* Prescribed number */
        handleSection(mPrescribedNumberSection, mPrescribedNumberTxt, medication.getPrescriptionNumber());

        /* Prescribed date */
        handleDateSection(mPrescribedDateSection, mPrescribedDateTxt, medication.getPrescribedOn());

        /* Drug expiration date */
        handleDateSection(mDrugExpirationSection, mDrugExpirationTxt, medication.getDrugExpiresOn());

        /* Quantity */
        handleSection(mQuantitySection, mQuantityTxt, medication.getQuantity());

        /* Refill ordered on */
        handleDateSection(mOrderedOnSection, mOrderedOnTxt, medication.getRefillsOrderedOn());

        /* Last filled on */
        handleDateSection(mLastFilledSection, mLastFilledTxt, medication.getLastFilledOn());

        /* (Date) added section */
        handleDateTimeSection(mDateAddedSection, mDateAddedTxt, medication.getCreatedAt());

        /* (Date) changed section */
        handleDateTimeSection(mDateChangedSection, mDateChangedTxt, medication.getUpdateAt());

        // The refill line combines two optional fields. Both empty hides the section. Remaining
        // only shows it as is, and expiry only shows the label plus the formatted date. With both,
        // remaining "2" shows as "2, <label> <formatted date>".
        final String refillsRemaining = medication.getRefillsRemaining();
        final String refillsExpireOn = medication.getRefillsExpireOn();

        /* Refill remaining section */
        if (TextUtils.isEmpty(refillsRemaining) && TextUtils.isEmpty(refillsExpireOn)) {
            ViewUtils.hideView(mContent, R.id.module_medication_viewer_refill_left_section);
        } else {
            ViewUtils.showView(mContent, R.id.module_medication_viewer_refill_left_section);

            // The label is read once and shared by the two branches that show an expiry date.
            final String expiresOnLabel = getResources().getString(R.string.module_medication_refill_expires_on_label);
            if (!TextUtils.isEmpty(refillsRemaining) && TextUtils.isEmpty(refillsExpireOn)) {
                mRefillLeftTxt.setText(refillsRemaining);
            } else if (TextUtils.isEmpty(refillsRemaining) && !TextUtils.isEmpty(refillsExpireOn)) {
                mRefillLeftTxt.setText(expiresOnLabel + " " + mFormatter.formatDate(refillsExpireOn));
            } else if (!TextUtils.isEmpty(refillsRemaining) && !TextUtils.isEmpty(refillsExpireOn)) {
                mRefillLeftTxt.setText(refillsRemaining + ", " + expiresOnLabel + " " + mFormatter.formatDate(refillsExpireOn));
            }
        }

        /* Show the allergy label */
        final Boolean allergic = StringExt.parseBoolean(medication.getAllergic());
        // The allergic flag is stored as a string and parsed into a Boolean that can be null. Only
        // a parsed true shows the allergy label; false and unparseable values hide it.
        if (allergic != null && allergic) {
            ViewUtils.showView(mContent, R.id.module_medication_viewer_allergy_root);
        } else {
            ViewUtils.hideView(mContent, R.id.module_medication_viewer_allergy_root);
        }

        /* Ineffective label */
        final Boolean inefficient = StringExt.parseBoolean(medication.getEffective());
        // This variable holds the parsed effective flag. The ineffective label shows only when it
        // parses to false; true or null hides it.
        if (inefficient != null && !inefficient) {
            ViewUtils.showView(mContent, R.id.module_medication_viewer_ineffective_root);
        } else {
            ViewUtils.hideView(mContent, R.id.module_medication_viewer_ineffective_root);
        }

        /* Active section */
        final String activeFrom = medication.getStartOn();
        // The start and end dates cover four cases. Both set shows the active label and "from -
        // to". Only the start shows the started label and that date, and only the end shows the
        // ended label and that date. Neither hides the section.
        final String activeTo = medication.getEndOn();
        boolean activeFromTimeEmpty = TextUtils.isEmpty(activeFrom);
        boolean activeToTimeEmpty = TextUtils.isEmpty(activeTo);
        if (!activeFromTimeEmpty && !activeToTimeEmpty) {
            ViewUtils.showView(mContent, R.id.module_medication_viewer_active_section);
            mActiveLabel.setText(R.string.module_medication_active_label);
            mActiveTxt.setText(mFormatter.formatDate(activeFrom) + " - " + mFormatter.formatDate(activeTo));

        } else if (!activeFromTimeEmpty && activeToTimeEmpty) {
            ViewUtils.showView(mContent, R.id.module_medication_viewer_active_section);
            mActiveLabel.setText(R.string.module_medication_started_label);
            mActiveTxt.setText(mFormatter.formatDate(activeFrom));

        } else if (activeFromTimeEmpty && !activeToTimeEmpty) {
            ViewUtils.showView(mContent, R.id.module_medication_viewer_active_section);
            mActiveLabel.setText(R.string.module_medication_ended_label);
            mActiveTxt.setText(mFormatter.formatDate(activeTo));

        } else if (activeFromTimeEmpty && activeToTimeEmpty) {
            ViewUtils.hideView(mContent, R.id.module_medication_viewer_active_section);
        }

        // The status bar is refreshed on every load, so a sync that clears the new or dirty state
        // hides it on the next result.
        updateStatus(medication);

        // The prescription heading and separator show when at least one of these ten prescription
        // fields has a value. This keeps an empty heading from standing above sections that are
        // all hidden.
        if (TextUtils.isEmpty(medication.getFilledBy()) && TextUtils.isEmpty(medication.getFilledByPhone()) &&
                TextUtils.isEmpty(medication.getPrescriptionNumber()) &&
                TextUtils.isEmpty(medication.getPrescribedOn()) &&
                TextUtils.isEmpty(medication.getDrugExpiresOn()) &&
                TextUtils.isEmpty(medication.getQuantity()) && TextUtils.isEmpty(medication.getRefillsRemaining()) &&
                TextUtils.isEmpty(medication.getRefillsExpireOn()) &&
                TextUtils.isEmpty(medication.getRefillsOrderedOn()) && TextUtils.isEmpty(medication.getLastFilledOn())) {
            ViewUtils.hideView(mContent, R.id.module_medication_prescription_label);
            ViewUtils.hideView(mContent, R.id.module_medication_prescription_separator);
        } else {
            ViewUtils.showView(mContent, R.id.module_medication_prescription_label);
            ViewUtils.showView(mContent, R.id.module_medication_prescription_separator);
        }

    }

    /**
     * On empty input the text is also cleared, so a value from an earlier load does not linger in
     * a hidden view. Non-empty values go through formatDate.
     */
    private void handleDateSection(final View section, final TextView valueView, final String value) {
        if (!TextUtils.isEmpty(value)) {
            valueView.setText(mFormatter.formatDate(value));
            section.setVisibility(View.VISIBLE);
        } else {
            valueView.setText(null);
            section.setVisibility(View.GONE);
        }
    }

    /**
     * Same show, hide and clear rule as handleDateSection, but uses formatDateTime for the created
     * and updated timestamps.
     */
    private void handleDateTimeSection(final View section, final TextView valueView, final String value) {
        if (!TextUtils.isEmpty(value)) {
            valueView.setText(mFormatter.formatDateTime(value));
            section.setVisibility(View.VISIBLE);
        } else {
            valueView.setText(null);
            section.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule for plain text, shown exactly as stored with no formatting.
     */
    private void handleSection(final View section, final TextView valueView, final String value) {
        if (!TextUtils.isEmpty(value)) {
            valueView.setText(value);
            section.setVisibility(View.VISIBLE);
        } else {
            valueView.setText(null);
            section.setVisibility(View.GONE);
        }
    }

    /**
     * Three outcomes. A medication that is neither new nor dirty hides the status bar and its text
     * and shows the spacer. A new or dirty one with a RestStatus shows the bar in red with the
     * error text and hides the spacer. A new or dirty one without a RestStatus shows the bar and
     * the spacer but no text.
     */
    private void updateStatus(Medication medication) {
        final View statusView = mContent.findViewById(R.id.module_medication_viewer_status_view);
        final View spacerView = mContent.findViewById(R.id.module_medication_viewer_spacer);
        final TextView statusTextView = (TextView) mContent.findViewById(R.id.module_medication_viewer_status_text);

        final int errorsColor = getResources().getColor(R.color.cz_red);

        final RestStatus restStatus = medication.getRestStatus();

        /* Case 1: the medication is already synchronized */
        if (!medication.isNew() && !medication.isDirty()) {
            statusTextView.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
            spacerView.setVisibility(View.VISIBLE);
        }
        /* Case 2: the medication is dirty or new */
        else {
            statusView.setVisibility(View.VISIBLE);

            /* Case 2.1: the medication has errors */
            if (restStatus != null) {
                spacerView.setVisibility(View.GONE);
                statusTextView.setVisibility(View.VISIBLE);

                statusTextView.setText(restStatus.getErrorsAsString());
                // Only the error branch sets the bar's background. The no-error branch leaves
                // whatever color the bar already has.
                statusView.setBackgroundColor(errorsColor);
            }
            /* Case 2.2: the medication has no error */
            else {
                spacerView.setVisibility(View.VISIBLE);
                statusTextView.setVisibility(View.GONE);
            }
        }
    }


    /* ************************************************************************************************************ */
    /* EVENTS                                                                                                       */
    /* ************************************************************************************************************ */

    /**
     * Called when the {@link Medication} are changed.
     *
     * @param event the {@link com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent}.
     */
    @Subscribe
    public void onSyncMedicationsChanged(final MedicationsSyncEvent event) {
        new StringBuilder("onSyncMedicationChanged(): event=").append(event);
        // A failed sync, or one for another person, leaves the screen alone. Otherwise
        // restartLoader reruns the query, so fresh data refills the views and a now-missing record
        // leads to the finish action.
        if (event.isSuccessful() && event.getPersonId() == ModuleUri.getPersonId(getUri())) {
            getLoaderManager().restartLoader(MEDICATION_DETAILS_LOADER_ID, null, this);
        }
    }

    @Subscribe
    public void onSyncChanged(final SyncEvent event) {

    }


}
