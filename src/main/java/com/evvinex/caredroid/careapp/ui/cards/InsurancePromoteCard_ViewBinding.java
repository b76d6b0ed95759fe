/*
 * Looks up the five tile views of InsurancePromoteCard by id, checks that each is a TileView and
 * assigns it to the card's field; unbind nulls them again. Each lookup passes a field description
 * for the failure message when the view is missing or has another type. Construction then fails
 * rather than leaving a null tile for onCreateView to register a listener on.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.TileView;

public class InsurancePromoteCard_ViewBinding implements Unbinder {
  public InsurancePromoteCard target;

  @UiThread
  public InsurancePromoteCard_ViewBinding(InsurancePromoteCard target, View source) {
    this.target = target;

    target.mTileZeroCopays = Utils.findRequiredViewAsType(source, R.id.insurance_promote_tile_zero_copays, "field 'mTileZeroCopays'", TileView.class);
    target.mTileVisionInsurance = Utils.findRequiredViewAsType(source, R.id.insurance_promote_tile_vision_insurance, "field 'mTileVisionInsurance'", TileView.class);
    target.mTileDentalInsurance = Utils.findRequiredViewAsType(source, R.id.insurance_promote_tile_dental_insurance, "field 'mTileDentalInsurance'", TileView.class);
    target.mTilePharmacySaving = Utils.findRequiredViewAsType(source, R.id.insurance_promote_tile_pharmacy_saving, "field 'mTilePharmacySaving'", TileView.class);
    target.mTileLifeInsurance = Utils.findRequiredViewAsType(source, R.id.insurance_promote_tile_life_insurance, "field 'mTileLifeInsurance'", TileView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InsurancePromoteCard target = this.target;
    // A second unbind throws because the first already cleared target. The local copy keeps the
    // card at hand for the field resets below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the card's references to the tiles of the old view hierarchy.
    target.mTileZeroCopays = null;
    target.mTileVisionInsurance = null;
    target.mTileDentalInsurance = null;
    target.mTilePharmacySaving = null;
    target.mTileLifeInsurance = null;
  }
}
