/*
 * Base for controllers that bind a subclass's ButterKnife-annotated members to a given view in the
 * constructor and keep that view as the root. unbind releases those bindings when the view goes
 * away.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;

public abstract class BaseConstraintViewController<MODEL extends BaseCachedModel>
{
    // ============================================================================================
    // ATTRIBUTES
    // ============================================================================================

    public final Unbinder mUnbinder;
    public ViewGroup mRootView;

    // ============================================================================================
    // CONSTRUCTOR
    // ============================================================================================

    public BaseConstraintViewController(final View pView)
    {
        // Binding happens in the base constructor, before any subclass field initializers run, so
        // such an initializer on a bound field would overwrite the bound view.
        mUnbinder = ButterKnife.bind(this, pView);
        // The given view must be a ViewGroup, or this cast throws ClassCastException.
        mRootView = (ViewGroup) pView;
    }

    // ============================================================================================
    // PUBLIC
    // ============================================================================================

    public void unbind()
    {
        if (mUnbinder != null)
        {
            mUnbinder.unbind();
        }
    }
}
