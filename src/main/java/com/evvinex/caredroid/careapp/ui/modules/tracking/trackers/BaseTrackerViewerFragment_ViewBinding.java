/*
 * Binds the tracker viewer layout to fields of BaseTrackerViewerFragment: the toolbar, chart,
 * measurement spinner, swipe refresh container and sticky-header sample list. Only the add button
 * gets a click listener, which calls onAddSampleButtonClicked. unbind nulls every bound field,
 * removes that listener and may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.github.mikephil.charting.charts.LineChart;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BaseTrackerViewerFragment_ViewBinding implements Unbinder {
  private BaseTrackerViewerFragment target;

  /**
   * Keeps the add button as a plain View so unbind can still remove its listener after the typed
   * field is nulled.
   */
  private View view2131297624;

  /**
   * Every id must exist in source with the expected type; the lookup helpers throw otherwise,
   * naming the field from the quoted description.
   */
  public BaseTrackerViewerFragment_ViewBinding(final BaseTrackerViewerFragment target,
      View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_tracking_viewer_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mGraphRoot = Utils.findRequiredView(source, R.id.module_tracking_viewer_graph_root, "field 'mGraphRoot'");
    target.mChart = Utils.findRequiredViewAsType(source, R.id.module_tracking_viewer_graph, "field 'mChart'", LineChart.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.module_tracking_viewer_graph_measurements, "field 'mSpinner'", HighlightSelectedSpinner.class);
    target.mDividerView = Utils.findRequiredView(source, R.id.module_tracking_viewer_graph_divider, "field 'mDividerView'");
    target.mEmptyGraphView = Utils.findRequiredView(source, R.id.module_tracking_viewer_graph_empty, "field 'mEmptyGraphView'");
    view = Utils.findRequiredView(source, R.id.module_tracking_viewer_add_button, "field 'mAddButton' and method 'onAddSampleButtonClicked'");
    target.mAddButton = Utils.castView(view, R.id.module_tracking_viewer_add_button, "field 'mAddButton'", FloatingActionButton.class);
    view2131297624 = view;
    // Debounced, so rapid repeat taps on the add button call the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddSampleButtonClicked();
      }
    });
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.module_tracking_viewer_swipe, "field 'mRefreshView'", SwipeRefreshLayoutExt.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.module_tracking_viewer_list, "field 'mListView'", StickyListHeadersListView.class);
    target.mEmptyAdapterView = Utils.findRequiredViewAsType(source, R.id.module_tracking_viewer_list_empty_view, "field 'mEmptyAdapterView'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseTrackerViewerFragment target = this.target;
    // Throws if a previous unbind already ran, since that call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mGraphRoot = null;
    target.mChart = null;
    target.mSpinner = null;
    target.mDividerView = null;
    target.mEmptyGraphView = null;
    target.mAddButton = null;
    target.mRefreshView = null;
    target.mListView = null;
    target.mEmptyAdapterView = null;

    // Removing the listener drops the button's hold on the anonymous class, and through it on the
    // fragment.
    view2131297624.setOnClickListener(null);
    view2131297624 = null;
  }
}
