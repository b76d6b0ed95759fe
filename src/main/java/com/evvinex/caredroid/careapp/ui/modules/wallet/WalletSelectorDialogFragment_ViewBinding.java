/*
 * Finds the selector dialog's required grid view in an inflated layout and assigns it to the
 * fragment, then clears it on unbind. unbind works once; a second call throws
 * IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.view.View;
import android.widget.GridView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class WalletSelectorDialogFragment_ViewBinding implements Unbinder
{
    public WalletSelectorDialogFragment target;

    @UiThread
    public WalletSelectorDialogFragment_ViewBinding(WalletSelectorDialogFragment target, View source)
    {
        this.target = target;

        // Throws if the id is absent or the view isn't a GridView, and the error message names the
        // field.
        target.mCardTypeList = Utils.findRequiredViewAsType(source, R.id.wallet_selector_list, "field 'mCardTypeList'", GridView.class);
    }

    @Override
    public void unbind()
    {
        WalletSelectorDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCardTypeList = null;
    }
}
