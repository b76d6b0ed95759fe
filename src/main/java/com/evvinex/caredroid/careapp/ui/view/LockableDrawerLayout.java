package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A drawer layout that tells whether its start drawer is locked (open or closed).
 */
public class LockableDrawerLayout extends DrawerLayout {

    public LockableDrawerLayout(Context context) {
        super(context);
    }

    public LockableDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isLocked() {
        final int mode = getDrawerLockMode(GravityCompat.START);
        return mode == LOCK_MODE_LOCKED_CLOSED || mode == LOCK_MODE_LOCKED_OPEN;
    }

    /**
     * Locks the start drawer closed, or unlocks it.
     */
    public void setLocked(final boolean locked) {
        setDrawerLockMode(locked ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED, GravityCompat.START);
    }
}
