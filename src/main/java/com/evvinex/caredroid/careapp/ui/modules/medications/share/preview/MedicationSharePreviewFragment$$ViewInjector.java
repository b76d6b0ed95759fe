package com.evvinex.caredroid.careapp.ui.modules.medications.share.preview;

import android.webkit.WebView;

import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.support.v7.widget.Toolbar;

/**
 * Binds the fragment's three view fields by id; each view is required, so a layout missing any of
 * them fails at inject time.
 */
public class MedicationSharePreviewFragment$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final com.evvinex.caredroid.careapp.ui.modules.medications.share.preview.MedicationSharePreviewFragment target, Object source)
    {
        target.mSharePreview = (WebView) finder.findRequiredView(source, R.id.module_medications_share_preview, "field 'mSharePreview'");
        target.mSwipeRefreshLayout = (SwipeRefreshLayoutExt) finder.findRequiredView(source, R.id.module_medications_share_preview_swipe_refresh, "field 'mSwipeRefreshLayout'");
        target.mToolbar = (Toolbar) finder.findRequiredView(source, R.id.module_medications_share_preview_toolbar, "field 'mToolbar'");
    }

    /**
     * Nulls the same three fields, called from onDestroyView through ButterKnife.reset.
     */
    public static void reset(com.evvinex.caredroid.careapp.ui.modules.medications.share.preview.MedicationSharePreviewFragment target)
    {
        target.mSharePreview = null;
        target.mSwipeRefreshLayout = null;
        target.mToolbar = null;
    }
}
