package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.pods.dslv.DragSortListView;

public class TodosFragment_ViewBinding implements Unbinder {
  public TodosFragment target;

  public View assignView;

  public View sendView;

  public TodosFragment_ViewBinding(final TodosFragment target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_todos_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTodoList = Utils.findRequiredViewAsType(source, R.id.module_todo_list, "field 'mTodoList'", DragSortListView.class);
    target.mTodoEditTxt = Utils.findRequiredViewAsType(source, R.id.todo_sticky_view_edit, "field 'mTodoEditTxt'", ClearEditText.class);
    target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_todo_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_todo_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    // Looked up as a plain view first so the same view can be cast into the field and given the
    // click listener; the lookup message names both uses.
    view = Utils.findRequiredView(source, R.id.todo_sticky_view_assign, "field 'mTodoAssignBton' and method 'onAssignButtonClicked'");
    target.mTodoAssignBton = Utils.castView(view, R.id.todo_sticky_view_assign, "field 'mTodoAssignBton'", Button.class);
    assignView = view;
    // The debouncing listener drops further clicks until its reset runs, so a double tap calls
    // onAssignButtonClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAssignButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.todo_sticky_view_send, "method 'onSendButtonClicked'");
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSendButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TodosFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTodoList = null;
    target.mTodoEditTxt = null;
    target.mQuickReturnLayout = null;
    target.mSwipeRefreshLayout = null;
    target.mTodoAssignBton = null;

    // Listeners are removed as well as fields nulled, so the views no longer hold the fragment
    // through their listeners.
    assignView.setOnClickListener(null);
    assignView = null;
    sendView.setOnClickListener(null);
    sendView = null;
  }
}
