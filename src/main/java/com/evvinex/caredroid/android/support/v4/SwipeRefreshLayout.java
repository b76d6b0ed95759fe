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

    private final int mDefaultStartOffset;
    private final int mDefaultEndOffset;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultStartOffset = getProgressViewStartOffset();
        mDefaultEndOffset = getProgressViewEndOffset();
    }

    /**
     * Moves the refresh spinner down by offset pixels from its default place (for content that
     * starts below a view laid over the top of the list). Each call replaces the previous offset.
     */
    public void applyProgressViewOffset(int offset) {
        setProgressViewOffset(false, mDefaultStartOffset + offset, mDefaultEndOffset + offset);
    }
}
