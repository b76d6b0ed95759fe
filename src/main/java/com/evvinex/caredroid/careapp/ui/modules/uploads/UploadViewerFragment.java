/*
 * Shows a single upload of a person. An ORMLite loader reads the row whose id comes from the
 * fragment URI, and each delivery goes through updateUploadInfos, which keeps the row in mUpload
 * and fills the filename, description, dates and button labels. The buttons and the delete menu
 * item act on mUpload, so they do nothing until that first delivery. Saving a changed description
 * stores the row under UPLOAD_SAVER_ID, and the matching StoreContentEvent on the bus then
 * notifies the Upload DAO and requests a sync. An uploads sync that finishes for the same person
 * restarts the loader. The open button hands the upload to a DownloadManager that is replaced on
 * each tap and cancelled when the view is destroyed, while the delete button removes only the
 * cached local copy.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.content.manager.DownloadManager;
import com.evvinex.caredroid.careapp.content.manager.FileFetcher;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.events.sync.UploadsSyncEvent;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.FileCache;
import com.evvinex.caredroid.careapp.utils.FileCacheController;
import com.evvinex.caredroid.careapp.utils.task.AsyncTaskCompat;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;

/**
 * Serves as the loader callbacks for the single-upload query and as the click listener for the
 * three action buttons.
 */
public class UploadViewerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, View.OnClickListener {

    public static final String TAG = UploadViewerFragment.class.getSimpleName();

    /**
     * Built from TAG plus a name; onCreateLoader and onLoadFinished compare against it.
     */
    public static final int UPLOAD_LOADER_ID = Authorities.createLoaderId(TAG, "uploadLoaderId");

    /**
     * Identifies this fragment's description store; onStoreEvent ignores store results carrying
     * any other id.
     */
    public static final long UPLOAD_SAVER_ID = Authorities.createLoaderId(TAG, "uploadSaverId");

    /**
     * Bundle key under which onSaveInstanceState keeps mAnalyticToken for onCreate to restore.
     */
    public static final String KEY_ANALYTICS_TOKEN = Authorities.createKeyConst(TAG, "analyticsToken");

    /**
     * Never null, because setCallback swaps null for the fallback instance, so calls on it need no
     * check.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Built in onCreate from the URI's entity id, and matches that upload only while it is not
     * flagged deleted.
     */
    public PreparedQuery<Upload> mUploadQuery;

    /**
     * Last row delivered by the loader. It is null until the first delivery, and the action
     * handlers return early while it is.
     */
    public Upload mUpload;

    public View mContent;

    public Button mDeleteButton;

    public Button mOpenButton;

    /**
     * Current download. openWith replaces it on each tap, and onDestroyView cancels it.
     */
    public DownloadManager mDownloadManager;

    /**
     * Passed to trackOnce in openWith, and kept across state saves so a recreated fragment keeps
     * the same token.
     */
    public String mAnalyticToken;

    @BindView(R.id.toolbar)
    public Toolbar mToolbar;

    /*------------------------------------------------------------*
     * Lifecycle
     *------------------------------------------------------------*/

    public static UploadViewerFragment newInstance(Uri uri) {
        UploadViewerFragment uploadViewerFragment = new UploadViewerFragment();
        Bundle args = new Bundle();
        // Stores the module URI in the arguments under the base class key.
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        uploadViewerFragment.setArguments(args);
        // Retaining the instance keeps mUpload and mAnalyticToken across configuration changes,
        // and onResume then refills the new views from mUpload.
        uploadViewerFragment.setRetainInstance(true);

        return uploadViewerFragment;
    }

    /*------------------------------------------------------------*
     * Inherited
     *------------------------------------------------------------*/

    @Override
    public void onResume() {
        // After the view is recreated, the retained mUpload is already known, so the fields are
        // filled without waiting for the loader.
        if (mUpload != null) {
            updateUploadInfos(mUpload);
        }
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_upload_viewer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader starts only once the activity exists, and its results arrive in
        // onLoadFinished.
        getLoaderManager().initLoader(UPLOAD_LOADER_ID, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The query needs the entity id from the URI, so it must be prepared here, before
        // onActivityCreated starts the loader.
        final long uploadId = ModuleUri.getEntityId(getUri());
        mUploadQuery = UploadsAdapter.prepareUploadQuery(uploadId);
        setHasOptionsMenu(true);
        // The parent fragment is cast to ModuleCallback. A null parent yields the fallback
        // callback through setCallback.
        setCallback((ModuleCallback) getParentFragment());

        // Setup analytics
        if (TextUtils.isEmpty(mAnalyticToken)) {
            // A fresh token is the current UTC time. A token found in the saved bundle overrides
            // it, so a recreated fragment keeps tracking under its first token.
            mAnalyticToken = DateUtils.getTimeNowUTCStr();
            if (savedInstance != null) {
                mAnalyticToken = savedInstance.getString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in mContent because updateUploadInfos and saveFileDescription look up their widgets
        // in this view.
        mContent = super.onCreateView(inflater, container, savedInstanceState);

        // Do the menu
        mToolbar.inflateMenu(R.menu.toolbar_viewer);
        // The viewer has no edit mode; the description is edited in place and stored with the save
        // button.
        mToolbar.getMenu().findItem(R.id.menu_edit).setVisible(false);
        // Navigating back asks the module host to close with a cancelled edit, built with
        // forEveryone.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the delete item is handled. Returning false leaves any other item to other
                // handlers.
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        onDeleteItemAsked();
                        return true;
                }
                return false;
            }
        });

