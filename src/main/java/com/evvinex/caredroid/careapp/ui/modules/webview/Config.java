/*
 * Names this module "web_view", the same string WebViewFragment passes to on() when it reports an
 * exit, and gives it no analytics type.
 */
package com.evvinex.caredroid.careapp.ui.modules.webview;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

	/**
	 * <h2>Constructors</h2>
	 * <hr/>
	 */

	public Config(@NonNull final Context context) { super(context); }

	/**
	 * <h2>Public methods</h2>
	 * <hr/>
	 */

	@NonNull
	@Override
	public String getName() {
		return "web_view";
	}

	@Nullable
	@Override
	public String getAnalyticsType() {
		// Null means no analytics type is reported for this module.
		return null;
	}
}
