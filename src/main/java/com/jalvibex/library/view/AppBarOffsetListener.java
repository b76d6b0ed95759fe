/*
 * Forwards AppBarLayout offset changes to an OffsetCallback. The constructor builds the listener
 * object for the given mode, and attachTo then registers it on a view, which must be an
 * AppBarLayout. Modes other than 1 and 2 build no listener, and attachTo does nothing for them.
 */
package com.jalvibex.library.view;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarOffsetListener
{
    public final OffsetCallback callback;

    public int mode;

    /**
     * Held as Object and cast to AppBarLayout.OnOffsetChangedListener at each use; it stays null
     * for modes other than 1 and 2.
     */
    public Object listener;

    public AppBarOffsetListener( OffsetCallback callback, int mode )
    {
        this.callback = callback;
        this.mode = mode;

        if ( this.mode == 2 )
        {
            initListener();
        }
        else if ( this.mode == 1 )
        {
            initOffsetListener();
        }
    }

    private void initOffsetListener()
    {
        listener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int d) {
                callback.onOffsetChanged(appBarLayout, d);
            }
        };
    }

    private void rebindListener( final View view )
    {
        AppBarLayout layout = ( (AppBarLayout) view );
        // Removing before adding keeps repeated attachTo calls on the same layout from registering
        // the listener twice, so each offset change reaches the callback once.
        layout.removeOnOffsetChangedListener( (AppBarLayout.OnOffsetChangedListener) listener );
        layout.addOnOffsetChangedListener( (AppBarLayout.OnOffsetChangedListener) listener );

    }

    private void bindListener( final View view )
    {
        AppBarLayout collapsingToolbarLayout = ( (AppBarLayout) view );
        collapsingToolbarLayout.removeOnOffsetChangedListener(
                (AppBarLayout.OnOffsetChangedListener) listener
        );
        collapsingToolbarLayout.addOnOffsetChangedListener(
                (AppBarLayout.OnOffsetChangedListener) listener
        );
    }

    /**
     * In modes 1 and 2 this throws ClassCastException if the view is not an AppBarLayout.
     */
    public void attachTo( final View view )
    {
        if ( mode == 2 )
        {
            rebindListener( view );
        }
        else if ( mode == 1 )
        {
            bindListener( view );
        }
    }

    private void initListener()
    {
        listener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                callback.onOffsetChanged(appBarLayout, i);
            }
        };
    }


    /**
     * Receives the layout as a plain View, together with the offset that AppBarLayout reports.
     */
    public interface OffsetCallback
    {
        void onOffsetChanged( View view, int offset );
    }

}
