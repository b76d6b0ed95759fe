/*
 * Binds the fragment's add button on the UI thread with Butter Knife. It stores the view in the
 * fragment field and routes debounced clicks to addEvviNexClicked. unbind reverses both and clears
 * the target.
 */
package com.evvinex.caredroid.careapp.ui.modules.nocarezone;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class NoEvviNexFragment_ViewBinding<T extends NoEvviNexFragment> implements Unbinder {
  protected T target;

  private View addActionView;

  @UiThread
  public NoEvviNexFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A layout missing this id fails here, and the description string names the field and the
    // method that needed it.
    view = Utils.findRequiredView(source, R.id.module_no_evvinex_add_action, "field 'mActionAddView' and method 'addEvviNexClicked'");
    target.mActionAddView = Utils.castView(view, R.id.module_no_evvinex_add_action, "field 'mActionAddView'", Button.class);
    addActionView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap does not launch the action
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addEvviNexClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws instead of silently doing nothing, because target is nulled at
    // the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mActionAddView = null;

    // The listener is detached before the reference is dropped, so the view no longer holds the
    // anonymous listener that captures target.
    addActionView.setOnClickListener(null);
    addActionView = null;

    this.target = null;
  }
}
