/*
 * Shows one AdherenceCalendarView page for a selected date and feeds it the adherence data for the
 * person in the fragment URI. The data comes from an Ormlite session loader whose query covers the
 * selected day, excluding deleted events; an AdherenceLoaderPostProcessor turns the result into an
 * AdherenceResolver that is handed to the view's refreshUi. Lifecycle order matters: onCreate
 * reads the date and makes a per-instance loader id, onCreateView pushes the stored date and
 * expansion into the view, onActivityCreated starts the loader, and onDestroyView destroys it.
 * Reloads happen after a completed sync and when setSelectedDate moves outside the displayed month
 * or week.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.events.sync.AdherenceSyncEvent;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.dao.AdherenceDataPointDao;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceResolver;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class AdherenceCalendarFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    /*
     * Constants
     */
    public static final String TAG = AdherenceCalendarFragment.class.getCanonicalName();
    /**
     * Argument key under which newInstance stores the DateTime that onCreate reads back.
     */
    public static final String KEY_DATE = Authorities.createKeyConst(TAG, "date");

    /*
     * Instance fields
     */
    @BindView(R.id.adherence_calendar)
    public AdherenceCalendarView mAdherenceCalendar;

    /**
     * Built from a random UUID in onCreate, so each instance, such as several pages in one pager,
     * gets its own loader.
     */
    public int mAdherenceLoaderId;
    public DateTime mSelectedDate;
    public PreparedQuery<AdherenceEvent> mAdherenceEventsPreparedQuery;
    /**
     * Starts as FALLBACK and is reset to it on null, so tap forwarding never checks for null.
     */
    public AdherenceCalendarView.OnDateClickListener mOnDateClickListener = AdherenceCalendarView.OnDateClickListener.FALLBACK;
    /**
     * Stored so a value set before the view exists is applied in onCreateView; setSelectedDate
     * treats exactly 1f as month mode and any other value as week mode.
     */
    public float mExpanded;

    /*
     * Internal
     */

    private PreparedQuery<AdherenceEvent> buildAdherenceEventsPreparedQuery() {
        // Matches the person's events with is_deleted false and time_stamp in the half-open range
        // from the start of the selected day up to its end, given as ISO text without millis; any
        // exception gives a null query.
        try {
            final String beginDate = DateUtils.getTimestampAtStartOfDay(mSelectedDate);
            final String endDate = DateUtils.getDateTimeAtEndOfDay(mSelectedDate).toString(ISODateTimeFormat.dateTimeNoMillis());
            return Content.get().getBaseDao(AdherenceEvent.class).queryBuilder().where().eq("person_local_id", ModuleUri.getPersonId(getUri()))
                    .and().eq("is_deleted", false).and().ge("time_stamp", beginDate)
                    .and().lt("time_stamp", endDate).prepare();
        } catch (Exception e) {
            return null;
        }
    }

    /*
     * Factory
     */

    public static AdherenceCalendarFragment newInstance(Uri uri, DateTime date) {
        // The URI goes under BaseFragment's argument key and the date as a Serializable; onCreate
        // depends on that date argument being present.
        final AdherenceCalendarFragment instance = new AdherenceCalendarFragment();
        final Bundle args = new Bundle();
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        args.putSerializable(KEY_DATE, date);
        instance.setArguments(args);
        return instance;
    }

    /*
     * Refresh
     */

    private void reloadAdherenceData() {
        // The loader is restarted only if it exists and is not reset, so calls before
        // onActivityCreated or after onDestroyView do nothing.
        final Loader<?> loader = getLoaderManager().getLoader(mAdherenceLoaderId);
        if (loader != null && !loader.isReset()) {
            getLoaderManager().restartLoader(mAdherenceLoaderId, null, this);
        }
    }

    /*
     * APIs
     */

    public void bounceSelectedDate() {
        if (ensureView()) {
            mAdherenceCalendar.bounceSelectedDate();
        }
    }

    /**
     * Reads from the view, not mExpanded, so it needs the view to be bound.
     */
    public float getExpanded() {
        return mAdherenceCalendar.getExpanded();
    }

    public int getIntermediateOffset() {
        return mAdherenceCalendar.getIntermediateOffset();
    }

    public DateTime getSelectedDate() {
        return mSelectedDate;
    }

    /*
     * Callbacks
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(mAdherenceLoaderId, null, this);
    }

    @Subscribe
    public void onAdherenceSynced(AdherenceSyncEvent event) {
        // Sync events report progress; only the one at 100 triggers a reload, and only while the
        // view exists.
        if (ensureView() && event.mProgress == 100) {
            reloadAdherenceData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setSelectedDate, which reads the previous date without a null check.
        mSelectedDate = (DateTime) getArguments().getSerializable(KEY_DATE);
        mAdherenceLoaderId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        Loader<LoaderResult> loader = null;
        if (id == mAdherenceLoaderId) {
            // Built for the selected date each time the loader is created.
            mAdherenceEventsPreparedQuery = buildAdherenceEventsPreparedQuery();
            // Each restart builds a new query for the current date; the loader also reacts to
            // AdherenceDataPointDao changes, and the cast requires it to be an OrmliteLoader.
            loader = Content.get().getSyncableDao(AdherenceEvent.class, false)
                    .getSessionListLoader(getContext(), mAdherenceEventsPreparedQuery, true,
                            new AdherenceLoaderPostProcessor(getUri(), mSelectedDate));
            ((OrmliteLoader) loader).mNotifyChangesOn.addAll(Arrays.asList(AdherenceDataPointDao.class));
        }
        // Unknown ids yield null.
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // Applies state that may have been set before the view existed.
        mAdherenceCalendar.setSelectedDate(mSelectedDate);
        mAdherenceCalendar.setExpanded(mExpanded);
        mAdherenceCalendar.setListener((timestamp) -> {
            // A tap updates the stored date directly and skips setSelectedDate, so no reload check
            // runs; the outer listener is told afterwards.
            mSelectedDate = timestamp;
            mOnDateClickListener.onDateClicked(timestamp);
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Destroyed before super tears down the view, so no result arrives for a view that is
        // gone.
        getLoaderManager().destroyLoader(mAdherenceLoaderId);
        super.onDestroyView();
    }

    public void setExpanded(float expanded) {
        // Kept even without a view so onCreateView can apply it later.
        mExpanded = expanded;
        if (ensureView()) {
            mAdherenceCalendar.setExpanded(expanded);
        }
    }

    public void setOnDateClickListener(AdherenceCalendarView.OnDateClickListener listener) {
        if (listener == null) {
            mOnDateClickListener = AdherenceCalendarView.OnDateClickListener.FALLBACK;
        } else {
            mOnDateClickListener = listener;
        }
    }

    public void setSelectedDate(DateTime selectedDate) {
        // Month mode (mExpanded 1f) reloads only if the first of the month differs, for example 15
        // Mar to 20 Mar keeps the data, while 15 Mar to 2 Apr reloads; otherwise only a change of
        // week start reloads.
        final DateTime previousDate = mSelectedDate;
        mSelectedDate = selectedDate;
        // Reload only when the displayed month or week range changes
        if ((mExpanded != 1f || !previousDate.withDayOfMonth(1).equals(mSelectedDate.withDayOfMonth(1)))
                && (mExpanded == 1f || !DateUtils.getFirstDateOfWeek(previousDate).isEqual(DateUtils.getFirstDateOfWeek(mSelectedDate)))) {
            reloadAdherenceData();
        }
        if (ensureView()) {
            mAdherenceCalendar.setSelectedDate(selectedDate);
        }
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {
        // Results are dropped when the view is gone; the post-processed result is cast to the
        // AdherenceResolver built by the post processor.
        if (loader.getId() == mAdherenceLoaderId && ensureView()) {
            if (result != null && result.mPostProcessResult != null) {
                mAdherenceCalendar.refreshUi((AdherenceResolver) result.mPostProcessResult);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_adherence_calendar;
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
    }

}
