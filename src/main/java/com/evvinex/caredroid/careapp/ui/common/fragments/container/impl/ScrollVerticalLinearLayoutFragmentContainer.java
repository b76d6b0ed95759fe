/*
 * Puts pages in a vertical LinearLayout wrapped in a ScrollView, so a column taller than the
 * screen scrolls. addView and removeView ignore the container argument and act on the inner
 * layout, which is set only in createContainerViewRoot, so they depend on onCreateView having run.
 * Indexed insertion is not supported.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments.container.impl;

import android.animation.LayoutTransition;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;

public class ScrollVerticalLinearLayoutFragmentContainer extends BaseFragmentContainer<ScrollView> {

	public static final String TAG = ScrollVerticalLinearLayoutFragmentContainer.class.getCanonicalName();

	public static ScrollVerticalLinearLayoutFragmentContainer newInstance(Uri uri) {
		return BaseFragment.setupInstance(new ScrollVerticalLinearLayoutFragmentContainer(), uri);
	}

	public LinearLayout mLinearLayoutContainer;

	@Override public void addView(ScrollView container, View view) {
		mLinearLayoutContainer.addView(view);
	}

	@Override public ScrollView createContainerViewRoot() {
		ScrollView scrollView = new ScrollView(getContext());
		// Stretches the inner layout to the viewport height when its pages are shorter than the
		// screen.
		scrollView.setFillViewport(true);
		mLinearLayoutContainer = new LinearLayout(getContext());
		mLinearLayoutContainer.setOrientation(LinearLayout.VERTICAL);

		LayoutTransition transition = new LayoutTransition();
		// Pages still animate in and out, but the animation of siblings moving when the layout
		// changes is turned off.
		transition.disableTransitionType(LayoutTransition.CHANGING);
		mLinearLayoutContainer.setLayoutTransition(transition);

		scrollView.addView(mLinearLayoutContainer);
		return scrollView;
	}

	@Override public void removeView(ScrollView container, View view) {
		mLinearLayoutContainer.removeView(view);
	}

}
