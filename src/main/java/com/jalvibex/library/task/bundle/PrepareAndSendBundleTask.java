/*
 * Turns each saved recording generation into a zipped report bundle and sends it, driving every
 * generation through its BundleState steps in order: form the bundle, create the issue, upload the
 * zip, clean up. Forming merges the video, writes the manifest and trace files, zips them, hashes
 * the zip and stores the resulting create-issue request, so a later run can resume at the issue or
 * upload step. One session response is shared across all generations of a run and is fetched
 * lazily the first time a generation needs the network. Every state change is pushed to the
 * optional listener. An error stops only the generation it occurred in, except for an unusable
 * session, which ends the whole run.
 */
package com.jalvibex.library.task.bundle;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.jalvibex.library.Jalvibex;
import com.jalvibex.library.JalvibexInternalAdapter;
import com.jalvibex.library.JalvibexUnityAdapter;
import com.jalvibex.library.Settings;
import com.jalvibex.library.attachment.AttachmentUtils;
import com.jalvibex.library.attachment.CustomAttachment;
import com.jalvibex.library.attachment.Report;
import com.jalvibex.library.attachment.ReportAttachmentsProvider;
import com.jalvibex.library.json.JsonUtils;
import com.jalvibex.library.Jalvibex2;
import com.jalvibex.library.JalvibexException;
import com.jalvibex.library.data.GenerationInfo;
import com.jalvibex.library.data.NoVideoReason;
import com.jalvibex.library.data.SendBundleInfo;
import com.jalvibex.library.data.StorageType;
import com.jalvibex.library.data.VideoInfoItem;
import com.jalvibex.library.events.recorder.EventRecorder;
import com.jalvibex.library.video.VideoEditor;
import com.jalvibex.library.lifecycle.LifecycleEventTypes;
import com.jalvibex.library.lifecycle.LifecycleManager;
import com.jalvibex.library.resourcestore.ResourceStore;
import com.jalvibex.library.send.SendListener;
import com.jalvibex.library.send.ServiceClient;
import com.jalvibex.library.serverapi.AmazonService;
import com.jalvibex.library.serverapi.JalvibexService;
import com.jalvibex.library.serverapi.data.CreateIssueRequest;
import com.jalvibex.library.serverapi.data.CreateIssueResponse;
import com.jalvibex.library.serverapi.data.CreateSessionResponse;
import com.jalvibex.library.serverapi.data.Error;
import com.jalvibex.library.serverapi.data.LoadStatus;
import com.jalvibex.library.serverapi.data.LogAttrs;
import com.jalvibex.library.serverapi.data.Manifest;
import com.jalvibex.library.serverapi.data.Stream;
import com.jalvibex.library.serverapi.data.network.NetworkStatus;
import com.jalvibex.library.task.AsyncTaskResult;
import com.jalvibex.library.util.CollectionUtils;
import com.jalvibex.library.util.DateUtils;
import com.jalvibex.library.util.Logger2;
import com.jalvibex.library.util.StringUtils;
import com.jalvibex.library.util.ZipUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;

import retrofit2.Response;

/**
 * Yields true when no generation recorded a failure, false when the session is invalid or no
 * create-session task exists, and otherwise the most recently caught throwable; a later successful
 * generation does not clear an earlier failure.
 */
public class PrepareAndSendBundleTask extends AsyncTask<Void, Void, AsyncTaskResult<Boolean>>
{
	public static final String TAG = PrepareAndSendBundleTask.class.getSimpleName();

	/**
	 * Copied into every create-issue request, both when the request is first built and again just
	 * before it is sent.
	 */
	public final String appToken;
	/**
	 * Processed in list order; each entry's BundleState and CreateIssueResponse are changed in
	 * place while the task runs.
	 */
	public final List<GenerationInfo> generations;
	/**
	 * Volatile because the setters may be called from another thread while doInBackground reads
	 * these fields on the worker thread.
	 */
	public volatile ReportAttachmentsProvider attachmentsProvider;
	public volatile SendListener listener;
	/**
	 * One editor instance serves every generation handled by this task.
	 */
	public final VideoEditor videoEditor = new VideoEditor();

	/**
	 * Keeps the caller's list itself, so state changes made during the run are visible through the
	 * same GenerationInfo objects.
	 */
	public PrepareAndSendBundleTask(String appToken, List<GenerationInfo> generations)
	{
		this.appToken = appToken;
		this.generations = generations;
	}

	public void setAttachmentsProvider(ReportAttachmentsProvider attachmentsProvider)
	{
		this.attachmentsProvider = attachmentsProvider;
	}

	@Override
	public void onPreExecute()
	{
		super.onPreExecute();
	}

