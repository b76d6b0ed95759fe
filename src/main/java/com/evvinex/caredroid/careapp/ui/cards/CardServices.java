/*
 * Shows a dashboard card listing the services of the person in the card's URI, ordered by their
 * layout order. onCreate prepares the query and adapter and takes the parent fragment as callback.
 * onActivityCreated starts the loader, whose results are rendered into the container and make the
 * card attach itself when at least one service exists. A finished, successful services sync
 * restarts the loader, and onDestroyView destroys it. Taps go through the adapter's shared click
 * handling to the module callback, with an extra analytics event for the pharmacy packaging
 * service.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.ServicesSyncEvent;
import com.evvinex.caredroid.careapp.model.Service;
import com.evvinex.caredroid.careapp.model.dao.ServiceDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.services.ServicesAdapter;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.List;

public class CardServices extends CardFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, ServicesAdapter.OnServiceClickListener {

    public static final String TAG = CardServices.class.getCanonicalName();

    /**
     * Derived from the class tag and a fixed key, so every instance of this card uses the same
     * loader id.
     */
    private static final int SERVICES_LOADER = Authorities.createLoaderId(TAG, "services.loader.id");

    @BindView(R.id.card_services_container)
    LinearLayout mServicesContainer;

    /**
     * Starts as the fallback so mCallback is never null, even before onCreate or when the parent
     * supplies no callback.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    private ServicesAdapter mServiceAdapter;
    private PreparedQuery<Service> mServicesQuery;

    public static CardServices newInstance(Uri intent) {
        return setupInstance(new CardServices(), intent);
    }

    @Override
    public int getCardLayout() {
        return R.layout.card_services;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getLoaderManager().initLoader(SERVICES_LOADER, null, this);
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance from the URI's person id; onCreateLoader and every
        // restart reuse this prepared query.
        mServicesQuery = buildServicesQuery(Content.get(), getUri());
        mServiceAdapter = new ServicesAdapter(getActivity(), this);
        // The parent fragment must implement ModuleCallback or this cast throws; a null parent is
        // replaced by the fallback in setCallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with initLoader in onActivityCreated, so each new view starts from a fresh loader
        // rather than the previous one.
        getLoaderManager().destroyLoader(SERVICES_LOADER);
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        if (id == SERVICES_LOADER) {
            // Any other id returns null; this fragment only ever starts SERVICES_LOADER.
            return Content.get().getBaseDao(Service.class).getSessionListLoader(getActivity(), mServicesQuery, true);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
        // Results that arrive after the view is gone are dropped.
        if (!ensureView()) {
            return;
        }
        // A null, raw-less or empty result leaves the container and the card's attachment as they
        // are.
        if (data != null && data.getRaw() != null && data.getCount() > 0) {
            ServicesAdapter.buildServicesView(getActivity(), mServicesContainer, (List<Service>) data.getRaw(), mServiceAdapter);

            // The card attaches itself only after a non-empty result, and only if it is not
            // already attached.
            if(!isAttachedToView()) attachSelf();
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {

    }

    @Override
    public void onServiceClickAsked(Service service) {

        //Analytics
        if (TextUtils.equals(service.mName, "pharmacy_packaging")) {
            Analytics.builder()
                    .widgetTapped()
                    .dashboard()
                    .widgetType("Pharmacy")
                    .widgetState("View pharmacy offer")
                    .trackEvent();
        }

        ServicesAdapter.onServiceClickAsked(service, getUri(), mCallback);
    }

    @Subscribe
    public void onSyncServicesChanged(ServicesSyncEvent event) {
        // Progress must equal exactly 100, so intermediate progress events never trigger a reload.
        if (event.getProgress() != 100) {
            return;
        }
        if (!CareDroidException.isSuccess(event.getResult())) {
            return;
        }

        Loader<LoaderResult> loader = getLoaderManager().getLoader(SERVICES_LOADER);
        // A restart needs a live view and a loader that exists and is not reset, so a sync that
        // ends after onDestroyView destroyed the loader does not recreate it.
        if ((getView() != null) && (loader != null) && !loader.isReset()) {
            getLoaderManager().restartLoader(SERVICES_LOADER, null, this);
        }
    }

    private static PreparedQuery<Service> buildServicesQuery(Content content, Uri intent) {
        try {
            ServiceDao servicesDao = (ServiceDao) content.getBaseDao(Service.class);
            QueryBuilder<Service, Long> servicesQB = servicesDao.queryBuilder();
            // Equivalent to selecting services WHERE person_local_id equals the URI's person id,
            // ORDER BY layout_order ascending.
            servicesQB.orderBy("layout_order", true).where().eq("person_local_id", ModuleUri.getPersonId(intent));
            return servicesQB.prepare();
        } catch (SQLException e) {
            // A preparation failure is rethrown unchecked, so onCreate fails rather than leaving
            // mServicesQuery null.
            throw new RuntimeException(e);
        }
    }

    private void setCallback(ModuleCallback callback) {
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }
}
