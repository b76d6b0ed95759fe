package com.evvinex.caredroid.careapp.ui.modules.offers.offer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.support.v7.widget.Toolbar;

public class OfferFragment_ViewBinding implements Unbinder {
  private com.evvinex.caredroid.careapp.ui.modules.offers.offer.OfferFragment target;

  public OfferFragment_ViewBinding(final com.evvinex.caredroid.careapp.ui.modules.offers.offer.OfferFragment target, View source) {
    this.target = target;
    target.mOfferView = (android.webkit.WebView) Utils.findRequiredView(source, R.id.module_offer_view, "field 'mOfferView'");
    target.mSwipeRefreshLayout = (com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt) Utils.findRequiredView(source, R.id.module_offer_swipe_refresh, "field 'mSwipeRefreshLayout'");
    target.mToolbar = (Toolbar) Utils.findRequiredView(source, R.id.module_offer_toolbar, "field 'mToolbar'");
  }

  @Override
  public void unbind() {
    com.evvinex.caredroid.careapp.ui.modules.offers.offer.OfferFragment target = this.target;
    target.mOfferView = null;
    target.mSwipeRefreshLayout = null;
    target.mToolbar = null;
  }
}
