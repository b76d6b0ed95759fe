/*
 * Shows a person's inactive medications (not really active and not deleted), sorted by name,
 * through a loader fed with a prepared ORMLite query. onCreate builds that query from the person
 * id in the fragment URI, registers an empty-state card in the list footer, and takes the parent
 * fragment as its Callback. getLoader then hands the query to the session list loader.
 * onLoadFinished shows or hides the empty-state card from the loaded count, and onHiddenChanged
 * tells the parent whether the adapter holds any rows. Parent-facing notifications go through
 * mCallback, which stays the no-op FALLBACK until onCreate replaces it.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.net.Uri;
import android.os.Bundle;
import androidx.loader.content.Loader;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.cards.MedicationsInactiveCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class MedicationsInactiveListFragment extends MedicationsListFragment implements ModuleCallback {

    /* Constants ================================================== */
    public static final String TAG = MedicationsInactiveListFragment.class.getCanonicalName();

    /**
     * Item id for the empty-state card, created once when the class loads.
     */
    public static final long CARD_EMPTY_STATE = Authorities.createItemId();
    public static final int CARD_EMPTY_STATE_POSITION = 0;

    /**
     * Built from the class TAG and a label, then returned by getLoaderId to identify this
     * fragment's loader.
     */
    private static final int MEDICATIONS_INACTIVE_LOADER_ID = Authorities.createLoaderId(TAG, "medicationsInactiveLoaderId");

    /* Members ==================================================== */
    private Callback mCallback;

    /**
     * Prepared in onCreate and reused by every getLoader call, so the loader can only be requested
     * after onCreate has run.
     */
    private PreparedQuery<Medication> mMedicationsAlphaQuery;

    /* Constructors =============================================== */
    public MedicationsInactiveListFragment()  {
        // A no-op callback keeps notifications harmless before onCreate swaps in the parent
        // fragment.
        mCallback = Callback.FALLBACK;
    }

    /* Static BS ================================================== */
    public static MedicationsInactiveListFragment newInstance(final Uri uri) {
        // The URI travels in the arguments Bundle, which Android restores when it recreates the
        // fragment; constructor parameters would be lost.
        final MedicationsInactiveListFragment fragment = new MedicationsInactiveListFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Matches the URI's person, is_really_active false and is_deleted false, ordered by name
     * ascending. For example, a medication that is inactive but deleted is left out. A
     * SQLException is rethrown unchecked, so lifecycle callers need no throws clause.
     */
    private static PreparedQuery<Medication> buildMedicationsAlphaQuery(final Content content,
                                                                          final Uri uri) {
        try {
            // The cast to MedicationDao is what gives a QueryBuilder typed to Medication with Long
            // ids.
            final QueryBuilder<Medication, Long> medicationQueryBuilder = ((MedicationDao) content.getSyncableDao(Medication.class)).queryBuilder();
            medicationQueryBuilder.orderBy("name", true)
                .where().eq("person_local_id", ModuleUri.getPersonId(uri)).and()
                .eq("is_really_active", false).and()
                .eq("is_deleted", false);

            return medicationQueryBuilder.prepare();
        } catch(SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /* LifeCycle ================================================== */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMedicationsAlphaQuery = buildMedicationsAlphaQuery(content(), getUri());
        // The empty-state card sits in the footer at position 0 and is attached or detached later
        // by onLoadFinished.
        final MedicationsInactiveCardEmptyState cardEmptyState = MedicationsInactiveCardEmptyState.newInstance(getUri());
        getCardsWrapper()
                .add(CardsWrapper.Builder.create().inFooter().atPosition(CARD_EMPTY_STATE_POSITION).withFragment(cardEmptyState));
        mMedicationsAlphaQuery = buildMedicationsAlphaQuery(content(), getUri());
        // The parent fragment must implement Callback, otherwise this cast throws
        // ClassCastException during creation.
        mCallback = (Callback) getParentFragment();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only on becoming visible: the adapter is cast to android.widget.Adapter and its row
        // count decides which notification the parent gets.
        if (! hidden) {
            // Callback mechanisms to tell parent whether or not there are inactive meds to display -----------------//
            if (((android.widget.Adapter) mAdapter).getCount() > 0) {
                mCallback.onInactiveMedsAvailable();
            }
            else {
                mCallback.onNoInactiveMedsAvailable();
            }
            // -------------------------------------------------------------------------------------------------------//
        }
    }

    @Override
    protected Loader getLoader() {
        return content().getSyncableDao(Medication.class).getSessionListLoader(getBaseActivity(), mMedicationsAlphaQuery, true);
    }

    @Override
    public int getLoaderId() {
        return MEDICATIONS_INACTIVE_LOADER_ID;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        super.onLoadFinished(loader, result);
        // Read after super.onLoadFinished has processed the result.
        if (mCollectionCount == 0) {
            // Make sure the empty state is displayed on load ------------------//
            getCardsWrapper().attachToView(MedicationsInactiveCardEmptyState.class.getCanonicalName());
            // Only the empty case notifies the parent here; the non-empty case is reported to the
            // parent only from onHiddenChanged.
            mCallback.onNoInactiveMedsAvailable();
        }
        else {
            getCardsWrapper().detachFromView(MedicationsInactiveCardEmptyState.class.getCanonicalName());
        }
    }

    @Override
    public AdapterExt getAdapter() {
        // Each call creates a new adapter and overwrites mAdapter, so onHiddenChanged and
        // setSelectedPersonId act on the most recently created one.
        mAdapter = new MedicationsAdapterInactive(getBaseActivity(), getUri(), this);
        return mAdapter;
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        // Module actions from the adapter are passed straight up to the parent fragment.
        mCallback.onModuleActionAsked(uri);
    }

    /**
     * Relies on mAdapter being the MedicationsAdapterInactive built in getAdapter; the id is
     * written directly into its field.
     */
    @Override
    public void setSelectedPersonId(final String selectedPersonId) {
        ((MedicationsAdapterInactive) mAdapter).selectedPersonId = selectedPersonId;
    }

    /**
     * Callback to inform parent fragments about the state of the Medications list
     */
    public interface Callback extends ModuleCallback {

        /**
         * Inform that the list has at least 1 item
         */
        public void onInactiveMedsAvailable();

        /**
         * Inform that the list hasn't any items
         */
        public void onNoInactiveMedsAvailable();

        /**
         * Shared stateless instance whose methods all do nothing, used as the default target for
         * notifications.
         */
        public final static Callback FALLBACK =
                new Callback() {
                    @Override
                    public final void onInactiveMedsAvailable() {
                    }

                    @Override
                    public final void onNoInactiveMedsAvailable() {
                    }

                    @Override
                    public final void onModuleActionAsked(Uri uri) {
                    }
                };
    }
}
