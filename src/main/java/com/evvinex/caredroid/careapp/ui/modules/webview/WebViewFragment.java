/*
 * Shows a web page inside a module screen and reports back to its parent fragment when the user
 * leaves. onCreate takes the parent fragment as the ModuleCallback. onCreateView reads an optional
 * title from the module URI, configures the WebView and installs clients for progress, load errors
 * and tel:/mailto: links. onViewCreated then loads the URL from the same URI, or exits at once if
 * there is none. Back, toolbar navigation and a missing URL all go through exitAsked, which builds
 * a close action and hands it to the callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.webview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.WebViewScrollableContainer;

public class WebViewFragment extends BaseFragment {

	/**
	 * Used as the prefix for the argument key constants below.
	 */
	public final static String TAG = WebViewFragment.class.getCanonicalName();

	/**
	 * <h2>Attributes</h2>
	 * <hr/>
	 */

	@NonNull
	public final static String KEY_TITLE = Authorities.createKeyConst(TAG, "webview.title");
	/**
	 * Read back as a Parcelable Uri in onViewCreated, while KEY_TITLE is read as a plain string in
	 * onCreateView.
	 */
	@NonNull
	public final static String KEY_URL = Authorities.createKeyConst(TAG, "webview.url");

	/**
	 * <h2>UI</h2>
	 * <hr/>
	 */

	@BindView(R.id.module_webview_swipe_refresh)
	public SwipeRefreshLayoutExt mSwipeRefresh;
	@BindView(R.id.module_webview)
	public WebView mWebView;
	@BindView(R.id.module_webview_toolbar)
	public Toolbar mToolbar;

	/**
	 * <h2>Attributes</h2>
	 * <hr/>
	 */

	@NonNull
	public final WebViewScrollableContainer mScrollableContainer;
	/**
	 * Never null: it starts as the Fallback instance, and setCallback swaps a null parent for
	 * Fallback, so exitAsked can call it without a check.
	 */
	@NonNull
	public ModuleCallback mCallback;

	/**
	 * <h2>Constructor</h2>
	 * <hr/>
	 */

	public WebViewFragment() {
		super();
		mScrollableContainer = new WebViewScrollableContainer();
		// Gives exitAsked a target even before onCreate has found the parent callback.
		mCallback = ModuleCallback.Fallback.INSTANCE;
	}

	/**
	 * <h2>Events</h2>
	 * <hr/>
	 */

	@NonNull
	@Override
	public BaseScrollableContainer getScrollableContainer() {
		return mScrollableContainer;
	}

	@Override
	public boolean onBackButtonPressed() {
		exitAsked();
		// Returning true marks the press as handled; leaving is left to the callback.
		return true;
	}

	@CallSuper
	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null parent is allowed and ends up as Fallback, but a parent that is not a
		// ModuleCallback makes this cast throw ClassCastException.
		final ModuleCallback callback = (ModuleCallback) getParentFragment();

		setCallback(callback);
	}

	@Override
	@SuppressLint({"SetJavaScriptEnabled"})
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = super.onCreateView(inflater, container, savedInstanceState);

		final String title = ModuleUri.getStringArgument(getUri(), KEY_TITLE);
		// A null or empty title leaves the toolbar title as the layout set it.
		if (!TextUtils.isEmpty(title)) {
			mToolbar.setTitle(title);
		}

		mToolbar.setNavigationOnClickListener((view) -> exitAsked());
		mScrollableContainer.setScrollableView(mWebView);
		mSwipeRefresh.setLocked(true);
		// The spinner is shown before loading starts; the chrome client turns it off once progress
		// reaches 100.
		mSwipeRefresh.setRefreshing(true);

		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		// The page is requested with the same user agent string that HttpExecutor supplies for
		// this activity.
		mWebView.getSettings().setUserAgentString(HttpExecutor.getHttpUserAgent(getActivity()));

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Skips the update whenever ensureView returns false.
				if (!ensureView()) {
					return;
				}

				// Any value below 100 keeps the spinner on: progress 40 gives setRefreshing(true),
				// and progress 100 gives setRefreshing(false).
				mSwipeRefresh.setRefreshing(newProgress != 100);
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// When the device is offline, only an info toast is shown. A failure while online
				// is also sent as a bug report with the URL and description, followed by an alert
				// toast.
				if (!NetworkController.getInstance().isOnline()) {
					CareDroidToast.showText(getBaseActivity(), R.string.error_no_internet, CareDroidToast.Style.INFO);
				} else {
					CareDroidBugReport.report(new IllegalStateException(String.format("Could not load: %s\n%s", failingUrl, description)));
					CareDroidToast.showText(getBaseActivity(), R.string.server_unknown_server_error, CareDroidToast.Style.ALERT);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				final boolean result;
				// Only tel: and mailto: links are handed to another app, for example "tel:123" as
				// an ACTION_VIEW intent. Returning true stops the WebView from loading them
				// itself. Any other URL, including a null or empty one, returns false and loads
				// normally.
				if (!TextUtils.isEmpty(url) && (url.startsWith("tel:") || url.startsWith("mailto:"))) {

					result = true;

					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));

					try {
						// If no app can open the link, the exception is caught and the result
						// stays true, so the current page remains shown.
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No app on the device can handle this link; stay on the page.
					}
				} else {
					result = false;
				}
				return result;
			}
		});

		return root;
	}

	@Override
	public void onDestroyView() {

        // The null check covers the case where the binding's unbind has already set mWebView to
        // null.
        if (mWebView!=null) {
            final ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent!=null) {
                // The WebView is taken out of its parent before being destroyed, so the hierarchy
                // no longer holds it.
                parent.removeView(mWebView);
            }

            if (mScrollableContainer!=null) {
                // Clears the container's reference so it does not point at a destroyed view.
                mScrollableContainer.setScrollableView(null);
            }
            mWebView.removeAllViews();
            // After destroy the WebView must not be used again; this runs before
            // super.onDestroyView.
            mWebView.destroy();
        }
		super.onDestroyView();
	}

	@Override
	public boolean onToolbarBackPressed() {
		exitAsked();
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A missing URL is handled like a back press, so the module closes instead of showing a
		// blank page.
		final Uri url = (Uri) ModuleUri.getParcelableArguments(getUri(), KEY_URL);
		if(url != null) {
			mWebView.loadUrl(url.toString());
		} else {
			exitAsked();
		}
	}

	/**
	 * <h2>Interface</h2>
	 * <hr/>
	 */

	@Override
	public int getLayoutId() { return R.layout.fragment_module_webview; }

	/**
	 * <h2>Public methods</h2>
	 * <hr/>
	 */

	@NonNull
	public static WebViewFragment newInstance(@NonNull final Uri uri) {
		// Create the fragment
		final WebViewFragment fragment = new WebViewFragment();

		// Bundle the arguments
		final Bundle args = new Bundle();
		// The URI is the only argument stored. Title and URL are later read from getUri() through
		// ModuleUri using KEY_TITLE and KEY_URL.
		args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * <h2>Internal</h2>
	 * <hr/>
	 */

	public void setCallback(@Nullable ModuleCallback callback) {
		// Replaces null with Fallback to keep mCallback non-null.
		mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
	}

	/**
	 * <h2>Business</h2>
	 * <hr/>
	 */

	private void exitAsked() {
		final ModuleUri resultUri;
		// If the URI's action parameters include "open_bottom_sheet", the module asks to close the
		// sheet. Otherwise it sends an edit-close-cancelled action.
		if (ModuleUri.getActionParameters(getUri()).contains("open_bottom_sheet")) {
			resultUri = ModuleUri.performActionView("close_bottom_sheet");
		} else {
			resultUri = ModuleUri.performActionEditCloseCancelled();
		}
		// The action is tagged with the person from this fragment's URI and with "web_view", which
		// matches Config.getName.
		mCallback.onModuleActionAsked(resultUri
				.forPerson(getUri())
				.on("web_view")
				.build());
	}
}
