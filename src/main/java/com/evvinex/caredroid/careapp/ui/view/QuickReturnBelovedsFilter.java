/*
 * Supplies the layout resource for a QuickReturnView built from an Activity; the one-argument
 * constructor passes an animation duration of 0.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.app.Activity;

import com.evvinex.caredroid.careapp.R;

public class QuickReturnBelovedsFilter extends QuickReturnView
{
    public QuickReturnBelovedsFilter(Activity activity)
    {
        this(activity, 0);
    }

    public QuickReturnBelovedsFilter(Activity activity, int animationDuration)
    {
        super(activity, animationDuration);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.view_quick_return_beloveds_filter;
    }
}
