/*
 * Butter Knife view binding for WebViewFragment. The constructor looks up the swipe-refresh
 * layout, the WebView and the toolbar by id in the given root view and writes them into the
 * fragment's fields. unbind clears those fields again and may be called only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.webview;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class WebViewFragment_ViewBinding implements Unbinder {
  public WebViewFragment target;

  @UiThread
  public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // field name appears in that error.
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.module_webview_swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayoutExt.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.module_webview, "field 'mWebView'", WebView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_webview_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewFragment target = this.target;
    // A second unbind throws because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefresh = null;
    target.mWebView = null;
    target.mToolbar = null;
  }
}
