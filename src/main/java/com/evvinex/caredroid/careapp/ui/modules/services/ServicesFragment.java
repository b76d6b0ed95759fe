/*
 * Shows one person's services, loaded by a query filtered on the person id from the module URI and
 * sorted by layout order. The list view is rebuilt with ServicesAdapter whenever results arrive.
 * onCreate prepares the query, adapter and callback before the view exists; onViewCreated starts
 * the loader, and a successful, finished services sync restarts it. Service clicks from the
 * adapter come back here and are forwarded, with the module URI, to the parent fragment's
 * ModuleCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.services;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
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
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.NestedScrollViewScrollableContainer;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.List;

public class ServicesFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<LoaderResult>,
        ServicesAdapter.OnServiceClickListener {

    public final static String TAG = ServicesFragment.class.getCanonicalName();

    /**
     * Loader id derived from the class name and shared by the init, lookup and restart calls
     * below.
     */
    private static final int SERVICES_LOADER = Authorities.createLoaderId(TAG, "services.loader.id");

    private final static String SERVICE_OPENED = Authorities.createStateConst(TAG, "service.opened");

    /**
     * Handed the scroll view in onCreateView, once super.onCreateView has returned the inflated
     * view.
     */
    private final NestedScrollViewScrollableContainer mNestedScrollViewScrollableContainer = new NestedScrollViewScrollableContainer();

    @BindView(R.id.module_services_root)
    NestedScrollView mScrollRoot;

    @BindView(R.id.module_services_container)
    LinearLayout mServicesContainer;

    private PreparedQuery<Service> mServicesQuery;

    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    private ServicesAdapter mServiceAdapter;

    /**
     * Factory method
     * @param uri a module uri
     * @return the new instance, ready to be attached to enclosing container
     */
    public static ServicesFragment newInstance(final Uri uri) {
        return setupInstance(new ServicesFragment(), uri);
    }

    /*
     * Database queries
     */

    private static PreparedQuery<Service> buildServicesQuery(final Content content, final Uri moduleUri) {
        // Ascending layout_order sets the order in which buildServicesView lays out rows. SQL
        // errors are rethrown unchecked, so onCreate need not handle them.
        try {
            final ServiceDao dao = (ServiceDao) content.getBaseDao(Service.class);
            final QueryBuilder<Service, Long> queryBuilder = dao.queryBuilder();

            queryBuilder
                    .orderBy("layout_order", true)
                    .where()
                    .eq("person_local_id", ModuleUri.getPersonId(moduleUri));

            return queryBuilder.prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * Lifecycle
     */

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance; the loader reuses this prepared query on every
        // restart.
        mServicesQuery = buildServicesQuery(content(), getUri());
        mServiceAdapter = new ServicesAdapter(getActivity(), this);
        // The cast throws if the parent fragment is not a ModuleCallback. A missing parent gives
        // null, which setCallback replaces with the fallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, parent, savedInstanceState);
        mNestedScrollViewScrollableContainer.setScrollableView(mScrollRoot);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started only once the view exists, since results are drawn into it; initLoader reuses an
        // existing loader and its last result.
        getLoaderManager().initLoader(SERVICES_LOADER, null, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_services;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mNestedScrollViewScrollableContainer;
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(final int id, final Bundle args) {
        if (id == SERVICES_LOADER) {
            ServiceDao baseDao = content().getBaseDao(Service.class);
            return baseDao.getSessionListLoader(getBaseActivity(), mServicesQuery, true);
        }
        return null;
    }

    @Override
    public void onLoadFinished(final Loader<LoaderResult> loader, final LoaderResult result) {
        // If ensureView reports false, the result is dropped.
        if (!ensureView()) {
            return;
        }

        // An empty or missing result leaves the previous views in place, because the container is
        // cleared only inside buildServicesView.
        if ((result != null) && (result.mRaw != null) && (result.mCount > 0)) {
            final List<Service> services = (List<Service>) result.mRaw;
            ServicesAdapter.buildServicesView(getActivity(), mServicesContainer, services, mServiceAdapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
    }

    /*
     * ServicesAdapter.OnServiceClickListener
     */

    @Override
    public void onServiceClickAsked(Service service) {
        ServicesAdapter.onServiceClickAsked(service, getUri(), mCallback);
    }

    /*
     * Events
     */

    @Subscribe
    public void onSyncServicesChanged(ServicesSyncEvent event) {
        int progress = event.getProgress();

        // Only a completed, successful services sync triggers a reload; partial progress and
        // failures are ignored.
        if ((progress == 100) && (CareDroidException.isSuccess(event.getResult()))) {
            Loader<LoaderResult> loader = getLoaderManager().getLoader(SERVICES_LOADER);
            // The restart needs a live view and a loader that exists and has not been reset, so a
            // sync finishing without a view does not create a loader.
            if ((getView() != null) && (loader != null) && (!loader.isReset())) {
                getLoaderManager().restartLoader(SERVICES_LOADER, null, this);
            }
        }
    }

    /*
     * Utils
     */

    public void setCallback(final ModuleCallback callback) {
        // Null maps to the fallback, so clicks can always call mCallback.
        mCallback = (callback != null) ? (callback) : ModuleCallback.Fallback.INSTANCE;
    }
}
