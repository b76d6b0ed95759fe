/*
 * Binds JournalsFragment's four view fields by looking up each id in the given root view, and
 * clears them again. The constructor fails when a required view is missing or has the wrong type;
 * unbind nulls the fields and may run only once, since a second call throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class JournalsFragment_ViewBinding implements Unbinder {
  public JournalsFragment target;

  public JournalsFragment_ViewBinding(JournalsFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_journal_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mJournalsList = Utils.findRequiredViewAsType(source, R.id.module_journal_list, "field 'mJournalsList'", ListView.class);
    target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_journal_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_journal_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
  }

  @Override
  public void unbind() {
    JournalsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means any later unbind hits the already-cleared check.
    this.target = null;

    target.mToolbar = null;
    target.mJournalsList = null;
    target.mQuickReturnLayout = null;
    target.mSwipeRefreshLayout = null;
  }
}
