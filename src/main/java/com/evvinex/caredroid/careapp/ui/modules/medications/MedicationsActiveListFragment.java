/*
 * Shows a person's active medications grouped under their reminder times, and tells its parent
 * fragment whether any exist. onCreate registers two footer cards and prepares an OrmLite query
 * over the medication–reminder link rows. getLoader runs that query through a session loader whose
 * post-processor groups rows into cards. onLoadFinished then updates the adapter, swaps the cards
 * and the sticky add button, and notifies the callback. The adapter gets this fragment as its
 * ModuleCallback, so row taps go from the adapter to onModuleActionAsked and on to the parent.
 * onCreate must run before the loader starts, because getLoader reads the query that onCreate
 * builds.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.net.Uri;
import android.os.Bundle;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminders;
import com.evvinex.caredroid.careapp.model.MedicationsReminders;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationRemindersDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationsRemindersDao;
import com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScan;
import com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScanPromote;
import com.evvinex.caredroid.careapp.ui.common.ColoredAddDrawable;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.medicationreminders.MedicationRemindersCardAddTime;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class MedicationsActiveListFragment extends MedicationsListFragment implements View.OnClickListener,
        ModuleCallback {
    public static final String      TAG                       = MedicationsActiveListFragment.class.getCanonicalName();

    /**
     * Loader id made from this class's canonical name plus a fixed key; onLoadFinished ignores
     * results that carry any other id.
     */
    private static final int        MEDICATIONS_ACTIVE_LOADER_ID = Authorities.createLoaderId(TAG, "medicationsActiveLoaderId");

    /**
     * Footer card slots: the scan-promote card sits at position 0 and the add-time card at
     * position 1, and onLoadFinished keeps only one of them attached at a time.
     */
    public static final int         CARD_EMPTY_STATE_POSITION  = 0;
    public static final long        CARD_EMPTY_STATE       = Authorities.createItemId();
    public static final int         CARD_ADD_TIME_POSITION     = 1;
    public static final long        CARD_ADD_TIME_ID           = Authorities.createItemId();

    /**
     * Add button inside the sticky bottom bar, looked up in onCreateView.
     */
    private ImageView mContentAdd;

    /**
     * Prepared once in onCreate and reused by every getLoader call.
     */
    private PreparedQuery<MedicationsReminders> mMedicationsTimeQuery;

    /**
     * Starts as the no-op fallback, so notifications sent before onCreate replaces it do nothing.
     */
    private MedicationsActiveListFragment$Callback mCallback = MedicationsActiveListFragment$Callback.FALLBACK;

    /**
     * Stores the module URI in the arguments bundle under KEY_FRAGMENT_URI_ARG, where getUri reads
     * it back, so it is still there when the fragment is re-created.
     */
    public static MedicationsActiveListFragment newInstance(final Uri fragmentUri) {
        final MedicationsActiveListFragment fragment = new MedicationsActiveListFragment();

        final Bundle fragmentArgs = new Bundle();
        fragmentArgs.putParcelable(KEY_FRAGMENT_URI_ARG, fragmentUri);
        fragment.setArguments(fragmentArgs);

        return fragment;
    }

    /**
     * Queries the medication–reminder link table, left-joined to medications and to reminders with
     * only their _id columns selected. Rows are limited to the URI's person and to rows flagged
     * medication_is_really_active. An SQLException is rethrown unchecked, so a failed build makes
     * onCreate fail.
     */
    private static PreparedQuery<MedicationsReminders> buildMedicationsTimeQuery(final Content content,
            final Uri fragmentUri) {
        try {
            final MedicationDao medicationDao = (MedicationDao) content.getSyncableDao(Medication.class);
            final MedicationRemindersDao medicationRemindersDao = (MedicationRemindersDao) content
                    .getSyncableDao(MedicationReminders.class);

            final MedicationsRemindersDao medicationsTimeDao = (MedicationsRemindersDao) content
                    .getSyncableDao(MedicationsReminders.class);

            final QueryBuilder medicationQueryBuilder = medicationDao.queryBuilder();
            medicationQueryBuilder.selectColumns("_id");

            final QueryBuilder reminderQueryBuilder = medicationRemindersDao
                    .queryBuilder();
            reminderQueryBuilder.selectColumns("_id");

            final String orderByMedication = OrmLiteUtils.qualifiedColumn("medications", "name");
            final String orderByTime = OrmLiteUtils.qualifiedColumn("medication_reminders", "remind_at");

            // Reminders without a time come first, then by time and medication name
            final QueryBuilder medicationsReminderBuilder = medicationsTimeDao.queryBuilder();
            // The CASE maps a null remind_at to 1 and any other value to 2, and sorting that key
            // DESC puts rows that have a time ahead of rows without one. Within each group,
            // remind_at and then the medication name sort ascending. Example: remind_at values B,
            // null, A with A < B come out A, B, null.
            medicationsReminderBuilder
                    .orderByRaw(
                            "CASE WHEN " + orderByTime + " IS NULL THEN 1 ELSE 2 END DESC, " + orderByTime + " ASC, "
                                    + orderByMedication + " ASC").leftJoin(medicationQueryBuilder)
                    .leftJoin(reminderQueryBuilder).where()
            		.eq("person_id", ModuleUri.getPersonId(fragmentUri))
            		.and().eq("medication_is_really_active", true);

            return medicationsReminderBuilder.prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true as soon as one loaded row carries a medication; a null list, an empty list, or
     * rows that all lack a medication give false. Example: two rows with reminders but no
     * medication return false and lead to the empty state.
     */
    private static boolean remindersHaveMedications(final LoaderResult data) {
        if (((List<MedicationsReminders>) data.mRaw) != null && ((List<MedicationsReminders>) data.mRaw).size() > 0) {
            for (final MedicationsReminders medicationsReminders : ((List<MedicationsReminders>) data.mRaw)) {
                if (medicationsReminders.getMedication() != null) {
                    return true;
                }
            }
        }
        return false;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the cards
        getCardsWrapper().add(CardsWrapper.Builder.create().inFooter().atPosition(CARD_ADD_TIME_POSITION)
                .withFragment(MedicationRemindersCardAddTime.newInstance(getUri())));
        // Both cards are registered here; onLoadFinished decides which one is shown by attaching
        // or detaching it by its tag.
        getCardsWrapper().add(CardsWrapper.Builder.create().inFooter().atPosition(CARD_EMPTY_STATE_POSITION)
                .withFragment(MedicationsCardScanPromote.newInstance(getUri())));
        
        // Build the query
        mMedicationsTimeQuery = buildMedicationsTimeQuery(this.content(), getUri());
        // A parent that does not implement the callback interface makes this cast throw; after
        // this line every notification goes to the parent instead of the fallback.
        mCallback = (MedicationsActiveListFragment$Callback) getParentFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View createView = super.onCreateView(inflater, container, savedInstanceState);

        // Adds the sticky bottom bar and gives its add button an add drawable tinted with the
        // theme's primary color, with taps handled in onClick.
        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.medication_sticky_view);
        mContentAdd = (ImageView) mQuickReturnLayout
                .findQuickReturnBottomView(R.id.medication_sticky_view_action_add);

        mContentAdd.setImageDrawable(new ColoredAddDrawable(getResources(), CareDroidTheme
                .getInstance().getPrimaryColor()));
        mContentAdd.setOnClickListener(this);

        return createView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	// When the fragment becomes visible, it reports availability again from the adapter's card
    	// count, so the parent matches the shown list even if no load finishes. The count includes
    	// cards that hold no medication, while onLoadFinished looks for medications.
    	if(!hidden) {
    		if( ((android.widget.Adapter) mAdapter).getCount() > 0 ) {
                mCallback.onActiveMedsAvailable();
            }
            else {
                mCallback.onNoActiveMedsAvailable();
            }
    	}
    }
    
    @Override
    protected Loader getLoader() {
        // Session list loader over the prepared query; the TimeQueryProcessor groups the raw rows
        // into reminder cards.
        return this.content().getSyncableDao(MedicationsReminders.class).getSessionListLoader(getBaseActivity(),
                mMedicationsTimeQuery, true, new MedicationsAdapterActive$TimeQueryProcessor());
    }

    @Override
    public int getLoaderId() {
        return MEDICATIONS_ACTIVE_LOADER_ID;
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult data) {
        if (loader.getId() == MEDICATIONS_ACTIVE_LOADER_ID) {
            // Empty case: passes null instead of the data to the base class, shows the
            // scan-promote card, and hides the add-time card and the sticky add button. It then
            // tells the parent that nothing is active. The else branch does the reverse of each
            // step.
            if (!remindersHaveMedications(data)) {
                super.onLoadFinished(loader, null);
                getCardsWrapper().attachToView(MedicationsCardScanPromote.TAG);
                getCardsWrapper().detachFromView(MedicationRemindersCardAddTime.TAG);
                mQuickReturnLayout.hideQuickReturnBottomView(true);
                mCallback.onNoActiveMedsAvailable();
            }
            else {
                super.onLoadFinished(loader, data);
                getCardsWrapper().detachFromView(MedicationsCardScanPromote.TAG);
                getCardsWrapper().attachToView(MedicationRemindersCardAddTime.TAG);
                mQuickReturnLayout.showQuickReturnBottomView(true);
                mCallback.onActiveMedsAvailable();
            }
        }
    }

    @Override
    public AdapterExt getAdapter() {
        // Creates a new adapter on each call and stores it in mAdapter as a side effect;
        // onHiddenChanged and setSelectedPersonId read that field. Passing this fragment as the
        // callback routes row taps to onModuleActionAsked.
        return mAdapter = new MedicationsAdapterActive(getBaseActivity(), getUri(), this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the sticky add button is handled; it asks the parent to start adding a
            // medication.
            case R.id.medication_sticky_view_action_add:
                MedicationsCardScan cardScan = (MedicationsCardScan) getCardsWrapper().get(MedicationsCardScan.TAG);
                // True only when manual entry is enabled, a scan card is registered with an active
                // scan status, and the camera is available. Example: manual entry on and camera
                // available but no scan card registered gives false.
                boolean mayImportPrescription = mSettings.isTypeItManually() &&
                        (cardScan != null && cardScan.getMedicationScanStatus() != null
                                && cardScan.getMedicationScanStatus().mActive)
                        && !mSettings.isCameraNotAvailable();
                mCallback.onAddMedicationClicked(mayImportPrescription);
                break;

            default:
                break;
        }
    }

    @Override
    public void onModuleActionAsked(final Uri moduleActionUri) {
        // Passes the adapter's row actions on to the parent callback.
        mCallback.onModuleActionAsked(moduleActionUri);
    }

    /**
     * Needs getAdapter to have run, because it casts mAdapter to the active adapter and writes its
     * field directly.
     */
    @Override
    public void setSelectedPersonId(final String selectedPersonId) {
        ((MedicationsAdapterActive) mAdapter).selectedPersonId = selectedPersonId;
    }
}
