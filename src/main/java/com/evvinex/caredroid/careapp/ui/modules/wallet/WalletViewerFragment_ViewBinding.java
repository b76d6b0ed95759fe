/*
 * Finds WalletViewerFragment's required views by id, assigns them to its fields and attaches click
 * handlers to the front, back and add-description views that forward to the fragment's methods.
 * References to those three clickable views are kept so unbind can detach their listeners. unbind
 * clears the fields and listeners and works once; a second call throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class WalletViewerFragment_ViewBinding implements Unbinder
{
    public WalletViewerFragment target;

    /**
     * Kept only so unbind can remove the click listeners it added.
     */
    public View frontRootView;
    public View backRootView;
    public View addDescriptionView;

    @UiThread
    public WalletViewerFragment_ViewBinding(final WalletViewerFragment target, View source)
    {
        this.target = target;

        // Throws if the id is missing or the view has the wrong type, with a message naming the
        // field.
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_toolbar, "field 'mToolbar'", Toolbar.class);
        View frontRootView;
        // A single lookup serves both the field and the click listener. The message names the
        // field and the handler method, so a missing view points to both.
        target.mFrontRoot = Utils.castView(frontRootView = Utils.findRequiredView(source, R.id.module_wallet_card_front_root, "field 'mFrontRoot' and method 'onInsuranceCardFrontClickAsked'"), R.id.module_wallet_card_front_root, "field 'mFrontRoot'", FrameLayout.class);
        this.frontRootView = frontRootView;
        // DebouncingOnClickListener drops a rapid repeat click, so a double tap does not call the
        // handler twice.
        frontRootView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onInsuranceCardFrontClickAsked();
            }
        });
        target.mFrontImage = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_front_img, "field 'mFrontImage'", ImageView.class);
        View backRootView;
        target.mBackRoot = Utils.castView(backRootView = Utils.findRequiredView(source, R.id.module_wallet_card_back_root, "field 'mBackRoot' and method 'onInsuranceCardBackClickAsked'"), R.id.module_wallet_card_back_root, "field 'mBackRoot'", FrameLayout.class);
        this.backRootView = backRootView;
        backRootView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onInsuranceCardBackClickAsked();
            }
        });
        target.mBackImage = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_back_img, "field 'mBackImage'", ImageView.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_description, "field 'mDescription'", TextView.class);
        View addDescriptionView;
        // Clicking the add-description prompt opens the editor through onAddDescriptionClicked,
        // which does nothing until a card is loaded.
        target.mAddDescription = Utils.castView(addDescriptionView = Utils.findRequiredView(source, R.id.module_wallet_card_add_description, "field 'mAddDescription' and method 'onAddDescriptionClicked'"), R.id.module_wallet_card_add_description, "field 'mAddDescription'", TextView.class);
        this.addDescriptionView = addDescriptionView;
        addDescriptionView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onAddDescriptionClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        WalletViewerFragment target = this.target;
        // A second unbind fails here instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once the fields are nulled, any fragment code that touches these views afterwards will
        // hit a null reference.
        target.mSwipeRefreshLayout = null;
        target.mToolbar = null;
        target.mFrontRoot = null;
        target.mFrontImage = null;
        target.mBackRoot = null;
        target.mBackImage = null;
        target.mDescription = null;
        target.mAddDescription = null;

        // Removing each listener drops the view's reference to the fragment that the listener
        // holds.
        this.frontRootView.setOnClickListener(null);
        this.frontRootView = null;
        this.backRootView.setOnClickListener(null);
        this.backRootView = null;
        this.addDescriptionView.setOnClickListener(null);
        this.addDescriptionView = null;
    }
}
