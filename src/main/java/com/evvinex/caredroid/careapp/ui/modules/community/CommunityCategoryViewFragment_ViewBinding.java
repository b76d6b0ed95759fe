/*
 * Binds a CommunityCategoryViewFragment to its inflated layout: the constructor looks up the
 * toolbar and card anchor by id, failing if either is missing or of the wrong type, and copies two
 * strings from the view's resources into the fragment. unbind may be called once; it drops the
 * link to the fragment and nulls the two view fields.
 */
package com.evvinex.caredroid.careapp.ui.modules.community;

import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar;

public final class CommunityCategoryViewFragment_ViewBinding implements Unbinder {

    public CommunityCategoryViewFragment target;

    public CommunityCategoryViewFragment_ViewBinding(CommunityCategoryViewFragment target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.module_community_toolbar, "field 'toolbar'", AppToolbar.class);
        target.cardAnchor = Utils.findRequiredViewAsType(source, R.id.module_community_card_anchor, "field 'cardAnchor'", FrameLayout.class);

        Resources res = source.getContext().getResources();
        target.guidelinesTitle = res.getString(R.string.module_community_guidelines);
        target.guidelinesUrl = res.getString(R.string.module_community_guidelines_url);
    }

    @Override
    public void unbind() {
        CommunityCategoryViewFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbar = null;
        target.cardAnchor = null;
    }
}
