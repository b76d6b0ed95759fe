/*
 * Binds DebugCiuriFragment's list, toolbar and checkbox fields to views found under the given root
 * view, and routes list item taps to onCiurlClicked. unbind clears those fields and the list
 * listener, and it works only once; a second call throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.ciuri;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class DebugCiuriFragment_ViewBinding implements Unbinder {
  public DebugCiuriFragment target;

  public View view7f0a016b;

  public DebugCiuriFragment_ViewBinding(final DebugCiuriFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent, and the description names the field and method
    // for that error.
    view = Utils.findRequiredView(source, R.id.debug_ciuri_list, "field 'mCiUriList' and method 'onCiurlClicked'");
    target.mCiUriList = Utils.castView(view, R.id.debug_ciuri_list, "field 'mCiUriList'", ListView.class);
    // The list view is kept so unbind can remove the item click listener from the same view.
    view7f0a016b = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onCiurlClicked(parent, itemView, position, id);
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_debug_ciuri_edit_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mShowNotification = Utils.findRequiredViewAsType(source, R.id.debug_ciuri_notification, "field 'mShowNotification'", CheckBox.class);
  }

  @Override
  public void unbind() {
    DebugCiuriFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks this binding as spent, which the null check above relies on for
    // a repeated call.
    this.target = null;

    target.mCiUriList = null;
    target.mToolbar = null;
    target.mShowNotification = null;

    ((AdapterView<?>) view7f0a016b).setOnItemClickListener(null);
    view7f0a016b = null;
  }
}
