/*
 * Binds TrackingPrintFragment to its layout. The constructor looks up six views by id under
 * source: the print container, first text, heading, scroll view, toolbar and graph frame. Each is
 * type-checked and assigned to the matching fragment field, and a missing id makes the constructor
 * fail. No listeners are attached, so unbind only nulls those fields and target.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.share;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public final class TrackingPrintFragment_ViewBinding implements Unbinder {
  public TrackingPrintFragment target;

  public TrackingPrintFragment_ViewBinding(final TrackingPrintFragment target, View source) {
    this.target = target;

    // Each lookup checks the view against the class given, so a layout with a different widget
    // type fails here.
    target.printContainer = Utils.findRequiredViewAsType(source, R.id.module_tracking_print_container, "field 'printContainer'", LinearLayout.class);
    target.printFirstText = Utils.findRequiredViewAsType(source, R.id.module_tracking_print_first_text, "field 'printFirstText'", TextView.class);
    target.heading = Utils.findRequiredViewAsType(source, R.id.module_tracking_print_heading, "field 'heading'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.module_tracking_print_scroll_view, "field 'scrollView'", ScrollView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.module_tracking_print_toolbar, "field 'toolbar'", Toolbar.class);
    target.graphContainer = Utils.findRequiredViewAsType(source, R.id.module_tracking_print_graph, "field 'graphContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    TrackingPrintFragment target = this.target;
    // A second unbind call throws, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields keeps the fragment from holding views after its layout is released.
    target.printContainer = null;
    target.printFirstText = null;
    target.heading = null;
    target.scrollView = null;
    target.toolbar = null;
    target.graphContainer = null;
  }
}
