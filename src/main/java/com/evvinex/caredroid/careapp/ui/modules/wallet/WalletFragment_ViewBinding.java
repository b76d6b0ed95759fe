/*
 * Binds WalletFragment's list, quick-return layout, toolbar and swipe layout by id from the
 * inflated view. It sends list item clicks and long clicks to the fragment's handlers. unbind
 * nulls those fields and removes the list listeners, and a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class WalletFragment_ViewBinding implements Unbinder {
  public WalletFragment target;

  /**
   * Kept separately because unbind nulls the target's list field but still has to clear this
   * view's listeners.
   */
  public View mWalletCardsListView;

  @UiThread
  public WalletFragment_ViewBinding(final WalletFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent; the message names the field and both methods that need this
    // view.
    view = Utils.findRequiredView(source, R.id.module_wallet_list, "field 'mWalletCardsList', method 'onWalletCardClickAsked', and method 'onInsuranceCardLongClickAsked'");
    target.mWalletCardsList = Utils.castView(view, R.id.module_wallet_list, "field 'mWalletCardsList'", ListView.class);
    mWalletCardsListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(
        AdapterView<?> parent,
        View itemView,
        int position,
        long id
      ) {
        // Passes the raw position, header views included; the handler subtracts the header count.
        target.onWalletCardClickAsked(parent, itemView, position, id);
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(
        AdapterView<?> parent,
        View itemView,
        int position,
        long id
      ) {
        // The handler's result tells the list whether the long press was consumed.
        return target.onInsuranceCardLongClickAsked(parent, itemView, position, id);
      }
    });
    target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_wallet_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_wallet_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_wallet_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalletFragment target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWalletCardsList = null;
    target.mQuickReturnLayout = null;
    target.mToolbar = null;
    target.mSwipeRefreshLayout = null;

    ((AdapterView<?>) mWalletCardsListView).setOnItemClickListener(null);
    ((AdapterView<?>) mWalletCardsListView).setOnItemLongClickListener(null);
    mWalletCardsListView = null;
  }
}
