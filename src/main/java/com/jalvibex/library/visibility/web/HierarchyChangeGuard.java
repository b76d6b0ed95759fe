/*
 * Wraps another hierarchy-change listener and forwards each child add or remove to it. A call that
 * arrives while a forward of the same kind is still running is dropped, so a wrapped listener that
 * triggers the same event again cannot recurse.
 */
package com.jalvibex.library.visibility.web;

import android.view.View;
import android.view.ViewGroup;

public class HierarchyChangeGuard implements ViewGroup.OnHierarchyChangeListener {

    public ViewGroup.OnHierarchyChangeListener wrappedListener;

    public HierarchyChangeGuard(ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener) {
        this.wrappedListener = onHierarchyChangeListener;
    }

    public ViewGroup.OnHierarchyChangeListener getWrappedListener() {
        return wrappedListener;
    }

    /**
     * Each flag is true only while its forward runs. Adds and removes use separate flags, so a
     * remove fired during an add is still forwarded.
     */
    public boolean inChildAdded;
    public boolean inChildRemoved;

    @Override
    public void onChildViewAdded(View parent, View child) {
        if(inChildAdded) {
            return;
        }

        inChildAdded = true;
        if(wrappedListener != null) {
            wrappedListener.onChildViewAdded(parent, child);
        }

        inChildAdded = false;
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        if(inChildRemoved) {
            return;
        }

        inChildRemoved = true;
        if(wrappedListener != null) {
            wrappedListener.onChildViewRemoved(parent, child);
        }

        inChildRemoved = false;
    }
}
