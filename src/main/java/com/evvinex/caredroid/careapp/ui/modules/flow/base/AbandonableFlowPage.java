/*
 * Flow pages implement this to return a value constrained by Order.AbandonedPage.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.base;

import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.Order;

public interface AbandonableFlowPage {
    @Order.AbandonedPage
    String getAbandonedPageValue();
}
