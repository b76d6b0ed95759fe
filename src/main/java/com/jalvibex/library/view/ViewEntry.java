/*
 * Rect history for one view, held weakly so the record does not keep the view alive, with an
 * optional index and position.
 */
package com.jalvibex.library.view;

import android.graphics.Point;
import android.view.View;

import java.lang.ref.WeakReference;

public class ViewEntry extends RectHistory
{

    public final WeakReference<View> viewRef;

    public Integer                    index;

    public Point                      position;


    public ViewEntry( WeakReference<View> viewRef )
    {
        this.viewRef = viewRef;
    }

    /**
     * Returns null once the view has been collected or when no reference was given.
     */
    public View getView()
    {
        return viewRef == null ? null : viewRef.get();
    }
}
