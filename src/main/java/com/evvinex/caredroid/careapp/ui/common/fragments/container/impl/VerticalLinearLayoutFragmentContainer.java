/*
 * Lays out page wrapper views top to bottom in a vertical LinearLayout root, in the order they are
 * added. Indexed insertion is not overridden, so it keeps the base behaviour of throwing.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments.container.impl;

import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;

public class VerticalLinearLayoutFragmentContainer extends BaseFragmentContainer<LinearLayout> {

	public static final String TAG = VerticalLinearLayoutFragmentContainer.class.getCanonicalName();

	public static VerticalLinearLayoutFragmentContainer newInstance(Uri uri) {
		return BaseFragment.setupInstance(new VerticalLinearLayoutFragmentContainer(), uri);
	}

	@Override public void addView(LinearLayout container, View view) {
		container.addView(view);
	}

	@Override public LinearLayout createContainerViewRoot() {
		LinearLayout linearLayoutContainer = new LinearLayout(getContext());
		// Without vertical orientation, LinearLayout's default would put the pages side by side.
		linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
		return linearLayoutContainer;
	}

	@Override public void removeView(LinearLayout container, View view) {
		container.removeView(view);
	}

}
