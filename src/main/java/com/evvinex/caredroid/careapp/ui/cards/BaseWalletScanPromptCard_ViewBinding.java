/*
 * Binds BaseWalletScanPromptCard's image, title and description views and its two click handlers
 * from a source view, and undoes all of it in unbind. Each lookup is required, so a missing id
 * fails at bind time instead of leaving a null field. Clicks go through DebouncingOnClickListener,
 * which drops rapid repeat clicks. The container view calls onScanCardClicked and the close view
 * calls onCloseClicked.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class BaseWalletScanPromptCard_ViewBinding implements Unbinder {
    public BaseWalletScanPromptCard target;

    /**
     * The clicked views are kept so that unbind can remove their listeners.
     */
    public View view7f0a0ae0;
    public View view7f0a0adf;

    @UiThread
    public BaseWalletScanPromptCard_ViewBinding(final BaseWalletScanPromptCard target, View source) {
        this.target = target;

        View view;
        target.mImage = Utils.findRequiredViewAsType(source, R.id.wallet_prompt_card_image, "field 'mImage'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.wallet_prompt_card_title, "field 'mTitle'", TextView.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.wallet_prompt_card_description, "field 'mDescription'", TextView.class);

        view = Utils.findRequiredView(source, R.id.wallet_prompt_card_container, "method 'onScanCardClicked'");
        view7f0a0ae0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onScanCardClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.wallet_prompt_card_close, "method 'onCloseClicked'");
        view7f0a0adf = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseClicked();
            }
        });
    }

    @Override
    public void unbind() {
        BaseWalletScanPromptCard target = this.target;
        // target is cleared first, so a second call to unbind throws instead of running the
        // cleanup again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImage = null;
        target.mTitle = null;
        target.mDescription = null;

        // Removing the listeners stops the views, which may outlive the card, from calling back
        // into it.
        view7f0a0ae0.setOnClickListener(null);
        view7f0a0ae0 = null;
        view7f0a0adf.setOnClickListener(null);
        view7f0a0adf = null;
    }
}
