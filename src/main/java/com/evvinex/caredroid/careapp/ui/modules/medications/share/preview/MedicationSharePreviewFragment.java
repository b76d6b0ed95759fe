/*
 * Shows a medication document rendered by the server in a WebView, then downloads it as a PDF so
 * it can be shared or printed. The Preview is parsed lazily from the first action parameter of the
 * fragment's module URI and kept in mPreview. It supplies the toolbar title, the page address, the
 * download address and the file name. Toolbar items and share-target selection set mAction and
 * then call startDownload. The download task reports back through three callbacks, which read
 * mAction to choose between a send chooser and printing, while the WebView clients turn load
 * errors into toasts and drive the refresh indicator.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share.preview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ShareActionProvider;

import butterknife.ButterKnife;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.service.executor.ClientExecutor;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.share.MedicationShareUtils;
import com.evvinex.caredroid.careapp.ui.modules.medications.share.Preview;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.evvinex.caredroid.support.v7.widget.Toolbar;

import java.io.File;
import java.util.List;

/**
 * Registered as the medications share preview module with the edit action, and closing it reports
 * a cancelled edit-close to the module host.
 */
@ModuleFragment(name = "medications_share_preview", action = "edit")
public class MedicationSharePreviewFragment extends BaseFragment implements ShareActionProvider.OnShareTargetSelectedListener, MedicationShareUtils.DownloadDocumentTask.Callback
{
    public static final String TAG = MedicationSharePreviewFragment.class.getSimpleName();


    // -- FACTORY
    // {
    public static MedicationSharePreviewFragment newInstance(final Uri uri)
    {
        final MedicationSharePreviewFragment fragment = new MedicationSharePreviewFragment();

        final Bundle arguments = new Bundle();
        // The URI carries the preview description, and getPreview later parses its first action
        // parameter.
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri);

        fragment.setArguments(arguments);
        // A retained instance keeps mPreview, mAction and the running download reference across
        // configuration changes, so onDestroy runs only when the fragment is really removed.
        fragment.setRetainInstance(true);

