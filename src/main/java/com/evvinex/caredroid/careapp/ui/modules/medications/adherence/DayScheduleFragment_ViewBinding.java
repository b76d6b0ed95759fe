package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.medications.R;

/**
 * Binds and releases the views of {@link DayScheduleFragment}.
 */
public class DayScheduleFragment_ViewBinding implements Unbinder {
  /**
   * Every view is required; a layout missing one of these ids makes injection throw instead of
   * leaving a null field.
   */
  private com.evvinex.caredroid.careapp.ui.modules.medications.adherence.DayScheduleFragment target;

  public DayScheduleFragment_ViewBinding(final com.evvinex.caredroid.careapp.ui.modules.medications.adherence.DayScheduleFragment target, View source) {
    this.target = target;
    target.mAdherenceList = (android.widget.ListView) Utils.findRequiredView(source, R.id.adherence_day_meds_list, "field 'mAdherenceList'");
    target.mSwipeRefreshLayout = (com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt) Utils.findRequiredView(source, R.id.adherence_day_container, "field 'mSwipeRefreshLayout'");
    target.mEmptyStateSwipeRefreshLayout = (com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt) Utils.findRequiredView(source, R.id.adherence_day_empty_state, "field 'mEmptyStateSwipeRefreshLayout'");
    target.mEmptyTitle = (android.widget.TextView) Utils.findRequiredView(source, R.id.adherence_day_empty_state_title, "field 'mEmptyTitle'");
    target.mEmptyDescription = (android.widget.TextView) Utils.findRequiredView(source, R.id.adherence_day_empty_state_description, "field 'mEmptyDescription'");
    target.mEmptyImage = (android.widget.ImageView) Utils.findRequiredView(source, R.id.adherence_day_empty_state_image, "field 'mEmptyImage'");
  }

  /**
   * Clearing the fields after onDestroyView keeps the fragment from holding views of a destroyed
   * layout; code that runs later must check for null.
   */
  @Override
  public void unbind() {
    com.evvinex.caredroid.careapp.ui.modules.medications.adherence.DayScheduleFragment target = this.target;
    target.mAdherenceList = null;
    target.mSwipeRefreshLayout = null;
    target.mEmptyStateSwipeRefreshLayout = null;
    target.mEmptyTitle = null;
    target.mEmptyDescription = null;
    target.mEmptyImage = null;
  }
}
