package com.jalvibex.library.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Tracks a window by its view and root view and keeps the history of its rects.
 */
public class WindowRecord
        extends RectHistory
{

    /** The root view of the window */
    public final WeakReference<View> rootViewRef;
    /** The view of this window */
    public final WeakReference<View> viewRef;
    /**
     * Weak references, like the other view fields, so a record does not keep its views alive.
     */
    public WeakReference<View> anchorRef;
    /** Cached result of isOverlayWindow */
    public Boolean              overlayCache;
    /** Edit text kind */
    public EditTextKind         editKind;
    /** The record counts as valid up to this timestamp */
    public Long                 lastTimestamp;
    public boolean      redrawRequested;
    public boolean hidden;
    public boolean suspended;
    /** If true, the record counts as valid at any timestamp */
    public Boolean 	ignoreTimestamp;
    public final boolean                     fullScreen;
    public long timestamp;

    public WindowRecord( View viewRef, View rootViewRef, boolean fullScreen )
    {
        this.viewRef = viewRef == null
                       ? null
                       : new WeakReference<View>( viewRef );
        this.rootViewRef = rootViewRef == null ? null : new WeakReference<View>( rootViewRef );
        this.fullScreen = fullScreen;
    }

    public boolean isValidAt( long timestamp )
    {
        // ignoreTimestamp is a Boolean with no default, so an unset value counts as false.
        return Boolean.TRUE.equals( ignoreTimestamp ) || ( lastTimestamp != null && lastTimestamp >= timestamp );
    }

    public void onInvalidated()
    {
    }

    public void setBounds( int top, int left, int right, int bottom, int clipTop, int clipLeft, int clipRight, int clipBottom )
    {
    }

    public boolean isStale( long timestamp )
    {
        return false;
    }

    public boolean isTrackedView( View view )
    {
        return false;
    }

    /**
     * Active only when the record is neither hidden nor suspended.
     */
    public boolean isActive()
    {
        return !hidden && !suspended;
    }

    public boolean isExcluded( long time )
    {
        return false;
    }

    public boolean isRedrawRequested()
    {
        return redrawRequested;
    }

    public View getView()
    {
        return viewRef == null ? null : viewRef.get();
    }

    public View getRootView()
    {
        return rootViewRef == null ? null : rootViewRef.get();
    }

    public List<RectEntry> getRectList()
    {
        return getRects();
    }

    public void setRedrawRequested( boolean redrawRequested )
    {
        this.redrawRequested = redrawRequested;
    }

    public boolean isOverlayWindow( View alsoReference )
    {
        // The result is cached only once layout params are found; early false returns are not
        // cached and are checked again on the next call.
        if ( overlayCache == null )
        {
            final View rootView = alsoReference.getRootView();
            if ( rootView == null )
            {
                return false;
            }
            final ViewGroup.LayoutParams params = rootView.getLayoutParams();
            if ( !( params instanceof WindowManager.LayoutParams ) )
            {
                return false;
            }
            // "Overlay" here means the root's window type equals TYPE_APPLICATION.
            overlayCache = ( (WindowManager.LayoutParams) params ).type
                           == WindowManager.LayoutParams.TYPE_APPLICATION;
        }

        return overlayCache;

    }


}
