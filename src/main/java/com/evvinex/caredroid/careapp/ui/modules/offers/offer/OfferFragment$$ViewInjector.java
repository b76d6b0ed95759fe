package com.evvinex.caredroid.careapp.ui.modules.offers.offer;

import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.support.v7.widget.Toolbar;

public class OfferFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.evvinex.caredroid.careapp.ui.modules.offers.offer.OfferFragment target, Object source) {
    target.mOfferView = (android.webkit.WebView) finder.findRequiredView(source, R.id.module_offer_view, "field 'mOfferView'");
    target.mSwipeRefreshLayout = (com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt) finder.findRequiredView(source, R.id.module_offer_swipe_refresh, "field 'mSwipeRefreshLayout'");
    target.mToolbar = (Toolbar) finder.findRequiredView(source, R.id.module_offer_toolbar, "field 'mToolbar'");
  }

  public static void reset(com.evvinex.caredroid.careapp.ui.modules.offers.offer.OfferFragment target) {
    target.mOfferView = null;
    target.mSwipeRefreshLayout = null;
    target.mToolbar = null;
  }
}
