/*
 * Order-flow fragment base whose pager strip always has zero pages.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common;

public abstract class BaseSummaryOrderFlowFragment extends BaseOrderFlowFragment {

    @Override
    public int getPagerStripPageCount() {
        return 0;
    }
}
