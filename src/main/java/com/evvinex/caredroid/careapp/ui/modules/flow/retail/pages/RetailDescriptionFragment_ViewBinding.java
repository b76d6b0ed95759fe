/*
 * Wires the retail description screen: it assigns text, list, divider and carousel views to the
 * fragment and routes clicks on the drug-fact panel to onDrugFactPanelClicked. The panel view is
 * also kept in a field of this binding, so unbind can detach its listener after nulling the
 * fragment's fields; unbind may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.CarouselContainerViewExtViewGroup;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;

public final class RetailDescriptionFragment_ViewBinding implements Unbinder {
  private RetailDescriptionFragment target;

  /**
   * Held only so unbind can remove the click listener; it is the same view that is assigned to
   * mExternalDescriptionText.
   */
  private View drugFactPanelView;

  public RetailDescriptionFragment_ViewBinding(final RetailDescriptionFragment target,
      View source) {
    this.target = target;

    target.mContentsTitle = Utils.findRequiredViewAsType(source, R.id.module_retail_description_content_title, "field 'mContentsTitle'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_retail_vitamins_description_title, "field 'mTitle'", TextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.module_retail_vitamins_description_subtitle, "field 'mSubTitle'", TextView.class);
    target.mSubTitle2 = Utils.findRequiredViewAsType(source, R.id.module_retail_vitamins_description_subtitle2, "field 'mSubTitle2'", TextView.class);
    target.mCarouselBannerText = Utils.findRequiredViewAsType(source, R.id.module_retail_vitamins_description_ribbon_txt, "field 'mCarouselBannerText'", TextView.class);
    View view;
    // One view serves both a field and a click method, so it is fetched untyped first and the
    // message names both uses for the missing-view error.
    view = Utils.findRequiredView(source, R.id.module_retail_description_drug_fact_panel, "field 'mExternalDescriptionText' and method 'onDrugFactPanelClicked'");
    // castView checks the class separately, so a panel that is not a TextView fails here with the
    // field named.
    target.mExternalDescriptionText = Utils.castView(view, R.id.module_retail_description_drug_fact_panel, "field 'mExternalDescriptionText'", TextView.class);
    drugFactPanelView = view;
    // DebouncingOnClickListener ignores further clicks until its reset, posted to the main thread,
    // has run, so a quick double tap triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target is the final constructor parameter, so the listener keeps a reference to the
        // fragment until unbind detaches it.
        target.onDrugFactPanelClicked();
      }
    });
    target.mDescriptionText = Utils.findRequiredViewAsType(source, R.id.module_retail_description_drugs_facts, "field 'mDescriptionText'", TextView.class);
    target.mDisclaimerText = Utils.findRequiredViewAsType(source, R.id.module_retail_description_terms, "field 'mDisclaimerText'", TextView.class);
    target.mRetailContentsDivider = Utils.findRequiredViewAsType(source, R.id.module_retail_description_content_divider_id, "field 'mRetailContentsDivider'", FrameLayout.class);
    target.mRetailContentsList = Utils.findRequiredViewAsType(source, R.id.module_retail_description_contents, "field 'mRetailContentsList'", StaticListView.class);
    target.mCarousel = Utils.findRequiredViewAsType(source, R.id.module_retail_flow_carousel, "field 'mCarousel'", CarouselContainerViewExtViewGroup.class);
  }

  @Override
  public void unbind() {
    RetailDescriptionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentsTitle = null;
    target.mTitle = null;
    target.mSubTitle = null;
    target.mSubTitle2 = null;
    target.mCarouselBannerText = null;
    target.mExternalDescriptionText = null;
    target.mDescriptionText = null;
    target.mDisclaimerText = null;
    target.mRetailContentsDivider = null;
    target.mRetailContentsList = null;
    target.mCarousel = null;

    // Detaching the listener drops that captured reference; this runs after the fragment's fields
    // are nulled, which is why the view was kept in this binding.
    drugFactPanelView.setOnClickListener(null);
    drugFactPanelView = null;
  }
}
