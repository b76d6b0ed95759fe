/*
 * Downloads an Upload's file from the server into a disk cache on a background task and returns a
 * readable cache entry. doInBackground builds a cache key from the person and upload ids and opens
 * any existing entry. It then sends a GET that carries the stored ETag. A 304 keeps the old entry,
 * while a success streams the body into a new edit entry, commits and flushes it, and reopens it
 * for reading. Failures are recorded in mLastErrorCode instead of being thrown, so callers read
 * that field once the task finishes. The static helpers use the same key to delete an entry.
 */
package com.evvinex.caredroid.careapp.content.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.UploadApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.utils.FileCache;
import com.evvinex.caredroid.careapp.utils.task.AsyncTaskCompat;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

/**
 * The task takes the Upload to fetch, reports progress as a percentage, and yields the read entry
 * of the cached file or null.
 */
public class FileFetcher extends AsyncTaskCompat<Upload, Integer, FileCache.ReadEntry> {

    /**
     * Copy buffer size in bytes; each read of up to this many bytes is written and then reported
     * as one progress update.
     */
    private static final int BUF_LENGTH = 8192;

    /**
     * Held weakly so a running download does not keep the activity alive; doInBackground returns
     * null once it is gone.
     */
    public WeakReference<Activity> mActivityRef;

    /**
     * The same cache is used for lookup, writing and deletion, always under the key from
     * getUniqueId.
     */
    public FileCache mFileCache;

    // 0: no error, 1: no network, 2: bad request, 3: unknown error, 4: upload without id
    public int mLastErrorCode;

    /**
     * The error code starts at 0 and is reset again at the start of each fetch attempt.
     */
    public FileFetcher(Activity referenceActivity, FileCache fileCache) {
        super();
        mActivityRef = new WeakReference<Activity>(referenceActivity);
        mFileCache = fileCache;
        mLastErrorCode = 0;
    }

