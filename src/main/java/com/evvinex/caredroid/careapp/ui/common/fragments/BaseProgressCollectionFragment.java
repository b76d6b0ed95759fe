package com.evvinex.caredroid.careapp.ui.common.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Base for a fragment that shows a collection loaded through one loader and reacts to sync events
 * for one person. Subclasses must override getLoaderId with a non-zero id, or the loader never
 * starts and onCreateLoader returns null.
 */
public abstract class BaseProgressCollectionFragment<T> extends BaseProgressFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    public static final String TAG = BaseProgressCollectionFragment.class.getSimpleName();

    /**
     * Id 0 means "no loader"; onViewCreated skips initLoader while getLoaderId returns it.
     */
    public static final int INVALID_LOADER_ID = 0;

    /**
     * Adapter of the collection UI, updated when the loader finishes.
     */
    public AdapterExt<List<T>> mAdapter;

    /**
     * Member used to hold the event person id. Only sync events for this
     * {@link com.evvinex.caredroid.careapp.model.Person} are handled.
     */
    public long mWaitForLoadCollectionForPersonId;

    /**
     * Does syncing an error.
     */
    public boolean mHasErrorWhileLoading = false;

    /**
     * Is the syncing was done/finished?
     */
    public boolean mFinishToLoadCollection = false;

    /**
     * Cached current count available items.
     */
    public int mCollectionCount = 0;

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<LoaderResult> onCreateLoader(final int id, final Bundle args) {
        // Only the loader id this fragment owns is created; any other id yields null.
        return id == getLoaderId() ? getLoader(id, getLoaderArgs()) : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(final Loader<LoaderResult> loader, final LoaderResult result) {
        // Results from other loaders sharing this callback are ignored.
        if (loader.getId() == getLoaderId()) {
            // The adapter stays null when getAdapter is not overridden; the count is still cached
            // below, so the empty and content states keep working without it.
            if (mAdapter != null) {
                mAdapter.updateCollection(getCollectionFromResult(result));
            }

            // Cache the current count of the collection
            mCollectionCount = result != null ? (int) result.mCount : 0;

            // Runs after both the adapter and mCollectionCount are updated, because updateView
            // decides the state from the cached count.
            updateView();
        }
    }

    @Override
    public void onLoaderReset(final Loader<LoaderResult> loader) {
        // NOOP
    }

    /**
     * The loader is destroyed before the view goes away so a late result cannot update a detached
     * adapter or view.
     */
    @Override
    public void onDestroyView() {
        // Destroy the collection loader
        getLoaderManager().destroyLoader(getLoaderId());

        super.onDestroyView();
    }

    /**
     * The collection syncing state changed.
     */
    @Subscribe
    public void onSyncChanged(final SyncEvent event) {
        // Passes the stored person id, not one from the event, so the id check in
        // onSyncCollectionChange always matches for this entry point.
        onSyncCollectionChange(getWaitForLoadCollectionForPersonId(), event.mResult, event.mProgress);
    }


    /**
     * Collection synchronized state changed.
     *
     * @param instigatingPersonId Person id of the active {@link com.evvinex.caredroid.careapp.model.Person} changed.
     * @param result              Result of the sync.
     * @param progress            Of the sync process.
     */
    public void onSyncCollectionChange(final long instigatingPersonId,
                                       @NonNull final CareDroidException result,
                                       final int progress) {
        // Sync changes for any other person leave the loading flags untouched.
        if (instigatingPersonId != mWaitForLoadCollectionForPersonId) {
            return;
        }

        // An error also counts as finished, so the empty state can show instead of waiting for
        // progress to reach 100.
        mHasErrorWhileLoading = !CareDroidException.isSuccess(result);
        mFinishToLoadCollection = mHasErrorWhileLoading || progress == 100;

        // Update the view while an error happened during the syncing.
        if (mHasErrorWhileLoading) {
            // Only when the container holds no more than the minimum (empty state) views
            if (getScrollableContainer() != null && getScrollableContainer().getChildCount() == CardsWrapper.getMinCount()) {
                // Shows the empty state only when the container holds no cards beyond the minimum;
                // loaded cards are kept visible on a sync error.
                updateViewWhenNoData(false, true);
            }
        } else if (mFinishToLoadCollection) {
            // Is the syncing was done, try to restart the loader.
            restartCollectionLoaderForPerson(instigatingPersonId);
        }
    }

    /**
     * The adapter is attached before the loader starts, so the first onLoadFinished already has a
     * target.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set the adapter for the collection UI
        mAdapter = getAdapter();
        if (mAdapter != null && getScrollableContainer() != null) {
            getScrollableContainer().setAdapter(mAdapter);
        }

        // Init the collection loader
        if (shouldLoaderAutoStart() && getLoaderId() != INVALID_LOADER_ID) {
            getLoaderManager().initLoader(getLoaderId(), getLoaderArgs(), this);
        }
    }

    //----------------------------------------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------------------------------------

    /**
     * Restart the collection loader to reload data and refresh adapter.
     */
    public void restartCollectionLoaderForPerson(final long personId) {
        // Restart only happens once the loader exists (started by initLoader) and the view is
        // present; otherwise the call does nothing.
        final Loader<LoaderResult> collectionLoader = getLoaderManager().getLoader(getLoaderId());

        if (ensureView() && collectionLoader != null) {
            getLoaderManager().restartLoader(getLoaderId(), getLoaderArgs(), this);
        }
    }

    /**
     * Should the loader auto start.
     */
    public boolean shouldLoaderAutoStart() {
        // Override with false to start the loader later through restartCollectionLoaderForPerson
        // or initLoader.
        return true;
    }

    /**
     * Update the view when the content must be displayed or hide.
     */
    public void updateView() {
        // Order matters: zero items while sync is still running keeps the current view, zero items
        // after sync finishes shows the empty state, and any items show the content. An empty
        // container is always animated in, even when transitions are off.
        if (mCollectionCount == 0 && !mFinishToLoadCollection) {
            // While not get results and loader still running, reset state
            prepateViewForUpdate();
        } else if (mCollectionCount == 0 && mFinishToLoadCollection) {
            // While not get results and loader has finish, display the empty state
            updateViewWhenNoData(!mFinishToLoadCollection, true);
        } else if (getView() != null &&
                getScrollableContainer() != null &&
                getScrollableContainer().getChildCount() == CardsWrapper.getMinCount()) {
            // The scrollable container only contains the min (empty state) view
            // Hence, we need to enforce the animation
            showContentWithAnimation(true);
        } else if (!mContentTransitionable) {
            // Should display the view without any animation!
            showContentWithoutAnimation(true);
        } else {
            // Enforce animation to display the content view
            showContentWithAnimation(true);
        }
    }

    //----------------------------------------------------------------------------------------------------
    // Getter / Setter
    //----------------------------------------------------------------------------------------------------

    /**
     * Get ID loader for the collection loader.
     */
    public int getLoaderId() {
        // Default id 0 disables the loader; subclasses return their own non-zero id.
        return INVALID_LOADER_ID;
    }

    /**
     * Get the current person id reference by the instigating event.
     */
    public long getWaitForLoadCollectionForPersonId() {
        return mWaitForLoadCollectionForPersonId;
    }

    /**
     * Set the current person instigating the sync event.
     */
    public void setWaitForLoadCollectionForPersonId(final long personId) {
        mWaitForLoadCollectionForPersonId = personId;
    }

    //----------------------------------------------------------------------------------------------------
    // Abstracts
    //----------------------------------------------------------------------------------------------------

    /**
     * Get the adapter instance to update data when the loader finish.
     */
    @Nullable
    public AdapterExt<List<T>> getAdapter() {
        // Default null means no adapter is set on the scrollable container.
        return null;
    }

    /**
     * The list view showing the collection, for callers that scroll it; null when the fragment
     * has none.
     */
    public AdapterView getAdapterView() {
        return null;
    }

    /**
     * Get the loader instance to load the collection data.
     *
     * @param id The id of the loader to create
     * @param args The arguments of the loader to create
     */
    public abstract Loader getLoader(final int id , final Bundle args);

    /**
     * Get the arguments of the loader.
     *
     * @return the arguments of the loader
     */
    public Bundle getLoaderArgs() {
        // The shared empty bundle is passed to both initLoader and restartLoader, so the arguments
        // do not change between restarts.
        return Bundle.EMPTY;
    }

    /**
     * Get the collection of data out of the feature result collection format.
     *
     * @param result The result to parse to extract the collection
     * @return the collection of parsed items.
     */
    public abstract List<T> getCollectionFromResult(final LoaderResult result);

    protected abstract int getContentType();

    @Override
    protected abstract int getLayoutId();

    @Override
    public View getRootView() {
        // Requires getScrollableContainer to return a non-null value here, or this throws.
        return getScrollableContainer().getView();
    }
}
