/*
 * Ordered list of RectEntry samples that appends a new sample only when its rect differs from the
 * last one, so each entry marks a change.
 */
package com.jalvibex.library.view;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class RectHistory
{

    public final List<RectEntry> rects = new ArrayList<RectEntry>();

    public void addRect( RectEntry entry )
    {
        rects.add( entry );
    }

    public List<RectEntry> getRects()
    {
        // Returns the live list, so edits made by callers change this history.
        return rects;
    }

    /**
     * Adds a new entry for the given rect unless it equals the last recorded rect.
     */
    public boolean addRectIfChanged( long timestamp, Rect value, int windowId )
    {
        // Rect.equals compares coordinates only, so a repeat rect is dropped along with its
        // timestamp and windowId, and false is returned.
        if ( rects.size() != 0
             && rects.get( rects.size() - 1 ).value.equals( value ) )
        {
            return false;
        }
        addRect( new RectEntry( timestamp, value, windowId ) );
        return true;
    }

    public void removeRect( int index )
    {
        rects.remove( index );
    }
}
