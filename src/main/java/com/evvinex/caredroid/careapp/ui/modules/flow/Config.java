/*
 * Registers the flow module under the name "flow". Both the make-offer pattern and the per-person
 * web-flows pattern go to FlowResolver, each with its own instance built on this config. The
 * module reports no analytics type (null) and overrides no icon or title.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {
    public static final String CIURI_MAKE_OFFER = "make_offer";
    public static final String CIURI_WEBFLOWS = "webflows";
    public static final String WEB_FLOW = "web_flow";

    public Config(Context context) {
        super(context);
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher) {
        // Separate FlowResolver instances, so each also builds its own list of delegate resolvers.
        matcher.addURI(FlowResolver.MAKE_OFFER_CIURI, new FlowResolver(mContext, this));
        matcher.addURI(FlowResolver.WEBFLOWS_URI, new FlowResolver(mContext, this));
    }

    @Override
    public String getAnalyticsType() { return null; }

    @Override
    public String getName() {
        return "flow";
    }
}