        return fragment;
    }


    // -- LIFECYCLE
    // {
    public void setCallback(final ModuleCallback callback)
    {
        // A null callback is replaced by the fallback instance, so mCallback can be called without
        // null checks.
        this.mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The parent fragment must implement ModuleCallback or this cast throws. With no parent
        // fragment the null result selects the fallback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onDestroy()
    {
        // Cancels every task registered with the tracker, including a pending document download,
        // before the fragment goes away.
        mTracker.cancelAll();
        super.onDestroy();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Inflated through the themed inflater with no parent, so layout parameters from the
        // container are not applied to the root.
        final View root = CareDroidTheme.from(getActivity()).inflate(R.layout.fragment_module_medication_share_preview, null, false);

        // Bind views
        mUnbinder = ButterKnife.bind(this, root);

        // Init toolbar menu
        mToolbar.inflateMenu(R.menu.toolbar_medication_share_preview_menu);
        mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
        // The title resource comes from the Preview parsed from the fragment URI.
        mToolbar.setTitle(getPreview().mTitleResId);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The fragment does not close itself; it asks the host through the callback to
                // perform a cancelled edit-close.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Each item sets mAction before starting the download, because the success and
                // cancel callbacks switch on it to decide what to do with the file.
                switch (item.getItemId())
                {
                    case R.id.menu_medication_share:
                        mAction = Action.SHARE;
                        startDownload();
                        return true;

                    case R.id.menu_medication_share_print:
                        mAction = Action.PRINT;
                        startDownload();
                        return true;
                }
                // Unknown item ids return false so the click is left for other handling.
                return false;
            }
        });

        // Init view
        mSwipeRefreshLayout.setLocked(true);
        // Pull-to-refresh is locked, so the indicator only shows state: first whether a sync is
        // running, then the page load progress reported by the chrome client.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        // Init the web view
        final WebSettings settings = mSharePreview.getSettings();
        // Deal with the zoom
        settings.setSupportZoom(true);
        // Pinch zoom works without on-screen zoom buttons.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        // The wide viewport together with overview mode lets the page fit the screen width when it
        // first shows.
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // Deal with the cache
        settings.setUserAgentString(ClientExecutor.getUserAgent(getBaseActivity()));
        settings.setAppCacheEnabled(false);
        // With caching off, every load fetches the document again, so the preview reflects current
        // data.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Deal with the Javascript
        settings.setJavaScriptEnabled(true);

        // Set the web view initial scale
        mSharePreview.setInitialScale(100);

        // Set web view listener
        mSharePreview.setWebViewClient(mShareWebViewClient);
        mSharePreview.setWebChromeClient(mShareWebViewChromeClient);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Load the share preview
        if (getPreview() != null)
        {
            // When no preview could be parsed from the URI, nothing is loaded and the WebView
            // stays blank.
            mSharePreview.loadUrl(getPreview().mPreviewUri);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Releases the bound views after the base class has torn down its view.
        mUnbinder.unbind();
    }


    // -- SHARE IMPLEMENTATION
    // {
    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent)
    {
        // The intent from the provider is ignored; the PDF is downloaded first and
        // onDownloadDocumentSucceed builds its own share intent.
        mAction = Action.SHARE;
        startDownload();
        return true;
    }

    // }

    // -- ASYNC DOWNLOAD
    // {
    final void startDownload()
    {
        // Silently ignores requests when the fragment is detached, has no view, or has no preview
        // to download.
        if (!isAdded() || getView() == null || getPreview() == null)
        {
            return;
        }

        // Only one download runs at a time. A tap during a running download is dropped, but
        // mAction was already overwritten, so the latest choice decides what happens with the
        // result. For example, tapping share and then print shares nothing and prints the file.
        if (!mTracker.isRunning(mDownloadDocumentTask))
        {
            mDownloadDocumentTask = new MedicationShareUtils.DownloadDocumentTask(
                    getBaseActivity(),
                    mTracker,
                    getString(R.string.module_medication_share_downloading_file),
                    getPreview().getDocumentFileName(getActivity()),
                    this);
            // Downloads from the preview's download address on a parallel executor, reporting to
            // this fragment's callbacks.
            mDownloadDocumentTask.executeParallel(getPreview().getDownloadUri());
        }
    }

    @Override
    public void onDownloadDocumentSucceed(File file)
    {
        switch (mAction)
        {
            case SHARE:
                // Send an intent for sharing
                final Intent shareIntent = new Intent();

                // Set the share intent
                shareIntent.setAction(Intent.ACTION_SEND);
                // Recipients and subject are left empty, and the body text is the document file
                // name.
                shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getPreview().getDocumentFileName(getActivity()));
                shareIntent.setType("application/pdf");
                // Attaches the downloaded PDF through the app's file provider.
                shareIntent.putExtra(Intent.EXTRA_STREAM, PlatformUtils.getShareUri(getActivity(), file));
                // Always shows a chooser, titled from resources, instead of sending straight to a
                // default app.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.module_medication_share_dialog_title)));
                trackFeatureShare("Share medication list", getPreview());
                break;

            case PRINT:
                // Printing is given the local file path, the document name and the PDF MIME type.
                PlatformUtils.printDocument(getActivity(), getPreview().getDocumentFileName(getActivity()), file.toString(), "application/pdf");
                trackFeatureShare("Print medication list", getPreview());
                break;
        }
    }

    @Override
    public void onDownloadDocumentFailed()
    {
        // Failure shows the same alert whether the user chose share or print.
        CareDroidToast.showText(getActivity(), R.string.module_medication_share_doc_error_not_available, CareDroidToast.Style.ALERT);
    }

    @Override
    public void onDownloadDocumentCancelled()
    {
        switch (mAction)
        {
            case SHARE:
                // The cancel message names the action the user picked, so share and print each get
                // their own text.
                CareDroidToast.showText(getActivity(), R.string.module_medication_share_downloading_share_cancelled, CareDroidToast.Style.INFO);
                break;

            case PRINT:
                CareDroidToast.showText(getActivity(), R.string.module_medication_share_downloading_print_cancelled, CareDroidToast.Style.INFO);
                break;
        }
    }
    // }

    private Preview getPreview()
    {
        if (mPreview == null)
        {
            // The Preview is parsed only on first use and then cached in mPreview.
            final List<String> parameters = ModuleUri.getActionParameters(getUri());
            if (parameters != null && parameters.size() > 0)
            {
                // Only the first action parameter is used. With no parameters mPreview stays null,
                // and the next call tries again.
                mPreview = Preview.fromActionParameters(parameters.get(0));
            }
        }
        return mPreview;
    }

    // -- WEBVIEW LISTENERS
    // {
    private final WebViewClient mShareWebViewClient = new WebViewClient()
    {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // A failed page load is reported as missing connectivity when offline, otherwise as a
            // server error.
            if (!NetworkController.getInstance().isOnline())
            {
                CareDroidToast.showText(getBaseActivity(), R.string.error_no_internet, CareDroidToast.Style.INFO);
            }
            else
            {
                CareDroidToast.showText(getBaseActivity(), R.string.server_unknown_server_error, CareDroidToast.Style.ALERT);
            }
        }
    };

    private final WebChromeClient mShareWebViewChromeClient = new WebChromeClient()
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // Keep the refresh indicator until the page is fully loaded
            if (mSwipeRefreshLayout != null)
            {
                // Keeps the indicator spinning below 100 percent: at 60 the value is true, and at
                // 100 it is false, which stops it. The null check covers progress callbacks that
                // arrive while the layout is not bound.
                mSwipeRefreshLayout.setRefreshing(newProgress < 100 || newProgress != 100);
            }
        }
    };
    // }

    // -- DISPLAY PROPERTIES
    // {
    private Preview mPreview;
    /**
     * Null until the user first picks share or print. Package-private so the anonymous listeners
     * and callbacks can set and read it.
     */
    Action mAction;
    // }

    // -- INJECT
    // {
    WebView mSharePreview;

    SwipeRefreshLayoutExt mSwipeRefreshLayout;

    Toolbar mToolbar;
    // }

    // -- SHARE ACTION PROVIDER
    // {
    private ShareActionProvider mShareActionProvider;
    // }

    // -- EXECUTORS
    // {
    private EnhancedAsyncTask.Tracker mTracker = new EnhancedAsyncTask.Tracker();
    /**
     * Kept so startDownload can ask the tracker whether the previous download is still running.
     */
    private MedicationShareUtils.DownloadDocumentTask mDownloadDocumentTask;
    // }

    // -- CALLBACK
    // {
    ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    // }

    enum Action
    {
        SHARE,
        PRINT
    }

    private void trackFeatureShare(final String feature, final Preview preview)
    {
        // The analytics category is chosen from the preview's document URL segment. An
        // unrecognised segment leaves it null, and the event is still tracked with a null
        // category.
        String category = null;
        if (TextUtils.equals(preview.mDocUrlSegment, "print_schedule"))
        {
            category = "Medication schedule";
        }
        else if (TextUtils.equals(preview.mDocUrlSegment, "print_list"))
        {
            category = "Medication list";
        }
        else if (TextUtils.equals(preview.mDocUrlSegment, "print_list_detail"))
        {
            category = "Medication detailed listed";
        }
        else if (TextUtils.equals(preview.mDocUrlSegment, "print_wallet"))
        {
            category = "Medication wallet card";
        }
        Analytics.getInstance().trackFeatureWithType("Export medications", feature, category);
    }
}
