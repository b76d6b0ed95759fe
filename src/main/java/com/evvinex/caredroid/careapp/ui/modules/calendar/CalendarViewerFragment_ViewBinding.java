package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

/**
 * Binds the screen's toolbar.
 */
public class CalendarViewerFragment_ViewBinding implements Unbinder {
    public CalendarViewerFragment target;

    public CalendarViewerFragment_ViewBinding(CalendarViewerFragment target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_calendar_viewer_toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        CalendarViewerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
    }
}
