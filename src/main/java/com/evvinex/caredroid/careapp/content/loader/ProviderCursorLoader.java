/*
 * Queries a content provider URI on a background thread and wraps the Cursor in a LoaderResult
 * with its row count. The loader owns the cursor held in mResult. deliverResult swaps in a new
 * result and closes the previous cursor, onCanceled closes the cursor of a cancelled load, and
 * onReset closes the cached one. A ForceLoadContentObserver registered on each loaded cursor turns
 * provider changes into reloads.
 */
package com.evvinex.caredroid.careapp.content.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;

public class ProviderCursorLoader extends AsyncTaskLoader<LoaderResult<Cursor>> {

    /**
     * Query arguments passed as-is to ContentResolver.query on every load.
     */
    public Uri mUri;
    public String[] mProjection;
    public String mSelection;
    public String[] mSelectionArgs;
    public String mSortOrder;
    /**
     * Result currently held. This loader closes its cursor when the result is replaced or the
     * loader is reset.
     */
    public LoaderResult<Cursor> mResult;
    /**
     * One observer shared by every cursor this loader produces. A change notification calls
     * onContentChanged, which reloads when started or else sets the flag read by
     * takeContentChanged.
     */
    public final Loader<LoaderResult<Cursor>>.ForceLoadContentObserver mObserver = new Loader.ForceLoadContentObserver();

    public ProviderCursorLoader(Context context, Uri uri, String[] projection, String selection,
                         String[] selectionArgs, String sortOrder) {
        super(context);
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
    }

    @Override
    public void deliverResult(LoaderResult<Cursor> data) {
        // A result arriving after reset is discarded and its cursor closed, since nothing would
        // hold or close it later.
        if (isReset()) {
            // An async query came in while the loader is reset
            if (data != null && data.mRaw != null) {
                data.mRaw.close();
            }
            return;
        }
        LoaderResult<Cursor> oldData = mResult;
        mResult = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
        // The old cursor is closed only after the new one is delivered, and only when it differs
        // from the new one. For example, when onStartLoading redelivers mResult, old and new share
        // one cursor, so it stays open.
        if (oldData != null && oldData.mRaw != null && (data == null || oldData.mRaw != data.mRaw)
                && !oldData.mRaw.isClosed()) {
            oldData.mRaw.close();
        }
    }

    @Override
    public LoaderResult<Cursor> loadInBackground() {
        LoaderResult<Cursor> result = new LoaderResult<Cursor>();
        // A provider may return null; then mCount stays 0 and no observer is registered.
        result.mRaw = getContext().getContentResolver().query(mUri, mProjection, mSelection, mSelectionArgs, mSortOrder);
        if (result.mRaw != null) {
            result.mCount = result.mRaw.getCount();
            // Reload when the underlying data changes
            result.mRaw.registerContentObserver(mObserver);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReset() {
        // Cancelling first sends an in-flight load to onCanceled, which closes its cursor, instead
        // of delivering it after reset.
        onCancelLoad();

        // At this point we can release the resources associated with 'mResult'.
        if (mResult != null && mResult.mRaw != null && !mResult.mRaw.isClosed()) {
            mResult.mRaw.close();
        }

        mResult = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        // Clears the change flag that mObserver may have set while stopped, so one change causes
        // one reload.
        boolean contentChanged = takeContentChanged();

        if (contentChanged || mResult == null) {
            forceLoad();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStopLoading() {
        // Keeps mResult and its cursor open so a restart can redeliver them.
        onCancelLoad();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        // Appends the query arguments and the held result to the standard loader dump.
        super.dump(prefix, fd, writer, args);
        writer.print(prefix);
        writer.print("mUri=");
        writer.println(mUri);
        writer.print(prefix);
        writer.print("mProjection=");
        writer.println(Arrays.toString(mProjection));
        writer.print(prefix);
        writer.print("mSelection=");
        writer.println(mSelection);
        writer.print(prefix);
        writer.print("mSelectionArgs=");
        writer.println(Arrays.toString(mSelectionArgs));
        writer.print(prefix);
        writer.print("mSortOrder=");
        writer.println(mSortOrder);
        writer.print(prefix);
        writer.print("mResult=");
        writer.println(mResult);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCanceled(LoaderResult<Cursor> data) {
        // A cancelled load's cursor was never delivered, so it is closed here; the isClosed check
        // skips cursors that are already closed.
        if (data != null && data.mRaw != null && !data.mRaw.isClosed()) {
            data.mRaw.close();
        }
    }
}