        // Do the action buttons
        mDeleteButton = mContent.findViewById(R.id.module_upload_viewer_delete_button);
        // Both buttons share onClick, which dispatches on the view id.
        mDeleteButton.setOnClickListener(this);

        mOpenButton = mContent.findViewById(R.id.module_upload_viewer_open_with_button);
        mOpenButton.setOnClickListener(this);
        // The save button is not kept in a field because its label and visibility never change.
        final ImageButton saveButton = mContent.findViewById(R.id.module_upload_viewer_save_button);
        saveButton.setOnClickListener(this);

        return mContent;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == UPLOAD_LOADER_ID) {
            // Only the upload loader id is served; any other id gets null.
            return OrmliteLoader.createLoader(getActivity(), Upload.class, mUploadQuery);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        if (loader.getId() == UPLOAD_LOADER_ID) {
            // The first row is the upload. If there is none, no row with this id is left unflagged
            // as deleted, so the viewer asks the host to close through the default close URI.
            Upload upload = (Upload) result.getFirstRaw();
            if (upload != null) {
                updateUploadInfos(upload);
            } else {
                mCallback.onModuleActionAsked(ModuleUtils.makeDefaultCloseUri(getUri()));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        final int id = loader.getId();
    }

    @Override
    public void onClick(View v) {
        // Each button works on mUpload, which is null until the loader delivers it.
        if (mUpload == null) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.module_upload_viewer_delete_button:
                deleteLocalCopy();
                break;

            case R.id.module_upload_viewer_open_with_button:
                openWith();
                break;

            case R.id.module_upload_viewer_save_button:
                saveFileDescription();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets onCreate restore the same analytics token after the fragment is recreated.
        outState.putString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // The loader is destroyed with the view so no further rows are delivered into views that
        // are going away. Any running download is cancelled and dropped, so openWith starts fresh.
        getLoaderManager().destroyLoader(UPLOAD_LOADER_ID);
        if (mDownloadManager != null) {
            mDownloadManager.cancel();
            mDownloadManager = null;
        }
        super.onDestroyView();
    }

    /*------------------------------------------------------------*
     * Bus
     *------------------------------------------------------------*/

    @Subscribe
    public void onStoreEvent(final StoreContentEvent event) {
        // Store results from other screens share the bus, so only this fragment's saver id is
        // handled.
        if (event.mLoaderId == UPLOAD_SAVER_ID) {
            // A zero content id counts as a failure even when the result is a success.
            if (CareAppException.isSuccess(event.mResult) && event.mContentId != 0) {
                // When offline with an active session, the user is told the change will be saved
                // once online. The DAO notification and the sync request below are still issued.
                if (!NetworkController.getInstance().isOnline() && SessionController.getInstance().isSessionActive()) {
                    CareDroidToast.showText(getBaseActivity(), R.string.module_upload_viewer_save_when_online, CareDroidToast.Style.INFO);
                }
                final long personId = ModuleUri.getPersonId(getUri());
                Content.get().getSyncableDao(Upload.class, false).notifyContentChanges();
                // The person id comes from the fragment URI, the same id onSyncUploadsChanged
                // compares against.
                UiUtils.sync(getBaseActivity(), personId, 6);
            } else {
                CareDroidToast.showText(getBaseActivity(), R.string.module_upload_viewer_save_error, CareDroidToast.Style.ALERT);
            }
        }
    }

    @Subscribe
    public void onSyncChanged(final SyncEvent event) {
        if (event.isSuccess() && !event.mIsEntityGone) {
            final int progress = event.mProgress;
        }
    }

    @Subscribe
    public void onSyncUploadsChanged(final UploadsSyncEvent event) {
        // Acts only on a finished, successful uploads sync for the person shown. Restarting the
        // loader rereads the row, and if the row is gone, onLoadFinished closes the viewer.
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult)) {
            if (event.mLocalId == ModuleUri.getPersonId(getUri())) {
                getLoaderManager().restartLoader(UPLOAD_LOADER_ID, null, this);
            }
        }
    }

    /*------------------------------------------------------------*
     * API
     *------------------------------------------------------------*/

    public void setCallback(ModuleCallback callback) {
        // A null callback becomes the fallback instance, so mCallback is never null.
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    /*------------------------------------------------------------*
     * Actions
     *------------------------------------------------------------*/

    private void onDeleteItemAsked() {
        // Requires mUpload to be loaded. The menu is usable before onLoadFinished, so the request
        // is ignored until then.
        if (mUpload == null) {
            return;
        }
        final String filename = mUpload.getUploadFileName();
        // Shows a confirmation naming the file. onConfirmationDialogOK performs the delete once
        // the user confirms.
        showConfirmationDialog(filename, getString(R.string.delete_confirmation_dialog_upload));
    }

    @Override
    public void onConfirmationDialogOK() {
        super.onConfirmationDialogOK();
        // The removal event is built before the delete starts and handed to UploadDeleteAction
        // together with the URI and callback.
        final Analytics.Event event = Analytics.Event.builder()
                .itemRemoved("Upload")
                .partner(mUpload.getPartner())
                .contentTag(mUpload.getPrepopulatedContentTag())
                .build();
        new UploadDeleteAction(getBaseActivity(), getUri(), mCallback, event).start(Upload.class);
    }

    private void saveFileDescription() {
        // Reads the edited description; a null Editable is treated as an empty string.
        final ClearEditText edit = mContent.findViewById(R.id.module_upload_viewer_description);
        final Editable text = edit.getText();
        final String newDescription = text != null ? text.toString() : "";

        // TextUtils.equals treats null and empty as different. So an empty field against a null
        // body counts as a change and is stored as an empty body.
        final boolean descChanged = !TextUtils.equals(newDescription, mUpload.getBody());
        if (descChanged) {
            // When editing is not allowed, only a notice is shown and mUpload stays unchanged.
            if (UiUtils.allowEdition(mUpload)) {
                // The new body and the draft and dirty flags are set on the loaded row itself, so
                // mUpload reflects the edit before the store completes.
                mUpload.setBody(newDescription);
                mUpload.setIsDraft(false);
                mUpload.setIsDirty(true);

                // A store already running under UPLOAD_SAVER_ID is not started again. The
                // analytics event and success toast still follow.
                if (!content().edit().isSaving(UPLOAD_SAVER_ID)) {
                    content().edit().store(UPLOAD_SAVER_ID, Upload.class, mUpload);
                }

                final Analytics.Event event = Analytics.Event.builder()
                        .itemEdited("Upload")
                        .partner(mUpload.getPartner())
                        .contentTag(mUpload.getPrepopulatedContentTag())
                        .build();
                Analytics.getInstance().trackEvent(event);

                // The success toast appears as soon as the store is requested. A failed store
                // later shows an error from onStoreEvent.
                CareDroidToast.showText(getActivity(), R.string.module_upload_viewer_save_success, CareDroidToast.Style.INFO);
            } else {
                CareDroidToast.showText(getBaseActivity(), R.string.offline_content_edition_finish, CareDroidToast.Style.INFO);
            }
        }
    }

    private void updateUploadInfos(Upload upload) {
        // Keeping the row here is what enables the buttons and the delete menu item.
        mUpload = upload;
        final TextView filenameView = mContent.findViewById(R.id.module_upload_viewer_filename);
        final ClearEditText descView = mContent.findViewById(R.id.module_upload_viewer_description);
        final TextView dateChangeView = mContent.findViewById(R.id.module_upload_viewer_date_changed_value);
        final TextView dateAddView = mContent.findViewById(R.id.module_upload_viewer_date_added_value);

        filenameView.setText(upload.getUploadFileName());
        // With no body, only the hint is set. With a body, the field text is replaced on every
        // refresh, including from onResume.
        if (TextUtils.isEmpty(upload.getBody())) {
            descView.setHint(R.string.module_upload_viewer_description_hint);
        } else {
            descView.setText(upload.getBody());
        }
        // Dates are formatted only when present; otherwise the view keeps its current text.
        if (!TextUtils.isEmpty(upload.getUpdatedAt())) {
            final String dateChanged = Formatter.CZFormatter.getInstance().formatDateTime(upload.getUpdatedAt());
            dateChangeView.setText(dateChanged);
        }
        if (!TextUtils.isEmpty(upload.getCreatedAt())) {
            final String dateAdded = Formatter.CZFormatter.getInstance().formatDateTime(upload.getCreatedAt());
            dateAddView.setText(dateAdded);
        }

        // A cache hit under the upload's unique id means a local copy exists. In that case the
        // delete button shows and the open button reads open-with; otherwise the delete button is
        // hidden and the open button reads download.
        final FileCache cache = FileCacheController.getInstance().findOrCreateCache(FileCache.sFileCacheParams);
        final boolean foundLocalFile = cache.get(FileFetcher.getUniqueId(upload)) != null;
        if (foundLocalFile) {
            mDeleteButton.setVisibility(View.VISIBLE);
            mOpenButton.setText(R.string.module_upload_viewer_open_with);
        } else {
            mDeleteButton.setVisibility(View.GONE);
            mOpenButton.setText(getString(R.string.module_upload_viewer_download));
        }
    }

    /**
     * Runs on the thread pool executor. The checks and file deletion happen in the background, and
     * only the toasts and button updates run in onPostExecute.
     */
    public void deleteLocalCopy() {
        new AsyncTaskCompat<Upload, Void, Void>() {

            // Set in the background and read on the main thread; 0 means the local copy was
            // removed.
            public int mLastErrorCode = 0;
            public int ERROR_UNABLE_TO_DELETE_FILE = 1;
            public int ERROR_FILE_NOT_IN_CACHE = 2;
            public int ERROR_FILE_NOT_UPLOADED_YET = 3;

            @Override
            public Void doInBackground(Upload... params) {
                mLastErrorCode = 0;
                final Upload upload = params[0];
                // An empty local file path is taken to mean the file has been uploaded. A row
                // still holding a local path gets code 3 and nothing is deleted.
                final boolean isUploadedFile = TextUtils.isEmpty(upload.getUploadLocalFilePath());
                if (isUploadedFile) {
                    final FileCache cache = FileCacheController.getInstance().findOrCreateCache(FileCache.sFileCacheParams);
                    // The result of deleteFromCache decides whether the original file is removed
                    // as well. False yields code 2, and a failed removal of the original yields
                    // code 1.
                    final boolean mustDelete = FileFetcher.deleteFromCache(upload, cache);
                    if (mustDelete) {
                        if (!upload.deleteOriginalFile(getBaseActivity().getApplicationContext())) {
                            mLastErrorCode = ERROR_UNABLE_TO_DELETE_FILE;
                        }
                    } else {
                        mLastErrorCode = ERROR_FILE_NOT_IN_CACHE;
                    }
                } else {
                    mLastErrorCode = ERROR_FILE_NOT_UPLOADED_YET;
                }

                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // Each code maps to a toast. Only code 0 updates the buttons, giving the same
                // no-local-copy state that updateUploadInfos shows.
                if (mLastErrorCode == ERROR_UNABLE_TO_DELETE_FILE) {
                    CareDroidToast.showText(getBaseActivity(), R.string.module_upload_viewer_delete_failed_general, CareDroidToast.Style.ALERT);
                } else if (mLastErrorCode == ERROR_FILE_NOT_IN_CACHE) {
                    CareDroidToast.showText(getBaseActivity(), R.string.module_upload_viewer_delete_failed_missing, CareDroidToast.Style.INFO);
                } else if (mLastErrorCode == ERROR_FILE_NOT_UPLOADED_YET) {
                    CareDroidToast.showText(getBaseActivity(), R.string.module_upload_viewer_delete_failed_not_uploaded, CareDroidToast.Style.INFO);
                } else {
                    mDeleteButton.setVisibility(View.GONE);
                    mOpenButton.setText(getString(R.string.module_upload_viewer_download));
                    CareDroidToast.showText(getBaseActivity(), R.string.module_upload_viewer_delete_succeed, CareDroidToast.Style.INFO);
                }
            }

        }.executeOnExecutor(AsyncTaskCompat.THREAD_POOL_EXECUTOR, mUpload);
    }

    public void openWith() {
        // Any previous download is cancelled before a new manager replaces it.
        if (mDownloadManager != null) {
            mDownloadManager.cancel();
        }
        // The view event carries mAnalyticToken through trackOnce, along with the upload's partner
        // and content tag.
        final Analytics.Event event = Analytics.Event.builder()
                .trackOnce(mAnalyticToken)
                .itemViewed("Upload")
                .partner(mUpload.getPartner())
                .contentTag(mUpload.getPrepopulatedContentTag())
                .build();
        Analytics.getInstance().trackEvent(event);
        mDownloadManager = new DownloadManager(getBaseActivity());
        mDownloadManager.downloadFile(mUpload, true);
    }
}
