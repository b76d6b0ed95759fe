/*
 * An empty-state card for the tracking module that the user can swipe away. Swiping it off hides
 * the empty state through the tracking module's settings and detaches the swipe listener.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.SwipeDismissTouchListener;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;

public class TrackingCardEmptyState extends EmptyStateCardFragment implements SwipeDismissTouchListener.DismissCallbacks {

    public final static String TAG = TrackingCardEmptyState.class.getCanonicalName();

    private View mRootView;

    /**
     * Factory for the card: it builds a bare fragment and returns whatever setupInstance gives
     * back for it and the uri.
     */
    public static TrackingCardEmptyState newInstance(final Uri uri) {
        final TrackingCardEmptyState fragment = new TrackingCardEmptyState();
        return setupInstance(fragment, uri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in a field so that onDismiss can later remove the touch listener
        // from the same view it was set on.
        mRootView = super.onCreateView(inflater, container, savedInstanceState);
        final SwipeDismissTouchListener swipe = new SwipeDismissTouchListener(mRootView, this);
        swipe.setFillAfter(true);
        swipe.setCollapseAnimation(true);
        mRootView.setOnTouchListener(swipe);
        return mRootView;
    }

    @Override
    public int getCardLayout() {
        return R.layout.tracking_card_empty_state;
    }

    /**
     * Called by the swipe listener once the card has been swiped off. The cast requires the module
     * registered as "tracking" to return TrackingLocalSettings; any other settings type throws
     * ClassCastException here.
     */
    @Override
    public void onDismiss(View view, Object token) {
        // releasing touch listener
        mRootView.setOnTouchListener(null);
        ((TrackingLocalSettings) ModulesProvider.getInstance().get("tracking").getModuleSettings()).hideEmptyState();
    }

    @Override
    public boolean canDismiss(Object token) {
        // Every swipe is allowed to dismiss the card, since the token is ignored.
        return true;
    }

}
