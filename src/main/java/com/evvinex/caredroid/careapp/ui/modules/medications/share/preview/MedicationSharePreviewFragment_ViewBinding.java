package com.evvinex.caredroid.careapp.ui.modules.medications.share.preview;

import android.webkit.WebView;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.support.v7.widget.Toolbar;

/**
 * Binds the fragment's three view fields by id; each view is required, so a layout missing any of
 * them fails at inject time.
 */
public class MedicationSharePreviewFragment_ViewBinding implements Unbinder
{
    private com.evvinex.caredroid.careapp.ui.modules.medications.share.preview.MedicationSharePreviewFragment target;

    public MedicationSharePreviewFragment_ViewBinding(final com.evvinex.caredroid.careapp.ui.modules.medications.share.preview.MedicationSharePreviewFragment target, View source)
    {
        this.target = target;
        target.mSharePreview = (WebView) Utils.findRequiredView(source, R.id.module_medications_share_preview, "field 'mSharePreview'");
        target.mSwipeRefreshLayout = (SwipeRefreshLayoutExt) Utils.findRequiredView(source, R.id.module_medications_share_preview_swipe_refresh, "field 'mSwipeRefreshLayout'");
        target.mToolbar = (Toolbar) Utils.findRequiredView(source, R.id.module_medications_share_preview_toolbar, "field 'mToolbar'");
    }

    /**
     * Nulls the same three fields, called from onDestroyView through the unbinder.
     */
    @Override
    public void unbind()
    {
        com.evvinex.caredroid.careapp.ui.modules.medications.share.preview.MedicationSharePreviewFragment target = this.target;
        target.mSharePreview = null;
        target.mSwipeRefreshLayout = null;
        target.mToolbar = null;
    }
}
