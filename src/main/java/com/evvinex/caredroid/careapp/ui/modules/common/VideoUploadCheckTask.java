package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Before an uploaded video is played, asks its address whether it is there yet (an upload is
 * processed for a while on the server). A ready video opens in the device's player; otherwise a
 * toast says it is still being processed.
 */
public class VideoUploadCheckTask extends EnhancedAsyncTask<Uri, Void, Boolean> {

    private final WeakReference<BaseActivity> mActivityRef;
    private Uri mVideoUri;

    public VideoUploadCheckTask(BaseActivity activity, Tracker tracker) {
        super(tracker);
        mActivityRef = new WeakReference<BaseActivity>(activity);
    }

    @Override
    protected Boolean doInBackground(Uri... params) {
        mVideoUri = params[0];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mVideoUri.toString()).openConnection();
            connection.setRequestMethod("HEAD");
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onSuccess(Boolean ready) {
        final BaseActivity activity = mActivityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (Boolean.TRUE.equals(ready)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(mVideoUri, "video/*"));
                return;
            } catch (ActivityNotFoundException e) {
                // falls through to the toast
            }
        }
        CareDroidToast.showText(activity, R.string.video_upload_still_processing, CareDroidToast.Style.INFO);
    }
}