    @Override
    public FileCache.ReadEntry doInBackground(Upload... params) {
        // Only the first Upload is fetched; any further arguments are ignored.
        Upload upload = params[0];
        String uniqueId = FileFetcher.getUniqueId(upload);
        FileCache.ReadEntry cacheEntry = null;

        // The session needs the application context, so nothing is fetched without a live
        // activity.
        Activity activity = mActivityRef != null ? mActivityRef.get() : null;
        if (activity == null) {
            return null;
        }
        Session session = AccountServiceHelper.getSession(activity.getApplicationContext());

        // we don't support local files, for now
        if (TextUtils.isEmpty(upload.getUploadLocalFilePath())) {
            InputStream input = null;
            FileCache.EditEntry cacheFile = null;
            OutputStream out = null;
            Response response = null;

            // The existing entry is opened before the network checks, so an offline or failed
            // attempt can still return the previously cached file along with its error code.
            cacheEntry = mFileCache.get(uniqueId);
            if (cacheEntry != null) {
                upload.getUploadFileName();
            }

            try {
                mLastErrorCode = 0;
                if (!NetworkController.getInstance().isOnline()) {
                    mLastErrorCode = 1;
                } else if (TextUtils.isEmpty(upload.getId())) {
                    // this upload does not exist on the server
                    mLastErrorCode = 4;
                } else {
                    // progress only starts at 0 when nothing is cached yet
                    if (cacheEntry == null) {
                        publishProgress(0);
                    }
                    String url = new UploadApi().getFileDownloadURL(session, upload);
                    if (!isCancelled()) {
                        Request.Builder requestBuilder = new Request.Builder().get().url(url);

                        // condition http cache with the cached ETag
                        if (cacheEntry != null) {
                            // The server can answer 304 when its ETag still matches, which avoids
                            // downloading the file again.
                            requestBuilder.addHeader("If-None-Match", cacheEntry.mETag);
                        }

                        Request request = requestBuilder.build();
                        // Runs synchronously on the task thread; the response is closed in the
                        // finally block.
                        response = HttpExecutor.getInstance().getClient().newCall(request).execute();

                        // get request response code
                        int responseCode = response.code();
                        if (!isCancelled()) {

                            // we only accept successful requests (200 - 299); a 304 keeps the cached file
                            if (!response.isSuccessful()) {
                                // A 304 leaves the error code at 0 and keeps cacheEntry as the
                                // result; any other non-2xx code sets 2 but still returns the old
                                // entry.
                                if (responseCode != 304) {
                                    mLastErrorCode = 2;
                                }
                            }

                            else {
                                // a new version is downloaded: the old cache entry is no longer needed
                                if (cacheEntry != null) {
                                    // The old read entry is closed before an edit entry is opened
                                    // under the same key.
                                    cacheEntry.close();
                                    cacheEntry = null;
                                }

                                // we extract the input stream from the response, as well as
                                // the length of the content
                                ResponseBody body = response.body();
                                long totalLength = body.contentLength();
                                input = body.byteStream();

                                // then create an editable cache file
                                String contentType = response.header("Content-Type");
                                String eTag = response.header("etag");
                                // The content type and ETag are stored with the entry, so the next
                                // fetch can send If-None-Match.
                                cacheFile = mFileCache.editEntry(uniqueId, contentType, eTag);
                                // and copy the content into this cache file
                                long total = 0;
                                out = cacheFile.mOutputStream;
                                byte[] buffer = new byte[BUF_LENGTH];
                                int count;
                                while (-1 != (count = input.read(buffer))) {
                                    if (!isCancelled()) {
                                        out.write(buffer, 0, count);
                                        total += count;
                                        // UI callback helper
                                        int percentage = (int) (100 * total / totalLength);
                                        publishProgress(percentage);
                                    } else {
                                        // Leaving the loop early skips the commit below, so a
                                        // partial copy is not committed.
                                        break;
                                    }
                                }

                                // finish processing, at last, if the process was not canceled
                                if (!isCancelled()) {
                                    // commit modifications into the disk & flush the file cache
                                    cacheFile.commit();
                                    // After the commit and flush, the entry is reopened for
                                    // reading so the caller gets the new file.
                                    mFileCache.flush();

                                    cacheEntry = mFileCache.get(uniqueId);
                                    if (cacheEntry != null) {
                                        upload.getUploadFileName();
                                    }

                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // a lost network is reported apart from other failures
                if (!NetworkController.getInstance().isOnline()) {
                    mLastErrorCode = 1;
                } else {
                    mLastErrorCode = 3;
                }
                // Only the exception text is logged; the error code is what callers see.
                Log.e("FileFetcher", "doInBackground - " + e);
            } finally {
                // Each stream is closed quietly, so one failing close cannot skip the others or
                // replace the original error.
                IOUtils.closeQuietly(response);
                IOUtils.closeQuietly(input);
                IOUtils.closeQuietly(out);

                // If the task was cancelled, close cache entry as well
                if (isCancelled()) {
                    // A cancelled task returns null, so the read entry is closed here instead of
                    // being handed to a caller.
                    IOUtils.closeQuietly(cacheEntry);
                    cacheEntry = null;
                }
                // The edit entry is closed on every path, including after a failed or cancelled
                // copy.
                IOUtils.closeQuietly(cacheFile);
            }
        }

        // Null when the activity is gone, the upload has a local path or the task was cancelled;
        // otherwise the new or previous entry, if there is one.
        return cacheEntry;
    }


    // Utils
    //-----------------------------------------------------------------------------------------------------
    public static boolean deleteFromCache(Upload upload, FileCache fileCache) {
        // Returns true only when an entry existed under the key; otherwise delete is not called.
        String uniqueId = getUniqueId(upload);
        boolean success = fileCache.get(uniqueId) != null;
        if (success) {
            fileCache.delete(uniqueId);
        }

        return success;
    }

    public static String getUniqueId(Upload upload) {
        // The key is the person id and upload id joined with no separator; for example, ids 12 and
        // 345 give "12345".
        return upload.getPersonId() + upload.getId();
    }

}
