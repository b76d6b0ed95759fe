package com.evvinex.caredroid.careapp.ui.modules.common;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class BasePostCommentsEditFragment_ViewBinding implements Unbinder {
  public BasePostCommentsEditFragment target;

  public View sendView;

  public BasePostCommentsEditFragment_ViewBinding(final BasePostCommentsEditFragment target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_base_post_comments_edit_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_base_post_comments_edit_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    target.mPostCommentsList = Utils.findRequiredViewAsType(source, R.id.module_base_post_comments_edit_list, "field 'mPostCommentsList'", ListView.class);
    target.mPostCommentEdit = Utils.findRequiredViewAsType(source, R.id.module_base_post_comments_edit_comment, "field 'mPostCommentEdit'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.module_base_post_comments_edit_send, "method 'onSendClickAsked'");
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSendClickAsked();
      }
    });
  }

  @Override
  public void unbind() {
    BasePostCommentsEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mSwipeRefreshLayout = null;
    target.mPostCommentsList = null;
    target.mPostCommentEdit = null;

    sendView.setOnClickListener(null);
    sendView = null;
  }
}
