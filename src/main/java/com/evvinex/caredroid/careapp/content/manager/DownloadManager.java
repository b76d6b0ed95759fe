/*
 * Downloads an upload's file with a cancellable progress dialog, then can copy the result into a
 * cache subfolder and open it in an external viewer. downloadFile starts a FileFetcher on a thread
 * pool, and its progress updates show and advance the dialog. When the fetch finishes, it maps the
 * fetcher's error code to a toast and, if a viewer was requested, hands either the cached entry or
 * the upload's local file to DownloadFileTask. That task copies the bytes into getDownloadsFolder
 * and fires an ACTION_VIEW intent. The activity is reached only through a weak reference, so each
 * step rechecks it for null.
 */
package com.evvinex.caredroid.careapp.content.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.utils.FileCache;
import com.evvinex.caredroid.careapp.utils.FileCacheController;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.task.AsyncTaskCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class DownloadManager {

    // ------>>>>>> Static Variables
    /** Common tag used for logging statements. */
    private static final String                                   TAG = "DownloadManager";

    /** Weak reference to the activity given to the constructor. */
    public WeakReference<BaseActivity>                            mActivityRef;

    /**
     * Holds the fetch in progress; downloadFile cancels any previous one before replacing it.
     */
    public FileFetcher                                            mFileFetcher;
    /**
     * Created lazily by downloadFile and set back to null whenever it is dismissed, so the next
     * download builds a fresh dialog.
     */
    public ProgressDialog                                         mProgressDialog;


    public DownloadManager(BaseActivity activity) {
        mActivityRef = new WeakReference<BaseActivity>(activity);
    }

    /**
     * Only builds the path; the folder is created by DownloadFileTask just before the first copy.
     */
    public static File getDownloadsFolder(final Context context) {
        return new File(context.getCacheDir(), "Download");
    }

    /**
     * Cancelling the dialog lands here too, through its cancel listener; onDownloadCancelled runs
     * even when no fetch was ever started.
     */
    public void cancel() {
        if (mFileFetcher != null) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            mFileFetcher.cancel(true);
        }
        onDownloadCancelled();
    }

    /**
     * With launchDefaultViewer false the file is only fetched and the dialog and toasts are shown,
     * with nothing opened.
     */
    public void downloadFile(final Upload uploadToDownload, final boolean launchDefaultViewer) {
        final BaseActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        final Context applicationContext = activity.getApplicationContext();
        if (applicationContext == null) {
            return;
        }

        // Only one fetch runs per manager; a new call cancels the earlier fetcher.
        if (mFileFetcher != null) {
            mFileFetcher.cancel(true);
        }
        if (mProgressDialog == null) {
            final String fileName = uploadToDownload.getUploadFileName();
            mProgressDialog = new ProgressDialog(activity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            mProgressDialog.setMessage(applicationContext.getString(R.string.module_upload_viewer_downloading_file, fileName));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel();
                }
            });
        }

        final FileCache fileCache = FileCacheController.getInstance().findOrCreateCache(FileCache.sFileCacheParams);
        mFileFetcher = new FileFetcher(activity, fileCache) {
            @Override
            public void onProgressUpdate(final Integer... values) {
                // The dialog is shown on the first progress value, not when it is built, and
                // values[0] is read as a percentage of the max of 100.
                if (mProgressDialog != null) {
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                    mProgressDialog.setProgress(values[0]);
                }
            }

            @Override
            public void onPostExecute(final FileCache.ReadEntry result) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // Codes 0 and 4 show no toast, 1 and 2 show their own messages, and any other code
                // falls to the generic server error toast.
                switch (mLastErrorCode) {
                    case 2:
                        CareDroidToast.makeText(activity, R.string.server_unavailable_error, CareDroidToast.Style.ALERT).show();
                        break;
                    case 1:
                        CareDroidToast.makeText(activity, R.string.error_no_internet, CareDroidToast.Style.ALERT).show();
                        break;
                    case 0:
                    case 4:
                        break;
                    default:
                        CareDroidToast.makeText(activity, R.string.server_unknown_server_error, CareDroidToast.Style.ALERT).show();
                        break;
                }

                if (launchDefaultViewer) {
                    // A null result means the fetch gave no cached entry; the upload's local file
                    // path is then tried instead, if it is non-empty.
                    if (result != null) {
                        new DownloadFileTask(DownloadManager.this, uploadToDownload.getUploadFileName(), result.mContentType)
                                .executeOnExecutor(AsyncTaskCompat.THREAD_POOL_EXECUTOR, result);
                    }
                    else if (!TextUtils.isEmpty(uploadToDownload.getUploadLocalFilePath())) {
                        // A missing local file is ignored, so the user sees no viewer and no
                        // copy-error toast in that case.
                        try {
                            final File uploadFile = new File(uploadToDownload.getUploadLocalFilePath());
                            final FileInputStream uploadFileInputStream = new FileInputStream(uploadFile);
                            final String contentType = URLConnection.guessContentTypeFromName(uploadToDownload.getUploadFileName());
                            new DownloadFileTask(DownloadManager.this, uploadToDownload.getUploadFileName(), contentType)
                                    .executeOnExecutor(AsyncTaskCompat.THREAD_POOL_EXECUTOR, uploadFileInputStream);
                        }
                        catch (FileNotFoundException e) {
                            // Nothing to do.
                        }
                    }
                }

                // Runs after every finished fetch, whether it succeeded or failed.
                onDownloadComplete();
            }
        };
        mFileFetcher.executeOnExecutor(AsyncTaskCompat.THREAD_POOL_EXECUTOR, uploadToDownload);
    }

    /**
     * Empty hook for subclasses, called at the end of each fetch's onPostExecute.
     */
    public void onDownloadComplete() {

    }

    /**
     * Empty hook for subclasses, called from every cancel().
     */
    public void onDownloadCancelled() {

    }

    /** Copies a cached entry or a stream into the downloads folder and opens it in the default viewer. */
    private class DownloadFileTask extends AsyncTaskCompat {

        /**
         * Used as the file's name inside the downloads folder.
         */
        final String fileName;
        private final String contentType;
        private final DownloadManager downloadManager;

        /**
         * The only error code this task sets; mLastErrorCode is written in doInBackground and read
         * in onPostExecute.
         */
        int ERROR_UNABLE_TO_COPY_FILE = 1;
        int mLastErrorCode = 0;

        public DownloadFileTask(DownloadManager downloadManager, String fileName, String contentType) {
            this.downloadManager = downloadManager;
            this.fileName = fileName;
            this.contentType = contentType;
        }

        @Override
        public Object doInBackground(final Object... params) {
            InputStream inputStream = null;
            FileCache.ReadEntry readEntry = null;
            // The single parameter is either a FileCache.ReadEntry, whose snapshot stream at index
            // 2 is copied, or a plain InputStream.
            final Object objectToCopy = params[0];
            if (objectToCopy instanceof FileCache.ReadEntry) {
                readEntry = (FileCache.ReadEntry) objectToCopy;
                if (readEntry.mSnapshot != null) {
                    inputStream = readEntry.mSnapshot.getInputStream(2);
                }
            }
            else {
                inputStream = (InputStream) objectToCopy;
            }

            File downloadFile = null;
            FileOutputStream fileOutputStream = null;
            try {
                mLastErrorCode = 0;
                // If the activity is gone, null is returned with code 0; onPostExecute then finds
                // the activity gone too and does nothing.
                final BaseActivity activity = downloadManager.mActivityRef.get();
                if (activity == null) {
                    return downloadFile;
                }
                final File downloadFolder = getDownloadsFolder(activity);
                downloadFile = new File(downloadFolder, fileName);
                // Comparing canonical paths keeps the target inside the downloads folder: a
                // fileName of "../x" resolves to the cache directory itself, fails the prefix
                // test, and nothing is written.
                final String downloadFolderPath = downloadFolder.getCanonicalPath() + File.separator;
                if (!downloadFile.getCanonicalPath().startsWith(downloadFolderPath)) {
                    mLastErrorCode = ERROR_UNABLE_TO_COPY_FILE;
                    downloadFile = null;
                    return downloadFile;
                }
                // An existing file of the same name is reused without copying; the finally block
                // still closes the streams.
                if (downloadFile.exists()) {
                    // File already exists
                    return downloadFile;
                }
                // mkdirs returns false when the folder already exists, so isDirectory separates
                // that case from a real failure.
                if (!downloadFolder.mkdirs() && !downloadFolder.isDirectory()) {
                    mLastErrorCode = ERROR_UNABLE_TO_COPY_FILE;
                    downloadFile = null;
                    return downloadFile;
                }
                fileOutputStream = new FileOutputStream(downloadFile);
                IOUtils.copy(inputStream, fileOutputStream);
            }
            catch (IOException e) {
                mLastErrorCode = ERROR_UNABLE_TO_COPY_FILE;
            }
            catch (Exception e) {
                Log.e(TAG, "launchDefaultViewer - " + e);
                mLastErrorCode = ERROR_UNABLE_TO_COPY_FILE;
            }
            finally {
                // Both the cache entry and its stream are closed whatever path the try took.
                if (readEntry != null) {
                    readEntry.close();
                }
                // Close the snapshot
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(fileOutputStream);
            }
            // On any error a partly written file is deleted and null is returned, so onPostExecute
            // shows the copy-error toast.
            if (mLastErrorCode != 0) {
                if (downloadFile != null && downloadFile.exists()) {
                    downloadFile.delete();
                }
                downloadFile = null;
            }
            return downloadFile;
        }

        @Override
        public void onPostExecute(final Object result) {
            final File downloadFile = (File) result;
            final BaseActivity activity = downloadManager.mActivityRef.get();
            if (activity == null) {
                return;
            }
            // A null file with code 0 also reaches the else branch, as when the activity was gone
            // during the copy but has since come back.
            if (downloadFile != null && mLastErrorCode == 0) {
                try {
                    final Uri sharedContentUri = PlatformUtils.getShareUri(activity, downloadFile.getAbsolutePath());
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(sharedContentUri, contentType);
                    // NEW_TASK lets the viewer start in its own task, and the read grant lets the
                    // receiving app open the content Uri.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                }
                catch (Exception e) {
                    // Any failure to start the viewer, such as no app handling ACTION_VIEW for
                    // this type, shows the open-failed toast.
                    new CareDroidToast(activity, activity.getString(R.string.module_upload_viewer_open_failed), CareDroidToast.Style.ALERT, 0).show();
                }
            }
            else {
                new CareDroidToast(activity, activity.getString(R.string.module_upload_viewer_file_copy_error), CareDroidToast.Style.ALERT, 0).show();
            }
        }
    }
}
