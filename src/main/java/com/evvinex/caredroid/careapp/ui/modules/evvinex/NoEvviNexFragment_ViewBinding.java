/*
 * Binds NoEvviNexFragment to its layout: it finds the add action, refresh and settings views in
 * source and stores the first two in the fragment's fields. It attaches debounced click listeners
 * that call the matching fragment handlers. unbind, allowed once, clears the fragment's fields and
 * detaches every listener.
 */
package com.evvinex.caredroid.careapp.ui.modules.evvinex;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class NoEvviNexFragment_ViewBinding implements Unbinder
{
    /**
     * Non-null until unbind, which uses it to detect a second call.
     */
    public NoEvviNexFragment target;

    public View addActionView;
    public View refreshButtonView;
    public View settingsButtonView;

    public NoEvviNexFragment_ViewBinding(final NoEvviNexFragment pTarget, View source)
    {
        target = pTarget;

        View view;

        // findRequiredView throws if the id is missing; the text names the field and method in
        // that error.
        view = Utils.findRequiredView(source, R.id.module_no_evvinex_add_action, "field 'mActionAddView' and method 'addEvviNexClicked'");
        // castView checks that the view is a Button and throws if it is some other type.
        target.mActionAddView = Utils.castView(view, R.id.module_no_evvinex_add_action, "field 'mActionAddView'", Button.class);
        addActionView = view;
        addActionView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                pTarget.addEvviNexClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.fragment_module_no_evvinex_banner_refresh_bton, "field 'mRefreshBton' and method 'onRefreshBtonClickAsked'");
        target.mRefreshBton = Utils.castView(view, R.id.fragment_module_no_evvinex_banner_refresh_bton, "field 'mRefreshBton'", ImageView.class);
        refreshButtonView = view;
        refreshButtonView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                pTarget.onRefreshBtonClickAsked();
            }
        });

        // The settings button only gets a click handler; the fragment keeps no field for it.
        view = Utils.findRequiredView(source, R.id.fragment_module_no_evvinex_banner_settings_bton, "method 'onSettingsBtonClickAsked'");
        settingsButtonView = view;
        settingsButtonView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                pTarget.onSettingsBtonClickAsked();
            }
        });
    }

    @Override
    public void unbind()
    {
        // A local copy lets the member be cleared first while the fragment's fields are still
        // reset through it.
        final NoEvviNexFragment target = this.target;
        if (target == null)
        {
            // A second unbind throws rather than silently doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // The fragment's view fields are cleared so it no longer holds these views.
        target.mActionAddView = null;
        target.mRefreshBton = null;

        // Listeners are detached so the views no longer call the fragment.
        addActionView.setOnClickListener(null);
        addActionView = null;

        refreshButtonView.setOnClickListener(null);
        refreshButtonView = null;

        settingsButtonView.setOnClickListener(null);
        settingsButtonView = null;
    }
}
