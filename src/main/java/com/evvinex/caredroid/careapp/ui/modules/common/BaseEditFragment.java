package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.OnClick;
import butterknife.Optional;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

/**
 * Base for edit screens: holds a working draft (mDraft) and an untouched copy (mLoadedDraft);
 * unsaved changes are detected by diffing the two, and saving clears the draft flag before storing
 * mDraft.
 */
public abstract class BaseEditFragment<T extends BaseCachedModel> extends BaseFragment
        implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    public static final String TAG = BaseEditFragment.class.getSimpleName();

    /**
     * These keys carry both drafts and the new-entity flag across a saved instance state, so an
     * edit in progress survives recreation.
     */
    public static final String KEY_LOADED_DRAFT = Authorities.createStateConst(TAG, "loadedDraft");
    public static final String KEY_CURRENT_DRAFT = Authorities.createStateConst(TAG, "currentDraft");
    public static final String KEY_IS_NEW = Authorities.createStateConst(TAG, "isNewEntity");

    /**
     * A handler.
     */
    public final Handler mHandler = new Handler();
    /**
     * A runnable to show the "progress" after some delay.
     */
    public final Runnable mShowLoadingRunnable = new Runnable() {
        // Posted with a one-second delay so quick loads never flash the progress dialog;
        // hideProgressDialog removes it if the load ends first.
        @Override
        public void run() {
            // The view may be gone by the time the delay expires.
            if (ensureView()) {
                showProgressDialog(false, R.string.loading);
            }
        }
    };
    /**
     * A runnable to show the "progress" while saving.
     */
    public final Runnable mShowSavingRunnable = new Runnable() {
        @Override
        public void run() {
            if (ensureView()) {
                showProgressDialog(false, R.string.saving);
            }
        }
    };
    /**
     * The controller to dispatch configuration callback.
     */
    public ModuleCallback mCallback;
    /**
     * A dialog.
     */
    public AlertDialog mAlertDialog;
    /**
     * The current draft.
     */
    public T mDraft;
    /**
     * The loaded draft.
     */
    public T mLoadedDraft;
    /**
     * True when the {@link #onDraftLoaded()} was dispatched.
     */
    public boolean mOnDraftLoadedDispatched;
    /**
     * True when the loaded entity is brand new (or could not be loaded).
     */
    public boolean mIsNewEntity;
    /**
     * A {@link Person} instance corresponding to the person that is currently selected.
     */
    public Person mPersonSelected;
    /**
     * A {@link Person} instance corresponding to user connected to the session.
     */
    public Person mPersonYou;

    /**
     * True when the two models differ per BaseCachedModel.diff; used to decide whether leaving the
     * screen needs confirmation.
     */
    public static <T extends BaseCachedModel> boolean diffDrafts(@NonNull T model, @NonNull T refModel) {
        return BaseCachedModel.diff(model, refModel);
    }

    /**
     * Cancel the User action.
     * <p/>
     * This method always results in the end of the edit module.
     */
    public void cancelEditFragment() {
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(getUri())
                .on(ModuleUri.getEntityName(getUri())).build());
    }

    /**
     * The {@link #onDraftLoaded()} needs to be called only once, after at least one of the Draft(s): Loaded or Empty/New
     * instance is available.
     * <p/>
     * This method dispatches that event to the subclasses once and restores the fields when the view is available.
     */
    private void dispatchDraftLoaded() {
        // Guards onDraftLoaded so it runs once per fragment instance, even though loadDraft can
        // call this again after a draft exists.
        if (!mOnDraftLoadedDispatched) {
            mOnDraftLoadedDispatched = true;
            onDraftLoaded();
        }

        // Field restore runs on every dispatch, but only while a view exists; constraints go first
        // so inputs are configured before values are set.
        if (ensureView()) {
            prepareViewConstraints();
            restoreFieldsFromDraft();
        }
    }

    @Nullable
    private T getEmptyDraftInternal() {
        // A fresh model is flagged new so later code treats the save as a creation.
        final T t = getEmptyDraft();
        if (t != null) {
            t.setIsNew(true);
        }
        return t;
    }

    /**
     * Method invoked when the concerned entity has been loaded from the database.
     *
     * @param t
     *         The loaded entity; can be NULL if the loading operation to the database failed.
     */
    @SuppressWarnings("unchecked")
    private void onDraftLoadedFromDatabase(@Nullable T t) {
        mDraft = t;
        // Computed before the empty-draft fallback, so a failed load (null) also counts as a new
        // entity for analytics.
        mIsNewEntity = mDraft == null || mDraft.isNew();

        if (mDraft == null) {
            /*
             * Nothing was loaded, not a big deal. We can still work with an Empty Draft.
             */
            mDraft = getEmptyDraftInternal();
        }
        // Dereferences mDraft: getEmptyDraft must not return null when the load yields nothing.
        mDraft.setIsDraft(true);

        // Runs before the clone below, so subclasses may adjust the draft in onDraftLoaded and
        // those adjustments become part of the reference copy.
        dispatchDraftLoaded();

        // Kept when restored from saved state, so the diff still compares against what was first
        // loaded, not against the recreated draft.
        if (mLoadedDraft == null) {
            mLoadedDraft = (T) mDraft.deepClone();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// CONFIG
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void setCallback(ModuleCallback callback) {
        // A null parent falls back to a shared no-op callback so mCallback is never null.
        if (callback == null) {
            callback = ModuleCallback.Fallback.INSTANCE;
        }
        mCallback = callback;
    }

    private void showUnsavedChangesAlert() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.module_edit_unsaved_changes);
        // Positive keeps editing (dialog just closes); negative discards via onClick.
        dialogBuilder.setPositiveButton(R.string.module_edit_keep_editing, this);
        dialogBuilder.setNegativeButton(R.string.module_edit_discard, this);
        dialogBuilder.setOnCancelListener(this);
        mAlertDialog = dialogBuilder.show();
    }

    /**
     * The entity can be edited offline only if it already exists locally and its edition is allowed.
     */
    @Override
    public boolean offlineModeSupported(Uri uri) {
        // Any lookup failure is reported and treated as unsupported.
        boolean supported = false;
        try {
            final QueryBuilder queryBuilder = Content.get().getBaseDao(getEntityClass()).queryBuilder();
            queryBuilder.where().eq("_id", ModuleUri.getEntityId(uri));
            final BaseCachedModel model = (BaseCachedModel) queryBuilder.queryForFirst();
            if (model != null && UiUtils.allowEdition(model)) {
                supported = true;
            }
        } catch (Exception e) {
            CareDroidBugReport.report("Error while trying to figure out if we can edit offline.", e);
        }
        return supported;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    /**
     * Allow to the subclasses to get the final ID used to obtain the draft loader.
     */
    public long getDraftLoaderId() {
        // Identity hash makes the id unique per fragment instance, so events meant for another
        // edit screen of the same type are ignored; it does not survive recreation.
        return Authorities.createLoaderId(TAG, "loaderId" + System.identityHashCode(this));
    }

    /**
     * Allow to the subclasses to get the final ID used to obtain the draft saver.
     */
    public long getDraftSaverId() {
        return Authorities.createLoaderId(TAG, "saverId" + System.identityHashCode(this));
    }

    /**
     * This is the entity class implemented as a {@link BaseCachedModel} identifying what we are dealing with.
     *
     * @return An implementation of {@link BaseCachedModel}.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public Class<T> getEntityClass() {
        return (Class<T>) ModulesProvider.getInstance().get(getUri()).getModelClass();
    }

    /**
     * This methods needs to return a new "Empty" model. This new "Model" would then be used to populate the fields. Typical
     * use case is when you are creating your first entity.
     *
     * @return An "Empty" model used to populate the fields.
     */
    public abstract T getEmptyDraft();

    /**
     * Method invoked when we have our {@link Person} and we can start to use it in our logic.
     *
     * @param person
     *         The {@link Person} we are dealing with.
     */
    @Override
    public void onSegmentPeopleLoaded(@NonNull Person person) {
        mPersonSelected = person;
    }

    /**
     * Method invoked when we have {@link #mPersonYou} instance available.
     * <p/>
     * This instance is used to identify the person who is creating the entity.
     *
     * @param person
     *         The {@link Person} we are dealing with.
     */
    @Override
    public void onSegmentUserLoaded(Person person) {
        mPersonYou = person;
    }

    /**
     * Method invoked when the segment have been created and can be used.
     */
    @Override
    public void onSegmentsLoaded() {
        // Loading waits until both the selected person and the session user are known, whichever
        // callback arrives last.
        if (mPersonSelected != null && mPersonYou != null) {
            loadDraft();
        }
    }

    /**
     * Allow configuring the Loader before it is used.
     *
     * @param queryBuilder
     *         The query builder to configure.
     */
    public void setupDraftLoader(@NonNull QueryBuilder<T, Long> queryBuilder) throws SQLException {
        queryBuilder.where().idEq(ModuleUri.getEntityId(getUri()));
    }

    /**
     * Method called when the current segment or the "Edit" screen is loaded to load the corresponding entity.
     */
    public void loadDraft() {
        // An existing draft (e.g. restored from state) is not reloaded; dispatch is posted so it
        // runs after the current callback returns.
        if (mDraft != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchDraftLoaded();
                }
            });
        } else {
            final QueryBuilder<T, Long> queryBuilder = Content.get().getBaseDao(getEntityClass()).queryBuilder();
            try {
                // On failure the query is still run, possibly unfiltered, after the error toast.
                setupDraftLoader(queryBuilder);
            } catch (SQLException e) {
                Log.e(TAG, "Failed to restore or load the content.", e);
                CareDroidToast.showText(getActivity(), R.string.module_edit_load_error, CareDroidToast.Style.ALERT);
            }
            loadDraftFromDatabase(queryBuilder);
        }
    }

    public boolean loadDraftFromDatabase(final QueryBuilder<T, Long> queryBuilder) {
        final long loaderId = getDraftLoaderId();
        final Class<T> entityClass = getEntityClass();
        // A second request while one is in flight is dropped and returns false.
        if (!content().edit().isLoading(loaderId)) {
            mHandler.postDelayed(mShowLoadingRunnable, 1000);
            content().edit().restore(loaderId, entityClass, queryBuilder, null);
            return true;
        }
        return false;
    }

    /**
     * Method called to verify if the {@link #mLoadedDraft} entity or in other word the model instance loaded from the local
     * database is different from the {@link #mDraft} instance which is a representation of the entity in the Fields of the View.
     * These two instances differ as soon as the User makes some changes in any of the fields.
     * <p/>
     * This method is used by specialized method such as for example {@link #hasUnsavedChanges()}.
     *
     * @param refDraft
     *         The loaded draft from the DB; in other word the reference draft.
     * @param currentDraft
     *         The current draft prepared from the Fields of the view.
     * @return True if both drafts are different; False otherwise.
     */
    public boolean hasDraftChanged(@NonNull T refDraft, @NonNull T currentDraft) {
        return diffDrafts(refDraft, currentDraft);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// SAVE
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Action performed when the user taps the "Save" button.
     */
    @Optional
    @OnClick
    public void onSaveButtonClicked() {
        saveDraft();
    }

    /**
     * Method to save the draft in the local database.
     */
    public boolean saveDraftToDatabase() {
        final long loaderId = getDraftSaverId();
        // Same single-flight rule as loading: a save already in progress makes this a no-op
        // returning false.
        if (!content().edit().isSaving(loaderId)) {
            mHandler.postDelayed(mShowSavingRunnable, 1000);
            content().edit().store(loaderId, getEntityClass(), mDraft);
            return true;
        }
        return false;
    }

    public void addAdditionalEventProperties(Analytics.Properties properties) {

    }

    public void logEntityAnalytics() {
        // Relies on mIsNewEntity as set when the draft was loaded or restored.
        final String eventName = mIsNewEntity ? "Item added" : "Item edited";
        final String moduleName = ModulesProvider.getInstance().get(getUri()).getAnalyticsType();

        final Analytics.Properties properties = Analytics.Event.builder().event(eventName).type(moduleName);
        addAdditionalEventProperties(properties);

        Analytics.getInstance().trackEvent(properties.build());
    }

    public void syncModule() {
        final Integer[] modules = { ModulesProvider.getInstance().get(getUri()).getContentType() };
        UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), modules);
    }

    /**
     * Method invoked once the {@link StoreContentEvent} event is received after saving the draft to the database. The passed
     * flag indicates if the operation to save the content to the database has gone successfully.
     *
     * @param saved
     *         True if the content has been saved with success to the database; otherwise the database operation failed completely.
     */
    public void onDraftSaved(boolean saved) {
        onDraftSaved(saved, null);
    }

    /**
     * Method invoked once the {@link StoreContentEvent} event is received after saving the draft to the database. The passed
     * flag indicates if the operation to save the content to the database has gone successfully.
     * <p/>
     * The {@code moduleResult} parameter, when given, is attached to the module action as its result.
     * <p/>
     * This method invokes {@link ModuleCallback#onModuleActionAsked} to close the edit module as sent or failed.
     *
     * @param saved
     *         True if the content has been saved with success to the database; otherwise the database operation failed completely.
     */
    public void onDraftSaved(boolean saved, @Nullable Uri moduleResult) {
        final ModuleUri moduleUriBuilder;
        if (saved) {
            logEntityAnalytics();
            syncModule();

            // Notified only on success so observers refresh after the stored data changed.
            Content.get().getSyncableDao(getEntityClass(), true).notifyContentChanges();

            moduleUriBuilder = ModuleUri.performActionEditCloseSend();
        } else {
            moduleUriBuilder = ModuleUri.performActionEditCloseFailed();
        }
        // Attached for both success and failure outcomes.
        if (moduleResult != null) {
            moduleUriBuilder.withModuleResultUri(moduleResult);
        }

        final ModuleConfig config = ModulesProvider.getInstance().get(getUri());
        mCallback.onModuleActionAsked(moduleUriBuilder.forPerson(getUri()).on(config.getName()).build());
    }

    /**
     * Method invoked when the entity loaded from the database needs to be prepared to receive the content that the User typed
     * in the field. In other word: We need to transform the content of the fields into a cached entity which we can save in the
     * database.
     *
     * @see #prepareDraftForCommit()
     */
    public abstract void prepareDraftFromFields();

    /**
     * Method invoked just before we save the draft to the database. This method gives a chance to the subclasses to update or
     * clean the loaded entity instance.
     */
    public abstract void prepareDraftForCommit();

    /**
     * Method invoked before the fields are restored from the draft.
     * <p/>
     * Here we can set body constraints like orientations or input type on the view. This method is invoked before
     * {@link #restoreFieldsFromDraft()}.
     */
    public void prepareViewConstraints() {/* OVERRIDE */
    }

    /**
     * Method invoked when the entity has been loaded or created effectively. This method allows the representation, its fields,
     * to be updated.
     * <p/>
     * Implement this method to restore all the fields as given by the current draft {@link #mDraft} instance.
     * <p/>
     * This method is invoked after {@link #onDraftLoaded()}.
     *
     * @see #onDraftLoaded()
     * @see #prepareViewConstraints()
     */
    public abstract void restoreFieldsFromDraft();

    /**
     * This method must return the draft validity. This method determines if the draft can be saved in the database. This method
     * is invoked in {@link #saveDraft()}, which is invoked by the "Save" button.
     *
     * @return True if we can perform the saving of the draft in database.
     * @see #saveDraft()
     */
    public abstract boolean isDraftValid();

    /**
     * Method invoked once when the loading of the entity is completed. <br/> Afterwards, the {@link #prepareViewConstraints()}
     * is called and then {@link #restoreFieldsFromDraft()}.
     *
     * @see #prepareViewConstraints()
     * @see #restoreFieldsFromDraft()
     */
    public abstract void onDraftLoaded();

    public final void saveDraft() {
        // Checked before reading fields, so a non-editable entity is left untouched.
        if (!UiUtils.allowEdition(mDraft)) {
            CareDroidToast.showText(getActivity(), R.string.offline_content_edition_finish, CareDroidToast.Style.INFO);
            return;
        }
        // Fields are copied into mDraft before validation so isDraftValid sees the user's input.
        prepareDraftFromFields();
        if (!isDraftValid()) {
            return;
        }

        prepareDraftForCommit();
        // Cleared only after validation passes; a rejected save leaves the draft flag set.
        mDraft.setIsDraft(false);

        saveDraftToDatabase();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// EVENT HANDLER
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void hideProgressDialog() {
        mHandler.removeCallbacks(mShowLoadingRunnable);
        mHandler.removeCallbacks(mShowSavingRunnable);
        super.hideProgressDialog();
    }

    @Override
    public void showProgressDialog(boolean cancellable, String title) {
        // Saving and loading titles are deferred by one second, like the built-in runnables; other
        // titles show immediately.
        if (TextUtils.equals(title, getString(R.string.saving))) {
            mHandler.postDelayed(mShowSavingRunnable, 1000);
        } else if (TextUtils.equals(title, getString(R.string.loading))) {
            mHandler.postDelayed(mShowLoadingRunnable, 1000);
        } else {
            super.showProgressDialog(cancellable, title);
        }
    }

    @Override
    public boolean onBackButtonPressed() {
        /* Allow the Fragment to consume the hardware button as well */
        if (!hasUnsavedChanges()) {
            cancelEditFragment();
        }
        return true;
    }

    @Override
    public boolean onToolbarBackPressed() {
        if (!hasUnsavedChanges()) {
            cancelEditFragment();
        }
        return true;
    }

    public boolean hasUnsavedChanges() {
        // Side effect: shows the unsaved-changes dialog when true, so callers must not show their
        // own.
        prepareDraftFromFields();

        // Assumes both drafts are loaded; calling before the first load completes passes nulls.
        final boolean hasChanged = hasDraftChanged(mLoadedDraft, mDraft);
        if (hasChanged) {
            showUnsavedChangesAlert();
        }
        return hasChanged;
    }

    @Optional
    @OnClick
    public void onCancelButtonClicked() {
        if (!hasUnsavedChanges()) {
            cancelEditFragment();
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        mAlertDialog = null;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        mAlertDialog = null;
        // Only "discard" closes; "keep editing" and cancel just forget the dialog.
        if (which == AlertDialog.BUTTON_NEGATIVE) {
            cancelEditFragment();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// EVENTS HANDLER
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Callback comes from the parent fragment; when absent, setCallback installs the fallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored drafts make loadDraft skip the database and onResume repopulate fields.
            mLoadedDraft = savedInstanceState.getParcelable(KEY_LOADED_DRAFT);
            mDraft = savedInstanceState.getParcelable(KEY_CURRENT_DRAFT);
            mIsNewEntity = savedInstanceState.getBoolean(KEY_IS_NEW);
        } else {
            mDraft = null;
            mLoadedDraft = null;
            mIsNewEntity = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        /* check if there is a current draft in progress - or if we restored a state */
        if (ensureView() && mDraft != null) {
            prepareViewConstraints();
            restoreFieldsFromDraft();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Captures the latest field contents so typed input is not lost on recreation.
        prepareDraftFromFields();
        outState.putParcelable(KEY_LOADED_DRAFT, mLoadedDraft);
        outState.putParcelable(KEY_CURRENT_DRAFT, mDraft);
        outState.putBoolean(KEY_IS_NEW, mIsNewEntity);
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the dialog does not outlive the view it was shown over.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        super.onDestroyView();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Event Bus
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Subscribe
    public void onRestoreDraftEvent(RestoreContentEvent evt) {
        // Bus events from other instances are filtered out by loader id.
        if (evt.mLoaderId == getDraftLoaderId()) {
            hideProgressDialog();
            //noinspection unchecked
            onDraftLoadedFromDatabase((T) evt.mContent);
        }
    }

    @Subscribe
    public void onStoreDraftEvent(StoreContentEvent evt) {
        if (evt.mLoaderId == getDraftSaverId()) {
            hideProgressDialog();
            // A save counts as successful only if no error was reported and a nonzero id came
            // back.
            onDraftSaved(CareAppException.isSuccess(evt.mResult) && evt.mContentId != 0);
        }
    }
}
