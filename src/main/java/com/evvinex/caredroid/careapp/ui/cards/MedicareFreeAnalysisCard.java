/*
 * Shows a card offering a free Medicare analysis when the person's settings mark Medicare
 * self-selected eligibility as true and the person does not have Humana as an insurance provider.
 * A settings loader, built from a query prepared in onCreate, feeds onLoadFinished.
 * SettingsHumanaPostProcessor looks up the person behind the first settings row and records the
 * Humana flag that the decision reads. The loader is restarted when people are loaded, when a
 * settings sync completes successfully, and when the insurance-provider table notifies this card's
 * observer id. Tapping the call to action records analytics and asks the host to perform an offer
 * flow action for the person.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentObserver;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSettingsSyncEvent;
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver;
import com.evvinex.caredroid.careapp.ui.modules.insurance.humana.HumanaPersonExtKt;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.UUID;

public class MedicareFreeAnalysisCard extends CardFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, ContentObserver {

    public static final String TAG = MedicareFreeAnalysisCard.class.getCanonicalName();

    public static final int SETTINGS_LOADER_ID = Authorities.createLoaderId(TAG, "settings.loader");
    public PreparedQuery<Settings> mSettingsPreparedQuery;

    public SettingsHumanaPostProcessor mSettingsHumanaPostProcessor = new SettingsHumanaPostProcessor();

    /**
     * A random UUID gives each card instance its own observer ticket, so onContentChanged can
     * ignore notifications meant for other observers.
     */
    public int mProviderObserverId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());

    @OnClick(R.id.medicare_free_analysis_card_cta)
    public void onMedicareFreeAnalysisCtaClickAsked() {
        // The widget-tap event is recorded only when the card is hosted on the dashboard; the
        // item-viewed event is recorded from any host.
        if (getParentClazz() == DashboardFragment.class) {
            Analytics.builder().widgetTapped().dashboard().widgetType("Insurance").widgetState("Medicare analysis").trackEvent();
        }

        Analytics.builder()
                .itemViewed("Insurance")
                .insuranceOffer("insurance_analysis")
                .trackEvent();

        // The second argument repeats that host check: services_module from the dashboard and
        // insurance_module from anywhere else.
        final Uri uri = FlowResolver.generateMakeOfferCiUri(
                "insurance_bor",
                getParentClazz() == DashboardFragment.class ? "services_module" : "insurance_module",
                "app_module",
                "insurance_analysis");

        // Hands the action to the host through mCallback, scoped to this card's person.
        mCallback.onModuleActionAsked(ModuleUri.performActionCiUri(uri.toString())
                .forPerson(getUri())
                .build());
    }

    @Override
    public int getCardLayout() {
        return R.layout.medicare_free_analysis_card;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onSegmentPeopleLoaded(@NonNull Person person) {
        // Recomputes visibility once the person is known; reloadStatus does nothing if the view or
        // the loader is not ready.
        reloadStatus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getLoaderManager().initLoader(SETTINGS_LOADER_ID, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Same query as the birth-date prompt card: the non-deleted settings rows for the URI's person
     * id, with build failures rethrown unchecked.
     */
    public static PreparedQuery<Settings> buildSettingsQuery(Content content, Uri personUri) {
        PreparedQuery<Settings> query = null;

        try {
            final SettingsDao dao = (SettingsDao) content.getBaseDao(Settings.class);
            final QueryBuilder<Settings, Long> qb = dao.queryBuilder();
            qb.where()
                    .eq("person_local_id", ModuleUri.getPersonId(personUri)).and()
                    .eq("is_deleted", false);
            query = qb.prepare();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return query;
    }

    private void reloadStatus() {
        if (ensureView() && !getLoaderManager().getLoader(SETTINGS_LOADER_ID).isReset()) {
            getLoaderManager().restartLoader(SETTINGS_LOADER_ID, null, this);
        }
    }

    @Override
    public void onContentChanged(long ticket) {
        // Only notifications that carry this instance's ticket trigger a reload.
        if (mProviderObserverId == ticket) {
            reloadStatus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettingsPreparedQuery = buildSettingsQuery(Content.get(), getUri());
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        Loader<LoaderResult> loader = null;
        if (SETTINGS_LOADER_ID == id) {
            loader = Content.get()
                    .getBaseDao(Settings.class)
                    .getSessionListLoader(getActivity(), mSettingsPreparedQuery, true, mSettingsHumanaPostProcessor);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {
        if (SETTINGS_LOADER_ID == loader.getId() && isAttached() && result != null) {

            final List<Settings> settingsList = (List<Settings>) result.getRaw();
            // An empty list leaves the card attached or detached as it already was.
            if (settingsList.size() > 0) {
                boolean shouldDisplay = false;
                final Settings settings = settingsList.get(0);

                final Boolean differentEligibility = settings.getMedicareSelfSelectedEligibility();
                // Example: eligibility true and not a Humana user shows the card; false, null or a
                // Humana provider hides it. mIsHumanaUser stays false until the post-processor has
                // found the person.
                shouldDisplay = differentEligibility != null
                        && differentEligibility // Self selected Eligibility
                        && !mSettingsHumanaPostProcessor.mIsHumanaUser;  // User is not Humana

                if (shouldDisplay) {
                    attachSelf();
                } else {
                    detachSelf();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
        //NOOP
    }

    public static MedicareFreeAnalysisCard newInstance(Uri uri) {
        return CardFragment.setupInstance(new MedicareFreeAnalysisCard(), uri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View cardView = super.onCreateView(inflater, container, savedInstanceState);
        // Registered after the superclass builds the view and removed under the same id in
        // onDestroyView, so notifications arrive only while a view exists.
        Content.get()
                .getSyncableDao(BelovedsInsuranceProviders.class, false)
                .registerContentObserver(mProviderObserverId, this);

        return cardView;
    }

    @Override
    public void onDestroyView() {
        getLoaderManager().destroyLoader(SETTINGS_LOADER_ID);
        Content.get()
                .getSyncableDao(BelovedsInsuranceProviders.class, false)
                .unregisterContentObserver(mProviderObserverId);
        super.onDestroyView();
    }

    @Subscribe
    public void onSyncSettingsChanged(BelovedsSettingsSyncEvent event) {
        // Reloads only when a settings sync has finished (progress 100) and succeeded.
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult)) {
            reloadStatus();
        }
    }

    /**
     * Runs after the settings query and uses only the first row's person id. When the list is null
     * or empty, or that person is not found, the flag keeps its previous value.
     */
    public static class SettingsHumanaPostProcessor implements LoaderResult.PostLoaderProcessor<List<Settings>> {

        public boolean mIsHumanaUser = false;

        @Override
        public Object postQueryProcessor(LoaderResult<List<Settings>> loaderResult) {

            final List<Settings> settings = loaderResult.getRaw();
            if (settings != null && settings.size() > 0) {
                final Person person = OrmLiteUtils.queryPersonById(settings.get(0).getPersonLocalId());
                if (person != null) {
                    mIsHumanaUser = HumanaPersonExtKt.hasHumanaAsProvider(person);
                }
            }

            return settings;
        }
    }
}