	public void setListener(SendListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Fills in the missing end time of the newest video fragment from the event recorder; the
	 * caller uses it only for NDK crashes. It does nothing when there are no fragments, when the
	 * newest fragment has no item, or when its duration is already set.
	 */
	public static void restoreLastFragmentDuration(SendBundleInfo bundleInfo) throws IOException
	{
		List<String> paths = bundleInfo.VideoInfo.getKeys();
		if (paths.size() == 0)
			return;

		// The newest fragment is the key with the highest fragment index, not the last key in the
		// list.
		String path = findLatestKey(paths);

		VideoInfoItem item = bundleInfo.VideoInfo.get(path);
		if (item == null)
		{
			Logger2.warn(TAG, "Failed to restore duration because of null VideoInfoItem for fragment with path: " + path);
			return;
		}

		if (item.DurationMs != null)
		{
			Logger2.debug(TAG, "Last fragment duration is already set for crash, no need to restore it", true);
			return;
		}

		// Example: with a fragment start of 1000, a recorded last timestamp of 900 only logs a
		// warning and leaves the duration unset, while 1500 sets the end timestamp to 1500.
		List<String> fragmentPaths = Collections.singletonList(path);
		long end = Jalvibex2.getInstance().getEventRecorder().getLastTimestamp(fragmentPaths);
		if (end < item.TimestampMs)
			Logger2.warn(TAG, MessageFormat.format("Restored end timestamp {0} that is smaller than start timestamp {1}", end, item.TimestampMs));
		else
			item.setEndTimestamp(end);
	}

	/**
	 * Requires a non-empty list, because the first element is read unconditionally. On equal
	 * indexes the earlier key wins: for keys with indexes 3, 7 and 7, the first key with index 7
	 * is returned.
	 */
	public static String findLatestKey(List<String> paths)
	{
		String result = paths.get(0);
		for (int i = 1; i < paths.size(); ++i)
		{
			String key = paths.get(i);
			if (ResourceStore.getFragmentIndex(key) > ResourceStore.getFragmentIndex(result))
				result = key;
		}
		return result;
	}

	/**
	 * Sends each generation through its remaining states in one pass. Each state block runs only
	 * if the state left by the previous block matches, so a fresh FormBundle generation can get
	 * all the way to Complete within a single iteration.
	 */
	@Override
	public AsyncTaskResult<Boolean> doInBackground(Void... params)
	{
		// Stays null until a step records a failure; null is turned into true at the end.
		AsyncTaskResult<Boolean> activeResult = null;

    // Shared across iterations, so the session is fetched at most once for as long as it stays
    // usable.
    CreateSessionResponse createSessionResponse = null;
    for (GenerationInfo generationInfo : generations)
    {
      // SaveData generations are neither formed nor sent in this run.
      if (generationInfo.BundleState == GenerationInfo.State.SaveData)
        continue;

      // Declared outside the try block so the catch can pass the loaded bundle info to the error
      // handler, and so a freshly built request can be reused without reloading it from the store.
      SendBundleInfo sendBundleInfo = null;
      CreateIssueRequest createIssueRequest = null;
      try
      {
		    ResourceStore resourceStore = Jalvibex2.getInstance().getResourceStore();
		    if (generationInfo.BundleState == GenerationInfo.State.FormBundle)
		    {
			    // Blocks until any pending save has finished, so the bundle info loaded next is
			    // complete; a failure of that save ends up in the catch below.
			    ScheduledFuture res = Jalvibex2.getInstance().getResourceStore().getPendingSaveFuture();
			    if (res != null)
  						res.get();
			    sendBundleInfo = resourceStore.loadSendBundleInfo(generationInfo.Generation, generationInfo.StorageType);

          if (sendBundleInfo.CrashInfo != null && sendBundleInfo.CrashInfo.isNdkCrash)
          {
            restoreLastFragmentDuration(sendBundleInfo);
          }

					// A null movie info means the report was dropped for lack of disk space. The
					// state jumps straight to Cleanup, so the removal step at the end of this
					// iteration deletes the generation without sending anything.
					VideoEditor.MovieInfo movieInfo = buildMovieInfo(sendBundleInfo, generationInfo);
					if(movieInfo == null)
					{
						generationInfo.BundleState = GenerationInfo.State.Cleanup;
						if (listener != null)
							listener.onStateChanged(generationInfo);
					}
					else
					{
		      Logger2.debug(TAG, MessageFormat.format("MovieInfo with start timestamp {0}; end timestamp {1}", movieInfo.startTimestamp, movieInfo.endTimestamp), true);
		      createIssueRequest = buildCreateIssueRequest(movieInfo, sendBundleInfo);

          // Must run before the hash is taken, because the hash covers the zip file written here.
          writeBundleFiles(sendBundleInfo, movieInfo, generationInfo.Generation, generationInfo.StorageType, createIssueRequest);

          // Null when hashing failed; the value is later sent along with the upload.
          createIssueRequest.bundle_md5 = calculateBundleMd5(generationInfo);
          // Persisted so a later run that starts at CreateIssue or UploadBundle can reload the
          // request instead of rebuilding the bundle.
          resourceStore.saveCreateIssueRequest(generationInfo.Generation, generationInfo.StorageType, createIssueRequest);

          Settings settings = Jalvibex2.getInstance().getSettings();
          String newVideoName = settings.getVideoName();
          resourceStore.updateVideoName(generationInfo.Generation, newVideoName);

          generationInfo.BundleState = GenerationInfo.State.CreateIssue;
          if (listener != null)
  						listener.onStateChanged(generationInfo);
					}
        }

        // Skips the network steps entirely for generations whose sending is already finished,
        // which leaves them for the cleanup check only.
        if (!GenerationInfo.State.isSendingFinished(generationInfo.BundleState))
        {
	      // With no network the error is reported and the generation keeps its current state, so a
	      // later run can retry it.
	      if (Jalvibex2.getInstance().getNetworkStateProvider().getNetworkStatus(Jalvibex2.getInstance().getContext()) ==  NetworkStatus.NotReachable)
	      {
		      if (listener != null)
			      listener.onError(generationInfo, null, new JalvibexException("Network is unavailable").withErrorType(JalvibexException.ErrorType.NetworkUnavailable));
		      continue;
	      }

	      // Blocks on the shared create-session task and then reads whatever response it stored.
	      if (createSessionResponse == null || createSessionResponse.result == null)
        {
    			AsyncTask task = ServiceClient.getInstance().getCreateSessionTask();
    			if (task != null)
    			{
      			task.get();
    				createSessionResponse = Jalvibex2.getInstance().getSessionStore().getCreateSessionResponse();
		    		// A missing result fails only this generation. The shared response stays null,
		    		// so the next generation tries again.
		    		if (createSessionResponse == null || createSessionResponse.result == null)
		    		{
		    			if (listener != null)
				          listener.onError(generationInfo, null, new JalvibexException("Failed to initialize session.").withErrorType(JalvibexException.ErrorType.SessionNotInitialized));
		    			continue;
		    		}
		    		else if (createSessionResponse.result.isInvalid)
		    		{
						activeResult = new AsyncTaskResult<Boolean>(false);
						break;
		    		}
    			}
    			else
    			{
    				activeResult = new AsyncTaskResult<Boolean>(false);
    				break;
    			}
        }

        // Generations resuming at CreateIssue or UploadBundle have no request in memory yet, so it
        // is read back from the store.
        if (createIssueRequest == null)
          createIssueRequest = resourceStore.loadCreateIssueRequest(generationInfo.Generation, generationInfo.StorageType);
        // Written over whatever the stored request holds, so every send carries the current
        // session's access token.
        setTokens(createIssueRequest, createSessionResponse.result.access_token, appToken);
        createIssueAndUpload(createIssueRequest, generationInfo);
        }

        // Removal happens only after an earlier step has set Cleanup and the store reports
        // success. Complete is assigned only inside the listener check, so with no listener the
        // object remains at Cleanup after removal.
        if (generationInfo.BundleState == GenerationInfo.State.Cleanup && resourceStore.removeGeneration(generationInfo.Generation))
        {
          if (listener != null)
          {
            generationInfo.BundleState = GenerationInfo.State.Complete;
            listener.onStateChanged(generationInfo);
          }
        }
      }
	    catch (Throwable ex)
	    {
		    try
		    {
			    activeResult = handleError(ex, generationInfo, sendBundleInfo);
		    }
		    catch (Exception e)
		    {
			    Logger2.error(TAG, "Failed to process error", e);
			    activeResult = new AsyncTaskResult<Boolean>(ex);
		    }
	    }
    }

	  if (activeResult == null)
			activeResult = new AsyncTaskResult<Boolean>(true);

		return activeResult;
	}

	/**
	 * Returns null only when a report that is not a crash or an error meets critical disk space.
	 * Otherwise it always returns movie info, falling back to unmerged info when merging fails.
	 */
	private VideoEditor.MovieInfo buildMovieInfo(SendBundleInfo sendBundleInfo, GenerationInfo generationInfo)
	{
		sendBundleInfo.updateNoVideoReason();

		Settings settings = Jalvibex2.getInstance().getSettings();
		// Example: a setting of 2048 gives a limit of 2,048,000.
		long maxVideoSize = settings.getMaxVideoSize() * 1000L;
		ResourceStore resourceStore = Jalvibex2.getInstance().getResourceStore();
		String lastFragmentPath = resourceStore.getVideoFilePath(generationInfo.Generation, generationInfo.StorageType);
		String[] outputFilePaths = resourceStore.getVideoFilePaths(generationInfo.Generation, settings.getVideoName());

		// only crash and error reports are kept when disk space is critical
		Report.Type reportType = sendBundleInfo.Type;
		if (reportType != Report.Type.Crash && reportType != Report.Type.Error && VideoEditor.isDiskSpaceCritical(outputFilePaths, sendBundleInfo.VideoInfo))
		{
			Log.w(Jalvibex.TAG, "Drop report because the level of disk memory is critical.");
			Logger2.warn(TAG, "Drop report because the level of disk memory is critical.");
			return null;
		}
		// For unsupported devices every fragment is marked as having no video, and the info is
		// built without merging any files.
		if (sendBundleInfo.NoVideoReason == NoVideoReason.UnsupportedDevice && (null != sendBundleInfo.VideoInfo))
		{
			for (Map.Entry<String, VideoInfoItem> videoInfoEntry : sendBundleInfo.VideoInfo.getEntries())
				videoInfoEntry.getValue().HasVideo = false;
			return videoEditor.createMovieInfo(outputFilePaths, maxVideoSize, sendBundleInfo.VideoInfo);
		}

		try
		{
			boolean isNdkCrash = sendBundleInfo.CrashInfo != null && sendBundleInfo.CrashInfo.isNdkCrash;
			// Merges the fragments into the output files and trims from the start so the result
			// fits the size limit; the NDK-crash flag is handed to the editor unchanged.
			return videoEditor.mergeAndTrimFromStart(outputFilePaths, lastFragmentPath, maxVideoSize, sendBundleInfo.VideoInfo, isNdkCrash);
		}
		catch (Exception ex)
		{
			Logger2.error(TAG, "Failed to perform VideoEditor.mergeAndTrimFromStart() method", ex);
			return videoEditor.createMovieInfo(outputFilePaths, maxVideoSize, sendBundleInfo.VideoInfo);
		}
	}

	/**
	 * Notifies the listener with the bundle info loaded so far, which may be null, and wraps the
	 * throwable as the task result.
	 */
	private AsyncTaskResult<Boolean> handleError(Throwable ex, GenerationInfo generationInfo, SendBundleInfo bundleInfo)
	{
		if (listener != null)
			listener.onError(generationInfo, bundleInfo, ex);
		return new AsyncTaskResult<Boolean>(ex);
	}

	/**
	 * Streams the bundle zip through an MD5 digest and returns the Base64 text without line
	 * breaks. A 16-byte digest always becomes 24 characters. Returns null when the algorithm is
	 * unavailable or the file cannot be read.
	 */
	public static String calculateBundleMd5(GenerationInfo generationInfo)
	{
		MessageDigest md5;
		try
		{
			md5 = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException ex)
		{
			Logger2.error(TAG, "No SHA-1 algorithm", ex);
			return null;
		}

    String bundleFilePath = Jalvibex2.getInstance().getResourceStore().getBundleFilePath(generationInfo.Generation, generationInfo.StorageType);

		FileInputStream fis = null;
		BufferedInputStream bufin = null;
		DigestInputStream dis = null;

		try
		{
			fis = new FileInputStream(bundleFilePath);
			bufin = new BufferedInputStream(fis);
			dis = new DigestInputStream(bufin, md5);
			final byte[] buffer = new byte[8192];

			while (true)
			{
				// Reading the stream is what feeds the digest; the bytes in the buffer are thrown
				// away.
				if (dis.read(buffer) == -1)
					break;
			}
		}
		catch (IOException ex)
		{
			Logger2.error(TAG, "Message digest calculation failed", ex);
			return null;
		}
		finally
		{
			// Each stream is closed separately and any close failure is ignored, so one failing
			// close does not prevent the others.
			if (dis != null)
			{
				try
				{
					dis.close();
				}
				catch (IOException ignore)
				{
				}
			}
			if (bufin != null)
			{
				try
				{
					bufin.close();
				}
				catch (IOException ignore)
				{
				}
			}
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException ignore)
				{
				}
			}
		}

