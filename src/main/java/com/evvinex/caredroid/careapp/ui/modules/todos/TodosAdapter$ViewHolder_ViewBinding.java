package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;

public class TodosAdapter$ViewHolder_ViewBinding implements Unbinder {
  public TodosAdapter.ViewHolder target;

  public TodosAdapter$ViewHolder_ViewBinding(TodosAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent or the view has another type, and the
    // message names the field; mStatus and mRoot are plain View, so no cast is checked for them.
    target.mCompletedCheckBox = Utils.findRequiredViewAsType(source, R.id.list_item_todo_completed, "field 'mCompletedCheckBox'", CheckBox.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.list_item_todo_description, "field 'mDescription'", TextView.class);
    target.mStatus = Utils.findRequiredView(source, R.id.list_item_todo_status, "field 'mStatus'");
    target.mStatusMessage = Utils.findRequiredViewAsType(source, R.id.list_item_todo_status_message, "field 'mStatusMessage'", TextView.class);
    target.mAssignRoot = Utils.findRequiredViewAsType(source, R.id.list_item_todo_assign_root, "field 'mAssignRoot'", LinearLayout.class);
    target.mAssignTxt = Utils.findRequiredViewAsType(source, R.id.list_item_todo_assign_txt, "field 'mAssignTxt'", TextView.class);
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.list_item_todo_assign_avatar, "field 'mAvatar'", AvatarCircleView.class);
    target.mRoot = Utils.findRequiredView(source, R.id.list_item_todo_root, "field 'mRoot'");
  }

  @Override
  public void unbind() {
    // Taking the target into a local and nulling the field before clearing means a second unbind
    // call finds null and throws instead of repeating quietly.
    TodosAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCompletedCheckBox = null;
    target.mDescription = null;
    target.mStatus = null;
    target.mStatusMessage = null;

    target.mAssignRoot = null;
    target.mAssignTxt = null;
    target.mAvatar = null;

    target.mRoot = null;
  }
}
