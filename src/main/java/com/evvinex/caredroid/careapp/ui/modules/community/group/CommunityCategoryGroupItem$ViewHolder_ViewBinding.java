/*
 * Finds the three views of a CommunityCategoryGroupItem.ViewHolder by id in the inflated row and
 * stores them in its fields. unbind clears those fields again, and it can run only once per
 * binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.evvinex.caredroid.careapp.R;

public final class CommunityCategoryGroupItem$ViewHolder_ViewBinding implements Unbinder {

    public CommunityCategoryGroupItem.ViewHolder target;

    public CommunityCategoryGroupItem$ViewHolder_ViewBinding(CommunityCategoryGroupItem.ViewHolder target, View view) {
        this.target = target;

        // If an id is missing from the row or its view has another type, the lookup throws, and
        // the field description goes into the error message.
        target.name = Utils.findRequiredViewAsType(view, R.id.list_item_community_category_name,
                "field 'name'", TextView.class);

        target.description = Utils.findRequiredViewAsType(view, R.id.list_item_community_category_description,
                "field 'description'", TextView.class);

        target.logo = Utils.findRequiredViewAsType(view, R.id.list_item_community_category_logo,
                "field 'logo'", ImageView.class);
    }

    @Override
    public void unbind() {
        CommunityCategoryGroupItem.ViewHolder target = this.target;
        // A second call finds target already cleared and fails here instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.name = null;
        target.description = null;
        target.logo = null;
    }

}
