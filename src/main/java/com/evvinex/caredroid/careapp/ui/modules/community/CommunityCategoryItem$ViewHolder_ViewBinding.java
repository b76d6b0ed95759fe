package com.evvinex.caredroid.careapp.ui.modules.community;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.ToggleButtonExt;

public final class CommunityCategoryItem$ViewHolder_ViewBinding implements Unbinder {
    public CommunityCategoryItem.ViewHolder target;

    public CommunityCategoryItem$ViewHolder_ViewBinding(CommunityCategoryItem.ViewHolder target, View view) {
        this.target = target;
        target.name = Utils.findRequiredViewAsType(view, R.id.list_item_community_category_name, "field 'name'", TextView.class);
        target.favorite = Utils.findRequiredViewAsType(view, R.id.list_item_community_category_favorite, "field 'favorite'", ToggleButtonExt.class);
    }

    @Override
    public void unbind() {
        CommunityCategoryItem.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.name = null;
        target.favorite = null;
    }
}
