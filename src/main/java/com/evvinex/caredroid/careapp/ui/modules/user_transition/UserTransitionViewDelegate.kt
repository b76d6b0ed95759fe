/*
 * Inflates the transition layout into the root view and shows the status URL in a WebView. A
 * locked swipe-refresh layout serves only as the loading indicator. The presenter's
 * RenderUserTransitionStatus state reaches refresh through renderViewState, which loads the URL
 * and makes the root visible. WebView progress toggles the spinner, and the WebView is destroyed
 * when the view detaches.
 */
package com.evvinex.caredroid.careapp.ui.modules.user_transition

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.UserTransitionStatus
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt
import com.talmetec.amalia.core.ViewState

class UserTransitionViewDelegate(lifecycleOwner: LifecycleOwner, rootView: View) :
        BaseCaredroidViewDelegate(lifecycleOwner, rootView) {

    /**
     * With attachToRoot true, inflate returns rootView itself, so the lookup searches the whole
     * inflated layout. This initializer must run before webview's, because the WebView is only
     * present in rootView after this inflate.
     */
    val swipeToRefresh =
            LayoutInflater.from(rootView.context).inflate(R.layout.module_user_transition, rootView as ViewGroup, true).run {

                findViewById<SwipeRefreshLayoutExt>(R.id.module_transition_user_swipe).apply {
                    isLocked = true
                    // The spinner starts on so it shows until the first page finishes loading.
                    isRefreshing = true
                }
            }

    @SuppressLint("SetJavaScriptEnabled")
    val webview = rootView.findViewById<WebView>(R.id.module_transition_user_webview).apply {
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(true)
        settings.setAppCacheEnabled(false)
        // Each load is fetched from the network rather than from cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.javaScriptEnabled = true
        settings.allowFileAccessFromFileURLs = true

        // Pages see the same user agent that HttpExecutor builds for this context.
        settings.userAgentString = HttpExecutor.getHttpUserAgent(context)

        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The spinner stays on for any progress value other than 100.
                swipeToRefresh.isRefreshing = this@apply.progress != 100
            }
        }
    }

    override fun onBackButtonPressed(): Boolean = true

    private fun refresh(module: UserTransitionStatus) {
        // A null or empty URL skips the load, but the root is still made visible.
        if (module.url.isNullOrEmpty().not()) {
            webview.loadUrl(module.url)
        }
        rootView.visibility = View.VISIBLE
    }

    override fun onViewDetached() {
        super.onViewDetached()
        webview.removeAllViews()
        // After destroy the WebView must not be used again, so this runs only on detach.
        webview.destroy()
    }

    override fun renderViewState(state: ViewState) {
        super.renderViewState(state)

        // Other states fall through here after the base class has handled them.
        when (state) {
            is UserTransitionViewState.RenderUserTransitionStatus ->
                refresh(state.userTransitionStatus)
        }
    }
}
