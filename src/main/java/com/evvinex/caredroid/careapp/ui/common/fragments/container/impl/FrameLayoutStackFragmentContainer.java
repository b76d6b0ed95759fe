/*
 * Stacks every page's wrapper view in one FrameLayout, each filling the frame and centred, so the
 * most recently added page is drawn on top. Indexed insertion is not overridden, so it keeps the
 * base behaviour of throwing.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments.container.impl;

import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;

public class FrameLayoutStackFragmentContainer extends BaseFragmentContainer<FrameLayout> {

	public static final String TAG = FrameLayoutStackFragmentContainer.class.getCanonicalName();

	public static FrameLayoutStackFragmentContainer newInstance(Uri uri) {
		return BaseFragment.setupInstance(new FrameLayoutStackFragmentContainer(), uri);
	}

	@Override
	public void addView(FrameLayout container, View view) {
		// New layout params for each view let every page fill the whole frame regardless of its
		// own size.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		container.addView(view, params);
	}

	@Override
	public FrameLayout createContainerViewRoot() {
		return new FrameLayout(getContext());
	}

	@Override
	public void removeView(FrameLayout container, View view) {
		container.removeView(view);
	}

}
