package com.evvinex.caredroid.careapp.ui.common.preferences;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * A thin line between rows of a preference list; it cannot be selected.
 */
public class SeparatorPreference extends Preference {

    public static final int SEPARATOR_COLOR = 0x1F000000;

    public SeparatorPreference(Context context) {
        super(context);
        setSelectable(false);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        final View line = new View(parent.getContext());
        line.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(SEPARATOR_COLOR);
        return line;
    }
}
