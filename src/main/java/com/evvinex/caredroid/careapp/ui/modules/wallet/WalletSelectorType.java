/*
 * Source-only int constants telling WalletSelectorDialogFragment.newInstance which card list to
 * show: 0 for insurance, 1 for photo ID.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef(
{
        WalletSelectorType.TYPE_INSURANCE,
        WalletSelectorType.TYPE_PHOTO_ID,
})
@Retention(RetentionPolicy.SOURCE)
public @interface WalletSelectorType
{
    int TYPE_INSURANCE = 0;
    int TYPE_PHOTO_ID = 1;
}
