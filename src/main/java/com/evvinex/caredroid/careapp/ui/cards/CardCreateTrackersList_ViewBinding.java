/*
 * Connects CardCreateTrackersList's layout to its click handler: the constructor finds the root
 * and call-to-action views, failing if either is missing, and gives both a debouncing listener
 * that calls onAddTrackersClickAsked, so a tap anywhere on the card opens the tracking module.
 * unbind removes both listeners and drops the references, and a second unbind throws.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class CardCreateTrackersList_ViewBinding implements Unbinder {
  private CardCreateTrackersList target;

  private View rootView;

  private View ctaView;

  public CardCreateTrackersList_ViewBinding(final CardCreateTrackersList target, View source) {
    this.target = target;

    rootView = Utils.findRequiredView(source, R.id.card_create_trackers_list_root, "method 'onAddTrackersClickAsked'");
    rootView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddTrackersClickAsked();
      }
    });
    ctaView = Utils.findRequiredView(source, R.id.card_create_trackers_list_cta, "method 'onAddTrackersClickAsked'");
    ctaView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddTrackersClickAsked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target = null;

    rootView.setOnClickListener(null);
    rootView = null;
    ctaView.setOnClickListener(null);
    ctaView = null;
  }
}
