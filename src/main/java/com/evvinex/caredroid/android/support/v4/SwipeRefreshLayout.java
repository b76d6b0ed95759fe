package com.evvinex.caredroid.android.support.v4;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh container. The androidx layout does the work; the app's screens and
 * {@link com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt} name this class and its
 * listener.
 */
public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

    /**
     * Told when the user pulls the content down far enough to ask for a refresh.
     */
    public interface OnRefreshListener extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
    }

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
