/*
 * Sets the adapter's mIconColorFilter to the grey_900 color resolved from the given context. No
 * views are bound, so unbind has nothing to release.
 */
package com.evvinex.caredroid.careapp.ui.modules.notifications;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import com.evvinex.caredroid.careapp.R;

public class NotificationsAdapter_ViewBinding implements Unbinder {

    @Deprecated
    public NotificationsAdapter_ViewBinding(NotificationsAdapter target, View source) {
        // The view-based constructor only passes on the view's context.
        this(target, source.getContext());
    }

    public NotificationsAdapter_ViewBinding(NotificationsAdapter target, Context context) {
        target.mIconColorFilter = ContextCompat.getColor(context, R.color.grey_900);
    }

    @Override
    public void unbind() {
    }
}
