/*
 * Checks in the background which of the fragment's previews exist on the server and hands each
 * usable one to the grid as soon as it is known. The constructor runs on the creating thread,
 * starting the refresh spinner and opening an adapter update. run sends one HEAD request per
 * preview. onProgressUpdate adds each published preview to the adapter, and onPostExecute closes
 * the update and stops the spinner. The list is the fragment's own mPreviews, and each Preview's
 * flags are set here before it is published.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share.previews;

import android.net.Uri;

import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.service.executor.ClientExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpHeadRequest;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnknownServerException;
import com.evvinex.caredroid.careapp.service.executor.handler.HttpHeadHandler;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.medications.share.Preview;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;

import java.util.List;

public class MedicationSharePreviewsFragment$PreviewsCheckTask extends AuthenticatedAsyncTask<BaseActivity, Void, Preview, Boolean>
{
    final MedicationSharePreviewsFragment fragment;
    private final List<Preview>           mPreviewList;

    public MedicationSharePreviewsFragment$PreviewsCheckTask(final MedicationSharePreviewsFragment fragment,
                      final BaseActivity activity,
                      final EnhancedAsyncTask.Tracker tracker,
                      final List<Preview> previewList)
    {
        super(activity, tracker);

        this.fragment = fragment;
        this.mPreviewList = previewList;

        fragment.mSwipeRefreshLayout.setRefreshing(true);
        fragment.mMedicationSharePreviewsAdapter.startUpdate();
    }

    @Override
    protected Boolean run(final Void... params)
    {
        // Always stays true; the outcome for each preview travels with the published previews, not
        // with this result.
        boolean result = true;

        for (final Preview preview : mPreviewList)
        {
            available(preview);
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(final Preview... previews)
    {
        // publishProgress is only called with a single preview, so the first element is the whole
        // update.
        fragment.mMedicationSharePreviewsAdapter.update(previews[0]);
    }

    @Override
    protected void onPostExecute(final Boolean result)
    {
        fragment.mMedicationSharePreviewsAdapter.finishUpdate();
        fragment.mSwipeRefreshLayout.setRefreshing(false);
    }

    private void available(final Preview preview)
    {
        final Uri previewUri = preview.getPreviewUri();
        final String scheme = previewUri.getScheme();
        // Previews whose URI scheme does not contain http are never requested or published, so
        // they do not appear in the grid.
        if (scheme != null && scheme.contains("http"))
        {
            try
            {
                final HttpHeadRequest request = new HttpHeadRequest(previewUri.toString(), SessionController.getInstance().getSession());
                request.setHandler(new HttpHeadHandler());
                // Returning without an exception counts as success; failures come back from the
                // executor as exceptions.
                ClientExecutor.getInstance().execute(request);
                preview.mAvailable = true; // 200 OK
                preview.m500Error = false;
                publishProgress(preview);
            } catch (final Exception e)
            {
                // Any exception other than these two leaves the flags untouched and the preview
                // unpublished, so it is left out of the grid.
                if (e instanceof NotFoundException)
                {
                    preview.mAvailable = false; // 404 Not Found
                    preview.m500Error = false;
                }
                else if (e instanceof UnknownServerException)
                {
                    preview.m500Error = true;
                    preview.mAvailable = true;
                    // still listed so the error placeholder is shown
                    publishProgress(preview);
                }
            }
        }
    }
}
