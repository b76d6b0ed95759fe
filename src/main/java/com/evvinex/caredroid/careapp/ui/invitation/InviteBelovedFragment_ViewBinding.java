/*
 * Connects InviteBelovedFragment to its layout with ButterKnife. The constructor looks up each
 * required view in source and stores the list, section and self-care views in the fragment's
 * fields. It also attaches item and click listeners that call the fragment's handler methods. The
 * view7f0a fields keep each view that received a listener so unbind can detach it. unbind also
 * clears the fragment's view fields, and it may be called only once.
 */
package com.evvinex.caredroid.careapp.ui.invitation;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class InviteBelovedFragment_ViewBinding implements Unbinder {
  public InviteBelovedFragment target;

  public View view7f0a023a;

  public View view7f0a023c;

  public View view7f0a0239;

  public InviteBelovedFragment_ViewBinding(final InviteBelovedFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, and the description string names
    // the field and method in that error, so a layout lacking any of these ids cannot be bound.
    view = Utils.findRequiredView(source, R.id.invite_beloved_helper_listview, "field 'mHelpersList' and method 'onInviteHelperListClickAsked'");
    target.mHelpersList = Utils.castView(view, R.id.invite_beloved_helper_listview, "field 'mHelpersList'", ListView.class);
    view7f0a023a = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onInviteHelperListClickAsked(position);
      }
    });
    target.mInviteSomeoneFromEvviNexRoot = Utils.findRequiredView(source, R.id.invite_beloved_someone_from_evvinex_root, "field 'mInviteSomeoneFromEvviNexRoot'");
    view = Utils.findRequiredView(source, R.id.invite_beloved_self_care_button, "field 'mSelfCareButtonRoot' and method 'onInviteSelfCareButtonClickAsked'");
    target.mSelfCareButtonRoot = view;
    view7f0a023c = view;
    // DebouncingOnClickListener drops clicks that arrive right after one it has accepted, so a
    // quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onInviteSelfCareButtonClickAsked();
      }
    });
    // The contact and input buttons have no fragment field; only their listener and the view
    // reference held here are kept.
    view = Utils.findRequiredView(source, R.id.invite_beloved_contact_button, "method 'onInviteContactButtonClickAsked'");
    view7f0a0239 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onInviteContactButtonClickAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_beloved_input_button, "method 'onInviteInputButtonClickAsked'");
    view7f0a023b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onInviteInputButtonClickAsked();
      }
    });
  }

  public View view7f0a023b;

  @Override
  public void unbind() {
    InviteBelovedFragment target = this.target;
    // Clearing target first makes a second unbind call fail here instead of detaching the
    // listeners twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHelpersList = null;
    target.mInviteSomeoneFromEvviNexRoot = null;
    target.mSelfCareButtonRoot = null;

    ((AdapterView<?>) view7f0a023a).setOnItemClickListener(null);
    view7f0a023a = null;
    view7f0a023c.setOnClickListener(null);
    view7f0a023c = null;
    view7f0a0239.setOnClickListener(null);
    view7f0a0239 = null;
    view7f0a023b.setOnClickListener(null);
    view7f0a023b = null;
  }
}
