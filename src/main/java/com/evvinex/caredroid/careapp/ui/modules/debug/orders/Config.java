/*
 * Module configuration for the orders debug screen, tied to the Order model class with content
 * type 48, no analytics type and its fixed name as title.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.orders;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.Order;

public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    @Override
    public Class getModelClass() {
        return Order.class;
    }

    @Override
    public String getTitle() {
        // The title reuses the name string.
        return getName();
    }

    @Override
    public String getAnalyticsType() {
        return null;
    }

    @Override
    public int getContentType() {
        return 48;
    }

    @Override
    public String getName() {
        return "orders_debug";
    }
}
