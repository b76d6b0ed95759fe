package com.evvinex.caredroid.careapp.ui.modules.common;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;

public class BaseHeaderTabFragment_ViewBinding implements Unbinder {
  public BaseHeaderTabFragment target;

  public BaseHeaderTabFragment_ViewBinding(BaseHeaderTabFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.module_home_list_tab_base_listview, "field 'mListView'", DelegateNonScrollEventListView.class);
  }

  @Override
  public void unbind() {
    BaseHeaderTabFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
