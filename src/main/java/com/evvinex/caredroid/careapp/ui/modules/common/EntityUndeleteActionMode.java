/*
 * Extends the delete action mode with an undo snackbar. A consumed delete click shows a snackbar
 * whose undo button restarts the attached EntityAction. A main-thread timer calls
 * onSnackBarDismissed after SNACKBAR_DISMISSED_DELAY unless undo is clicked first. The pending
 * runnable and the current snackbar are shared state, so each new delete first cancels the
 * previous timer and dismisses the previous snackbar.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.utils.ReflectUtils;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;

public abstract class EntityUndeleteActionMode<T extends BaseCachedModel> extends EntityDeleteActionMode<T> implements View.OnClickListener {


    public static final long SNACKBAR_DISMISSED_DELAY = 3 * 1000; // 3s

    /**
     * The handler is bound to the main looper, so the dismissed callback runs on the UI thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    public Runnable mDismissedRunnable = new Runnable() {
        @Override
        public void run() {
            onSnackBarDismissed();
        }
    };


    public WeakReference<Snackbar> mSnackbarRef;

    public EntityUndeleteActionMode(@NonNull Activity activity)      {
        super(activity);
    }

    @Override
    public boolean onEntityActionItemClicked(ActionMode mode, MenuItem item) {
        boolean consumed = super.onEntityActionItemClicked(mode, item);
        if (consumed) {
            // Replaces any snackbar still showing from an earlier delete and cancels its timer, so
            // that snackbar's dismissed callback does not fire.
            if (mSnackbarRef != null) {
                final Snackbar snackbar = mSnackbarRef.get();
                if (snackbar != null) {
                    mHandler.removeCallbacks(mDismissedRunnable);
                    snackbar.dismiss();
                    mSnackbarRef = null;
                }
            }

            final Snackbar snackbar = setupSnackBar();
            mSnackbarRef = new WeakReference<Snackbar>(snackbar);
            // This 3000 ms timer runs separately from the snackbar's own LENGTH_LONG display time.
            mHandler.postDelayed(mDismissedRunnable, SNACKBAR_DISMISSED_DELAY);
            snackbar.show();
        }
        return consumed;
    }

    public Snackbar setupSnackBar() {
        final Activity activity = getActivity();

        final View view = activity.findViewById(android.R.id.content);
        final Snackbar snackbar = Snackbar.make(view, getSnackBarUndoMessage(), Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.undo_label, this);

        return snackbar;
    }

    public void onSnackBarUndoClicked() {
        final Class<T> clazz = ReflectUtils.getSuperClazzGeneric(getClass());
        getEntityAction().start(clazz);
    }

    public abstract void onSnackBarDismissed();

    public abstract String getSnackBarUndoMessage();

    @Override
    public final void onClick(View view) {
        // Cancelling first keeps the dismissed callback from running after an undo, unless it has
        // already fired.
        mHandler.removeCallbacks(mDismissedRunnable);
        onSnackBarUndoClicked();
    }
}
