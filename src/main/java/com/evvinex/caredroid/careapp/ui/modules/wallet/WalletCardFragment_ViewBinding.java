/*
 * Binds WalletCardFragment's views from its inflated layout and wires the front and back card
 * containers to the fragment's click handlers. The constructor looks up each required view by id
 * and writes it into the fragment's package-visible fields. It keeps the two clickable views in
 * view2131690599 and view2131690601 so that unbind can detach their listeners. unbind clears every
 * field and listener and may run only once; a second call throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class WalletCardFragment_ViewBinding<T extends WalletCardFragment> implements Unbinder {
    protected T target;

    private View view2131690599;

    private View view2131690601;

    @UiThread
    public WalletCardFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is absent or the view has another type, so the
        // layout must contain all six ids with these types.
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_toolbar, "field 'mToolbar'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.module_wallet_card_front_root, "field 'mFrontRoot' and method 'onInsuranceCardFrontClickAsked'");
        target.mFrontRoot = Utils.castView(view, R.id.module_wallet_card_front_root, "field 'mFrontRoot'", FrameLayout.class);
        view2131690599 = view;
        // DebouncingOnClickListener drops rapid repeated taps, so a quick double tap calls the
        // handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onInsuranceCardFrontClickAsked();
            }
        });
        target.mFrontImage = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_front_img, "field 'mFrontImage'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.module_wallet_card_back_root, "field 'mBackRoot' and method 'onInsuranceCardBackClickAsked'");
        target.mBackRoot = Utils.castView(view, R.id.module_wallet_card_back_root, "field 'mBackRoot'", FrameLayout.class);
        view2131690601 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onInsuranceCardBackClickAsked();
            }
        });
        target.mBackImage = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_back_img, "field 'mBackImage'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        final T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mSwipeRefreshLayout = null;
        target.mToolbar = null;
        target.mFrontRoot = null;
        target.mFrontImage = null;
        target.mBackRoot = null;
        target.mBackImage = null;

        // Removing the listeners stops the views from keeping the fragment reachable after
        // unbinding.
        view2131690599.setOnClickListener(null);
        view2131690599 = null;
        view2131690601.setOnClickListener(null);
        view2131690601 = null;

        // A null target is what makes a later unbind call fail the check at the top.
        this.target = null;
    }
}