		return Base64.encodeToString(md5.digest(), Base64.NO_WRAP);
	}

	/**
	 * Runs in two phases keyed on the state. When the issue is created successfully the state
	 * moves to UploadBundle, so the upload phase runs in the same call.
	 */
	private void createIssueAndUpload(CreateIssueRequest request, GenerationInfo generationInfo) throws IOException, JalvibexException
  {
    JalvibexService jalvibexService = ServiceClient.getInstance().getRetrofit().create(JalvibexService.class);
    File zipFile = new File(Jalvibex2.getInstance().getResourceStore().getBundleFilePath(generationInfo.Generation, generationInfo.StorageType));

    if (generationInfo.BundleState == GenerationInfo.State.CreateIssue)
    {
			LifecycleManager.getInstance().fireEvent(LifecycleEventTypes.BeforeReportUploaded);

      // The size is taken from the zip as it is on disk at send time.
      request.bundle_size = zipFile.length();
      Response<CreateIssueResponse> response1 = jalvibexService.createIssueStep1(request).execute();

      // Treated as a failure when the HTTP call failed, when the body's ok flag is false, or when
      // the body carries an error. Short-circuiting means the body is read only for successful
      // responses.
      if (!(response1.isSuccessful() && response1.body().ok) || response1.body().error != null)
      {
        handleIssueError(generationInfo, request, response1);
        return;
      }
      generationInfo.CreateIssueResponse = response1.body();
      // The response is already stored but the state stays CreateIssue, so a later run repeats the
      // whole issue creation.
      if (StringUtils.isNullOrEmpty(generationInfo.CreateIssueResponse.result.endpoint))
      {
        Logger2.warn(TAG, "Endpoint is null or empty in response " + generationInfo.CreateIssueResponse);
        return;
      }
      Logger2.debug(TAG, "Endpoint for generation " + generationInfo.Generation + " is " + generationInfo.CreateIssueResponse.result.endpoint, true);

      generationInfo.BundleState = GenerationInfo.State.UploadBundle;
      if(listener != null)
        listener.onStateChanged(generationInfo);
    }

    if (generationInfo.BundleState == GenerationInfo.State.UploadBundle)
    {
      // upload generation bundle
      OkHttpClient okHttpClient = new OkHttpClient.Builder()
	      .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
	      .connectTimeout(60, TimeUnit.SECONDS)
	      .readTimeout(60, TimeUnit.SECONDS)
	      .writeTimeout(60, TimeUnit.SECONDS)
	      .build();

      AmazonService amazonService = new AmazonService();

      LoadStatus loadStatus = LoadStatus.Failed;
      Exception innerException = null;
      try
      {
        // Only an IOException is captured here; any other exception propagates to the catch in
        // doInBackground.
        loadStatus = amazonService.uploadBundle(okHttpClient, generationInfo.CreateIssueResponse.result.endpoint, zipFile, "", request.bundle_md5).isSuccessful() ? LoadStatus.Completed : LoadStatus.Failed;
      }
      catch (IOException ex)
      {
        innerException = ex;
      }

      // Without the notify flag, the error is reported and the state stays UploadBundle so the
      // upload can be retried. With the flag, the failure is logged and processing continues to
      // Cleanup so the server still learns of the issue. The exception passed on may be null when
      // the upload returned an unsuccessful response.
      if (loadStatus == LoadStatus.Failed)
      {
        if (!generationInfo.NotifyServerOnBundleUploadError)
        {
          if (listener != null)
            listener.onError(generationInfo, null, innerException);
          return;
        }
        Logger2.error(TAG, "Loading to Amazon failed", innerException);
        // ignore error and notify server
      }

      Logger2.debug(TAG, MessageFormat.format("Loaded bundleFile ( {0} B) for generation {1} to {2}", zipFile.length(), generationInfo.Generation, generationInfo.CreateIssueResponse.result.endpoint), true);
      // Cleans up storage for the whole storage type, not just this generation.
      Jalvibex2.getInstance().getResourceStore().cleanupStorage(generationInfo.StorageType);

      generationInfo.BundleState = GenerationInfo.State.Cleanup;
      if (listener != null)
        listener.onStateChanged(generationInfo);

			// Fired only for a real upload; a failed upload that continued to cleanup does not
			// fire it.
			if (loadStatus == LoadStatus.Completed)
				LifecycleManager.getInstance().fireEvent(LifecycleEventTypes.AfterReportUploaded);
    }
  }

  /**
   * With no error object in the body it throws, and the caller's catch reports the failure. Code
   * 14002 clears the stored session response and leaves the state unchanged for a retry; the local
   * response held in doInBackground is not cleared. Codes 12003, 12004, 99098 and 99099 store the
   * response and move the generation to Cleanup, so it is deleted without an upload. Any other
   * code throws.
   */
  private void handleIssueError(GenerationInfo generationInfo, CreateIssueRequest request, Response<CreateIssueResponse> response) throws JalvibexException
  {
    boolean isIssueResponseUpdated = true;
    Error err = response.body() != null ? response.body().error : null;

    if (err == null)
      throw new JalvibexException(buildErrorMessage(response, err));

    switch (err.code)
    {
      case 14002:
        Jalvibex2.getInstance().getSessionStore().setCreateSessionResponse(null);
        isIssueResponseUpdated = false;
        if (listener != null)
          listener.onError(generationInfo, null, new JalvibexException("Session not found.").withErrorType(JalvibexException.ErrorType.SessionNotInitialized));
        break;

      case 12003:
        Logger2.debug(TAG, "Server asked not upload and drop the issue", true);
        break;

      case 12004:
        Logger2.debug(TAG, "Server asked not upload and drop the crash", true);
        // The request's crash signatures are added to the filter, which the code ties to the
        // server's request to drop the crash.
        Jalvibex2.getInstance().getCrashSignatureFilter().addSignatures(request.signatures);
        break;

      case 99098:
        CreateSessionTask.handleUnsupportedVersion();
        break;

      case 99099:
        Logger2.info(TAG, "Server asked to kill SDK");
        Jalvibex2.getInstance().terminate();
        break;

      default:
        throw new JalvibexException(buildErrorMessage(response, err));
    }

    if (isIssueResponseUpdated)
    {
      generationInfo.CreateIssueResponse = response.body();
      generationInfo.BundleState = GenerationInfo.State.Cleanup;
      if (listener != null)
        listener.onStateChanged(generationInfo);
    }
  }

  /**
   * Combines the error object, a line separator and the raw error body. Example result:
   * "PrepareAndSendBundleTask failed with error: [<error><separator>error body: <text>]". Reading
   * the error body consumes it, and a failed read is silently left out.
   */
  private String buildErrorMessage(Response<?> response, Error err)
  {
    StringBuilder errBuilder = new StringBuilder();
    if (err != null)
    {
      errBuilder.append(err);
      errBuilder.append(StringUtils.getLineSeparator());
    }
    try
    {
      if (response.errorBody() != null)
      {
        errBuilder
          .append("error body: ")
          .append(response.errorBody().string());
      }
    }
    catch (IOException ignore)
    {
    }
    return "PrepareAndSendBundleTask failed with error: [" + errBuilder.toString() + "]";
  }

  private void setTokens(CreateIssueRequest request, String accessToken, String appToken)
  {
    request.access_token = accessToken;
    request.app_token = appToken;
  }

	/**
	 * created_on comes from the movie's end time. If that is 0 and the report is a crash, the
	 * crash timestamp is used instead; if the time is still 0, the current time is used. Example:
	 * end time 0 with crash timestamp 5000 gives created_on formatted from 5000.
	 */
	private CreateIssueRequest buildCreateIssueRequest(VideoEditor.MovieInfo movieInfo, SendBundleInfo sendBundleInfo)
	{
		CreateIssueRequest request = sendBundleInfo.toCreateIssueRequest();
		request.app_token = appToken;
		long endTimestamp = movieInfo.endTimestamp;
		if (endTimestamp == 0 && sendBundleInfo.Type == Report.Type.Crash)
			endTimestamp = sendBundleInfo.CrashInfo.timestamp;
		endTimestamp = endTimestamp == 0 ? System.currentTimeMillis() : endTimestamp;
		request.created_on = DateUtils.formatTimestamp(endTimestamp);
		request.environment = sendBundleInfo.Environment;
		return request;
	}

	/**
	 * Collects attachments first, because their zip entries and manifest records are needed before
	 * the manifest is written. It then writes the manifest and every trace and event file, and
	 * zips them all into the bundle path. Video, crash info and screenshot entries are added only
	 * when they exist.
	 */
	private void writeBundleFiles(SendBundleInfo sendBundleInfo, VideoEditor.MovieInfo movieInfo, int generation, StorageType storageType, CreateIssueRequest request) throws IOException
	{
		ResourceStore resourceStore = Jalvibex2.getInstance().getResourceStore();
		EventRecorder eventRecorder = Jalvibex2.getInstance().getEventRecorder();

		List<ZipUtils.Entry> entryList = new ArrayList<ZipUtils.Entry>();

		ArrayList<AttachmentUtils.AttachmentEntry> attachmentList = collectAttachments(sendBundleInfo, generation, storageType, entryList);

    boolean isScreenshot = resourceStore.hasScreenshot(generation, storageType);
    Manifest manifest = buildManifest(sendBundleInfo, movieInfo, attachmentList, isScreenshot);
		String manifestString = JsonUtils.toJsonString(manifest.toJsonObject());
		FileUtils.write(new File(resourceStore.getManifestFilePath(generation, storageType)), manifestString, Charset.defaultCharset(), false);

    String touchtracesFile = resourceStore.getTouchesFilePath(generation, storageType);
    eventRecorder.writeTouches(movieInfo.generation, movieInfo.startTimestamp, touchtracesFile);
		String systemDevicPerformancetracesFile = resourceStore.getSystemTracesFilePath(generation, storageType);
		eventRecorder.writeSystemTraces(movieInfo.generation, movieInfo.startTimestamp, systemDevicPerformancetracesFile);
		String tracesFile = resourceStore.getUserTracesFilePath(generation, storageType);
		eventRecorder.writeUserTraces(movieInfo.generation, movieInfo.startTimestamp, tracesFile);
		String systemEventsFile = resourceStore.getSystemEventsFilePath(generation, storageType);
		eventRecorder.writeSystemEvents(movieInfo.generation, movieInfo.startTimestamp, systemEventsFile);
		String eventsFile = resourceStore.getUserEventsFilePath(generation, storageType);
		eventRecorder.writeUserEvents(movieInfo.generation, movieInfo.startTimestamp, eventsFile);
    String networkFile = resourceStore.getNetworkFilePath(generation, storageType);
    eventRecorder.writeNetworkEvents(movieInfo.generation, movieInfo.startTimestamp, networkFile);
		String viewTreeFile = resourceStore.getViewTreeFilePath(generation, storageType);
	  eventRecorder.writeViewTree(movieInfo.generation, movieInfo.startTimestamp, viewTreeFile);
		String systemInfoFile = resourceStore.getSystemInfoFilePath(generation, storageType);
	  eventRecorder.writeSystemInfo(movieInfo.generation, movieInfo.startTimestamp, systemInfoFile);
	  String errorsFile = resourceStore.getErrorsFilePath(generation, storageType);
	  // The return value of the errors writer becomes the request flag, so this must run before
	  // the request is hashed and saved.
	  request.has_jalvibex_error = eventRecorder.writeErrors(errorsFile);

		entryList.addAll(CollectionUtils.toList(new ZipUtils.Entry[] {
			new ZipUtils.Entry(resourceStore.getManifestFilePath(generation, storageType)),
			new ZipUtils.Entry(touchtracesFile),
			new ZipUtils.Entry(systemDevicPerformancetracesFile),
			new ZipUtils.Entry(tracesFile),
			new ZipUtils.Entry(systemEventsFile),
			new ZipUtils.Entry(eventsFile),
			new ZipUtils.Entry(networkFile),
			new ZipUtils.Entry(errorsFile),
			new ZipUtils.Entry(viewTreeFile),
			new ZipUtils.Entry(systemInfoFile)
		}));

		if (movieInfo.hasVideo)
			entryList.add(new ZipUtils.Entry(resourceStore.getVideoFilePath(generation, storageType)));

		Report.Type bundleType = sendBundleInfo.Type;
    // Every type except Bug is expected to carry crash info; when it is missing, only a warning is
    // logged and no crash file is zipped.
    if (bundleType != Report.Type.Bug)
    {
      if (sendBundleInfo.CrashInfo != null)
      {
        String crashInfo = JsonUtils.toJsonString(sendBundleInfo.CrashInfo.toJsonObject());
        FileUtils.write(new File(resourceStore.getCrashInfoFilePath(generation, storageType)), crashInfo, Charset.defaultCharset(), false);
        entryList.add(new ZipUtils.Entry(resourceStore.getCrashInfoFilePath(generation, storageType)));
      }
      else
      {
        Logger2.warn(TAG, MessageFormat.format("sendBundleInfo.Type = {0}, but crash info is null", bundleType));
      }
    }

		if (isScreenshot)
			entryList.add(new ZipUtils.Entry(resourceStore.getScreenshotFilePath(generation, storageType)));

		// The zip is written in the order the entries were added: attachments first, then the
		// manifest and trace files, then the optional files.
		ZipUtils.zip(entryList.toArray(new ZipUtils.Entry[entryList.size()]), resourceStore.getBundleFilePath(generation, storageType));
	}

	/**
	 * Returns the prepared attachment entries and appends their zip entries to the list passed in.
	 * Returns null when nothing was obtained. Async providers and the react, cordova and unity
	 * paths wait at most 30 seconds, and a timeout or failure is logged and treated as no
	 * attachments.
	 */
	private ArrayList<AttachmentUtils.AttachmentEntry> collectAttachments(SendBundleInfo sendBundleInfo, int generation, StorageType storageType, List<ZipUtils.Entry> entryList)
	{
    Jalvibex2 jalvibex = Jalvibex2.getInstance();
		String attachmentsRoot = jalvibex.getResourceStore().getAttachmentsDirectory(generation, storageType);
		Report report = new Report(sendBundleInfo.Type, sendBundleInfo.Severity);
		ArrayList<CustomAttachment> attachments = null;

		if (attachmentsProvider != null)
		{
      // An async adapter is used whenever async attachments are enabled or the app runs on react
      // or cordova; otherwise the provider is called directly on this worker thread.
      if (JalvibexInternalAdapter.areAttachmentsAsync() || jalvibex.isFramework("react") || jalvibex.isFramework("cordova"))
		  {
			  Future<ArrayList<CustomAttachment>> attachmentsFuture = JalvibexInternalAdapter.startGetAttachments(report, attachmentsRoot, attachmentsProvider);
			  if (attachmentsFuture != null)
			  {
				  try
				  {
					  attachments = attachmentsFuture.get(30, TimeUnit.SECONDS);
				  }
				  catch (Exception e)
				  {
					  Logger2.error(TAG, "attachmentsFuture failed", e);
				  }
			  }
		  }
			else
				attachments = attachmentsProvider.getAttachments(report);
		} else if (jalvibex.isFramework("unity")) {
			Future<ArrayList<CustomAttachment>> attachmentsFuture = JalvibexUnityAdapter.startGetAttachments(report, attachmentsRoot);
			if (attachmentsFuture != null) {
				try {
					attachments = attachmentsFuture.get(30, TimeUnit.SECONDS);
				} catch (Exception e) {
					Logger2.error(TAG, "attachmentsFuture failed", e);
				}
			}
		}

		if (attachments != null)
		{
			Logger2.info(TAG, MessageFormat.format("Got {0} attachments", attachments.size(), true));
			// Files are prepared under the "attachments" folder, and that relative path later
			// prefixes each attachment's name in the manifest.
			ArrayList<AttachmentUtils.AttachmentEntry> filesList = AttachmentUtils.prepareAttachments(attachments, attachmentsRoot, "attachments");
			for (AttachmentUtils.AttachmentEntry item : filesList)
				entryList.add(item.zipEntry);
			return filesList;
		}

		return null;
	}

	/**
	 * Declares every stream of the bundle: video or a no-video reason, the screenshot, custom
	 * attachments, the fixed trace, log and event streams, and a crash stream for every type
	 * except Bug.
	 */
	private Manifest buildManifest(SendBundleInfo sendBundleInfo, VideoEditor.MovieInfo movieInfo, ArrayList<AttachmentUtils.AttachmentEntry> attachments, boolean isScreenshot)
	{
		Manifest manifest = new Manifest();
		manifest.version = 1;
		manifest.id = sendBundleInfo.VideoInfo.getBundleId();
		manifest.files = new ArrayList<Stream>();

		// A serialization failure leaves attrs unset and is only logged, so the manifest is still
		// produced.
		try
		{
			manifest.attrs = JsonUtils.toJsonAttributes(sendBundleInfo.UserAttributes);
		}
		catch (JSONException e)
		{
			Logger2.error(TAG, "Failed to serialize user attributes", e);
		}

		Settings settings = Jalvibex2.getInstance().getSettings();
		if (movieInfo.hasVideo)
		{
			Stream videoFile = new Stream();
			videoFile.name = "Video";
			videoFile.type = Stream.Type.Video.toString();
			videoFile.video_attrs = settings.getVideoAttributes();
			videoFile.filename = ResourceStore.getVideoStreamFileName(Jalvibex2.getInstance().getSettings().getVideoName());
			manifest.files.add(videoFile);
		}
		else
		{
			manifest.no_video_reason = sendBundleInfo.NoVideoReason.toString();
			Logger2.info(TAG, "no_video_reason: " + manifest.no_video_reason);
		}

		if (isScreenshot)
		{
			Stream screenshot = new Stream();
			screenshot.name = "Screenshot";
			screenshot.type = Stream.Type.Screenshot.toString();
			screenshot.filename = ResourceStore.getScreenshotFileName();
			screenshot.attrs = sendBundleInfo.ScreenshotAttrs;
			manifest.files.add(screenshot);
		}

	  if (!CollectionUtils.isNullOrEmpty(attachments))
	  {
		  for (int i = 0; i < attachments.size(); i++)
		  {
			  AttachmentUtils.AttachmentEntry item = attachments.get(i);
			  Stream attachStream = new Stream();
			  attachStream.name = item.attachment.getName();
			  attachStream.type = Stream.Type.CustomAttachment.toString();
			  // Uses String.valueOf so MessageFormat does not group digits. Example: index 1000
			  // gives "attachment_1000" rather than "attachment_1,000", and index 2 gives
			  // "attachment_2".
			  String defaultName = MessageFormat.format("attachment_{0}", String.valueOf(i));
			  // The manifest filename is the attachment's name, or the default, joined onto the
			  // entry's relative path inside the zip.
			  attachStream.filename = FilenameUtils.concat(item.zipEntry.relativePath, item.attachment.getFileName(defaultName));
			  manifest.files.add(attachStream);
		  }
	  }

		Stream touchFile = new Stream();
		touchFile.name = "Touches";
		touchFile.type = Stream.Type.Touch.toString();
		touchFile.filename = ResourceStore.getTouchesFileName();

    Stream systemDevicePerformanceTracesFile = new Stream();
    systemDevicePerformanceTracesFile.name = "System Traces";
    systemDevicePerformanceTracesFile.type = Stream.Type.Traces.toString();
    systemDevicePerformanceTracesFile.filename = ResourceStore.getSystemTracesFileName();

		Stream tracesFile = new Stream();
		tracesFile.name = "User Traces";
		tracesFile.type = Stream.Type.Traces.toString();
		tracesFile.filename = ResourceStore.getUserTracesFileName();

		Stream systemEventsFile = new Stream();
		systemEventsFile.name = "System Events";
		systemEventsFile.type = Stream.Type.Events.toString();
		systemEventsFile.filename = ResourceStore.getSystemEventsFileName();

		Stream eventsFile = new Stream();
		eventsFile.name = "User Events";
		eventsFile.type = Stream.Type.Events.toString();
		eventsFile.filename = ResourceStore.getUserEventsFileName();

    Stream logCatFile = new Stream();
    logCatFile.name = "Logs";
    logCatFile.type = Stream.Type.Log.toString();
    logCatFile.log_attrs = new LogAttrs().withFormat("logcat");
    logCatFile.filename = ResourceStore.getLogsFileName();

    Stream internalLogCatFile = new Stream();
    internalLogCatFile.name = "Internal Logs";
    internalLogCatFile.type = Stream.Type.InternalLog.toString();
    internalLogCatFile.filename = ResourceStore.getInternalLogsFileName();

    Stream networkFile = new Stream();
		networkFile.name = "Network Events";
		networkFile.type = Stream.Type.Network.toString();
		networkFile.filename = ResourceStore.getNetworkEventsFileName();

    Stream viewTreeFile = new Stream();
    viewTreeFile.name = "ViewTree";
    viewTreeFile.type = Stream.Type.ViewTree.toString();
    viewTreeFile.filename = ResourceStore.getViewTreeFileName();

		manifest.files.add(touchFile);
    manifest.files.add(systemDevicePerformanceTracesFile);
		manifest.files.add(tracesFile);
		manifest.files.add(systemEventsFile);
		manifest.files.add(eventsFile);
    manifest.files.add(logCatFile);
    manifest.files.add(internalLogCatFile);
		manifest.files.add(networkFile);
    manifest.files.add(viewTreeFile);

		Report.Type bundleType = sendBundleInfo.Type;
		if (bundleType != Report.Type.Bug)
		{
			Stream stream = new Stream();
			stream.name = "Crash";
			stream.type = Stream.Type.Crash.toString();
			stream.filename = ResourceStore.getCrashFileName();
			manifest.files.add(stream);
		}

		// The manifest time comes from the movie info, so it covers the same span as the merged
		// video.
		manifest.time = movieInfo.getTime();
		return manifest;
	}
}
