/*
 * Downloads a medication-share document over HTTP into the app cache, and sets up the WebView that
 * shows such documents. The task's constructor empties a cache folder, picks the target file,
 * reads the current session and shows a horizontal progress dialog at once. run then streams the
 * response body into that file while publishing byte counts. The completion hooks hide the dialog
 * and report, through a weakly held callback, either success with the file, failure, or
 * cancellation.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvinex.caredroid.careapp.utils.FileUtilsExt;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import okhttp3.Response;

import org.apache.commons.io.IOUtils;

public class MedicationShareUtils {
    /**
     * Applies zoomable, wide-viewport, non-caching settings with JavaScript on, sets the app's
     * HTTP user agent, attaches both clients and returns the same WebView for chaining.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static WebView configureWebView(Context context, WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        final WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setUserAgentString(HttpExecutor.getHttpUserAgent(context));
        // Both cache switches are off so each load fetches the document from the server again.
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        return webView;
    }

    /**
     * Generic arguments: a Uri to fetch, Long progress values as bytes downloaded and bytes
     * expected, and a Boolean result telling whether the body was fully written.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class DownloadDocumentTask extends AuthenticatedAsyncTask<BaseActivity, Uri, Long, Boolean> {
        @SuppressWarnings("WeakerAccess")
        public interface Callback {
            void onDownloadDocumentSucceed(File documentFile);
            void onDownloadDocumentCancelled();
            void onDownloadDocumentFailed();

            /**
             * No-op callback that serves as the initial target of mCallback until the constructor
             * replaces it.
             */
            final class Fallback implements Callback {
                public static final Callback INSTANCE = new Fallback();

                @Override
                public void onDownloadDocumentSucceed(File documentFile) {
                }

                @Override
                public void onDownloadDocumentCancelled() {
                }

                @Override
                public void onDownloadDocumentFailed() {
                }
            }
        }

        /**
         * Target file in the cache folder; handed to the callback on success and deleted again
         * when run throws.
         */
        public File mDocumentFullFileName;
        public ProgressDialog mProgressDialog;
        public Session mSession;

        /**
         * Weak, so an activity or fragment used as callback is not kept alive by the task; once it
         * has been collected, completion events are dropped by the null checks below.
         */
        public WeakReference<Callback> mCallback = new WeakReference<Callback>(Callback.Fallback.INSTANCE);

        public DownloadDocumentTask(BaseActivity mActivity, EnhancedAsyncTask.Tracker tracker, String dialogMessage, String fileName, Callback callback) {
            super(mActivity, tracker);

            mCallback = new WeakReference<Callback>(callback);

            // The session is read now, during construction, and attached later to the request
            // built in run.
            mSession = getSession();

            final File fullFolder = new File(mActivity.getCacheDir(), "med_share_documents");
            // When the folder cannot be created, the failure is only reported and construction
            // goes on; opening the output file in run then throws, and run returns false.
            if (!fullFolder.exists() && !fullFolder.mkdirs()) {
                CareDroidBugReport.report(new Exception("Can't create document dir " + fullFolder.toString()));
            } else {
                // purge old document files in cache
                FileUtilsExt.deleteFiles(fullFolder, false);
            }
            // Makes sure no file of that name remains before the download starts.
            mDocumentFullFileName = new File(fullFolder, fileName);
            if (mDocumentFullFileName.exists()) {
                mDocumentFullFileName.delete();
            }

            mProgressDialog = new ProgressDialog(mActivity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            mProgressDialog.setMessage(dialogMessage);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelling the dialog goes through the tracker's cancellAllInterrupt rather than
            // through this task alone.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getTracker().cancellAllInterrupt();
                }
            });
            // The dialog is shown as soon as the task is constructed, so construction has to
            // happen on the UI thread.
            mProgressDialog.show();
        }

        /**
         * Returns the active session, or null when none is active or the lock is refused; the lock
         * is released in finally only when a session was obtained.
         */
        private Session getSession() {
            Session session = null;
            try {
                if (SessionController.getInstance().isSessionActive() && SessionController.getInstance().lockSession("MedicationShareUtils")) {
                    session = SessionController.getInstance().get();
                }
            } finally {
                if (session != null) {
                    SessionController.getInstance().unlockSession();
                }
            }
            return session;
        }

        /**
         * Hides the dialog and reports cancellation only if the callback still exists.
         */
        @Override
        public void onCancelled(Boolean result) {
            mProgressDialog.hide();
            if (mCallback.get() != null) {
                mCallback.get().onDownloadDocumentCancelled();
            }
        }

        /**
         * A false result, whether from a response outside 200–299 or from an exception caught in
         * run, ends in onDownloadDocumentFailed.
         */
        @Override
        public void onPostExecute(Boolean success) {
            mProgressDialog.hide();
            if (success) {
                if (mCallback.get() != null) {
                    mCallback.get().onDownloadDocumentSucceed(mDocumentFullFileName);
                }
            } else {
                if (mCallback.get() != null) {
                    mCallback.get().onDownloadDocumentFailed();
                }
            }
        }

        @Override
        public void onProgressUpdate(Long... values) {
            // values[0] is bytes written so far and values[1] is the Content-Length, which OkHttp
            // reports as -1 when the server sends none.
            mProgressDialog.setMax(values[1].intValue());
            mProgressDialog.setProgress(values[0].intValue());
        }

        /**
         * Example for a 20000-byte body when each read fills the buffer: reads of 8192, 8192 and
         * 3616 bytes publish 8192, 16384 and 20000 against a total of 20000, then the method
         * returns true.
         */
        @Override
        public Boolean run(Uri... uris) {
            InputStream input = null;
            OutputStream output = null;
            Response fileResponse = null;
            try {
                // request
                final Uri documentUri = uris[0];
                final HttpRequest.Builder builder = new HttpRequest.Builder(documentUri.toString());
                builder.mMethod = HttpRequest.Method.GET;
                builder.mSession = mSession;
                // The call is executed synchronously, so run blocks its thread until the response
                // arrives.
                fileResponse = HttpExecutor.getInstance().getClient()
                        .newCall(builder.build().buildRequest())
                        .execute();

                // document
                if (fileResponse.isSuccessful()) {
                    output = new FileOutputStream(mDocumentFullFileName);
                    input = fileResponse.body().byteStream();

                    long downloaded = 0;
                    long total = fileResponse.body().contentLength();
                    byte data[] = new byte[8192];
                    int count = 0;
                    // read returns -1 at end of stream; the loop also stops on a zero-byte read.
                    while ((count = input.read(data)) > 0) {
                        output.write(data, 0, count);
                        downloaded += count;
                        publishProgress(Long.valueOf(downloaded), Long.valueOf(total));
                    }

                    // Returning inside try still runs finally, which closes the response and both
                    // streams.
                    return true;
                }
            } catch (Exception ex) {
                // A failure at any point, including mid-copy, deletes the file so no partial
                // document stays in the cache.
                mDocumentFullFileName.delete();
            } finally {
                // Closed quietly so an error while closing cannot replace the method's result.
                IOUtils.closeQuietly(fileResponse);
                IOUtils.closeQuietly(input);
                IOUtils.closeQuietly(output);
            }
            // Reached for unsuccessful responses and after any caught exception.
            return false;
        }
    }
}
