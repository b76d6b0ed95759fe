/*
 * Binds InsuranceFragment's views and list listeners. The constructor looks up each required view
 * by id, assigns it to the fragment, and forwards item taps and long presses to the fragment's
 * handlers. unbind clears those fields and listeners and may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class InsuranceFragment_ViewBinding implements Unbinder {
  public InsuranceFragment target;

  public View insuranceListView;

  public InsuranceFragment_ViewBinding(final InsuranceFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted names appear in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_insurance_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_insurance_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    view = Utils.findRequiredView(source, R.id.module_insurance_list, "field 'mInsuranceCardsList', method 'onInsuranceCardClickAsked', and method 'onInsuranceCardLongClickAsked'");
    target.mInsuranceCardsList = Utils.castView(view, R.id.module_insurance_list, "field 'mInsuranceCardsList'", ListView.class);
    // The list is kept so unbind can remove its listeners after the fragment field is cleared.
    insuranceListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onInsuranceCardClickAsked(parent, itemView, position, id);
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The long-click result given back to the list is whatever the fragment handler returns.
        return target.onInsuranceCardLongClickAsked(parent, itemView, position, id);
      }
    });
    target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_insurance_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
  }

  @Override
  public void unbind() {
    InsuranceFragment target = this.target;
    // A second unbind fails rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding no longer references the fragment.
    this.target = null;

    target.mToolbar = null;
    target.mSwipeRefreshLayout = null;
    target.mInsuranceCardsList = null;
    target.mQuickReturnLayout = null;

    ((AdapterView<?>) insuranceListView).setOnItemClickListener(null);
    ((AdapterView<?>) insuranceListView).setOnItemLongClickListener(null);
    insuranceListView = null;
  }
}
