/*
 * Connects the fragment's view fields to the inflated layout and routes grid taps to
 * onPreviewClickAsked. The constructor looks up each required view by id, failing with the given
 * field description if one is missing. unbind sets the three view fields back to null; the
 * fragment calls it from onDestroyView.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share.previews;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.support.v7.widget.Toolbar;

public class MedicationSharePreviewsFragment_ViewBinding implements Unbinder {
  private MedicationSharePreviewsFragment target;

  public MedicationSharePreviewsFragment_ViewBinding(final MedicationSharePreviewsFragment target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.module_medications_share_previews_list, "field 'mPreviewsView' and method 'onPreviewClickAsked'");
    target.mPreviewsView = ((GridView)view);
    ((AdapterView)view).setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      // Passes the tap straight through, so position indexes the adapter's current list of
      // available previews.
      public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
      {
        target.onPreviewClickAsked(parent, itemView, position, id);
      }
    });
    target.mSwipeRefreshLayout = ((SwipeRefreshLayoutExt)Utils.findRequiredView(source, R.id.module_medications_share_previews_swipe_refresh, "field 'mSwipeRefreshLayout'"));
    target.mToolbar = ((Toolbar)Utils.findRequiredView(source, R.id.module_medications_share_previews_toolbar, "field 'mToolbar'"));
  }

  @Override
  public void unbind()
  {
    MedicationSharePreviewsFragment target = this.target;
    target.mPreviewsView = null;
    target.mSwipeRefreshLayout = null;
    target.mToolbar = null;
  }
}
