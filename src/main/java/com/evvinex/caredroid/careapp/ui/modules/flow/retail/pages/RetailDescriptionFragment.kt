/*
 * Fills a retail product's marketing page from product.pages.marketing and starts or stops its
 * image carousel as the page comes and goes. onViewCreated attaches the contents adapter, and
 * applyProductView then sets texts, decides which optional parts are shown, sizes the carousel and
 * reloads its images. Carousel auto-scroll follows both the fragment lifecycle (resume, pause) and
 * the flow's page-visibility callbacks, so either path can start or stop it. Tapping the drug
 * facts panel asks the module host to open the product's external description in a web view bottom
 * sheet.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.evvinex.caredroid.CareDroidPicasso
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Product
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.BaseOrderFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.retail.RetailPackContentsAdapter
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment
import com.evvinex.caredroid.careapp.ui.view.CarouselContainerViewExtViewGroup
import com.evvinex.caredroid.careapp.ui.view.StaticListView
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.isVisibile
import com.evvinex.caredroid.ktx.show

class RetailDescriptionFragment : BaseRetailFlowPageFragment(),AbandonableFlowPage {

    @BindView(R.id.carousel) lateinit var mCarousel: CarouselContainerViewExtViewGroup
    @BindView(R.id.carousel_banner_text) lateinit var mCarouselBannerText: TextView
    @BindView(R.id.title) lateinit var mTitle: TextView
    @BindView(R.id.sub_title) lateinit var mSubTitle: TextView
    @BindView(R.id.sub_title2) lateinit var mSubTitle2: TextView
    @BindView(R.id.contents_title) lateinit var mContentsTitle: TextView
    @BindView(R.id.retail_contents_list) lateinit var mRetailContentsList: StaticListView
    @BindView(R.id.retail_contents_list_divider) lateinit var mRetailContentsDivider: FrameLayout
    @BindView(R.id.external_description_text) lateinit var mExternalDescriptionText: TextView
    @BindView(R.id.description_text) lateinit var mDescriptionText: TextView
    @BindView(R.id.disclaimer_text) lateinit var mDisclaimerText: TextView

    /**
     * Holds the contents rows. It is created in onViewCreated, so applyProductView must not run
     * before that.
     */
    private lateinit var mRetailContentsAdapter: RetailPackContentsAdapter

    override fun onResume() {
        super.onResume()
        // Resuming scrolls only if the flow reports this fragment as its current page, so a
        // resumed page that is off-screen stays still.
        toggleCarouselScrolling(mFlowInteractionCallback.isCurrentPage(this))
    }

    override fun onPause() {
        super.onPause()
        toggleCarouselScrolling(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter is set before super.onViewCreated, so it already exists for anything that
        // call leads to. context!! throws if the fragment is not attached.
        mRetailContentsAdapter = RetailPackContentsAdapter(context!!)
        mRetailContentsList.adapter = mRetailContentsAdapter
        super.onViewCreated(view, savedInstanceState)
    }

    override fun applyProductView(product: Product) {
        val inflater = CareDroidTheme.from(context)
        // The contents list is shown only when contents are present, which makes the !! on the
        // next line safe.
        if (product.pages.marketing.contents.isPresent()) {
            mRetailContentsAdapter.data = product.pages.marketing.contents!!
            mRetailContentsList.show()
        } else {
            mRetailContentsList.hide()
        }
        mTitle.text = product.pages.marketing.title
        mSubTitle.text = product.pages.marketing.subtitle
        mSubTitle2.text = product.pages.marketing.subtitle2
        mContentsTitle.text = product.pages.marketing.contentsTitle
        // The title gets its text first and is then hidden if it is empty, so a blank heading
        // takes no space.
        ViewUtils.toggleVisibility(product.pages.marketing.contentsTitle.isPresent(), mContentsTitle)
        // This must run after the list and title visibilities are set above. The divider appears
        // only when both are visible.
        ViewUtils.toggleVisibility(mRetailContentsList.isVisibile() and mContentsTitle.isVisibile(), mRetailContentsDivider)

        mCarouselBannerText.text = product.pages.marketing.carouselBannerText

        mExternalDescriptionText.text = product.pages.marketing.externalDescriptionTitle
        // The link text is shown only when both its title and URL are present.
        ViewUtils.toggleVisibility(product.pages.marketing.externalDescriptionTitle.isPresent() and
                product.pages.marketing.externalDescriptionUrl.isPresent(), mExternalDescriptionText)
        mDescriptionText.text = product.pages.marketing.description
        mDisclaimerText.text = product.pages.marketing.disclaimer

        // Carousel height follows the screen width and the product's aspect ratio
        val screenWidth = context!!.resources.displayMetrics.widthPixels
        val carouselRatio = product.pages.marketing.carouselAspectRatio
        // For example, a 1080 px wide screen with a ratio of 1.5 gives a 720 px tall carousel. The
        // .toInt() drops any fraction.
        val carouselHeight = (screenWidth / carouselRatio).toInt()
        val carouselLayoutParams = mCarousel.layoutParams
        carouselLayoutParams.height = carouselHeight
        mCarousel.layoutParams = carouselLayoutParams
        // Old images are cleared so that applying a product again replaces them instead of adding
        // to them.
        mCarousel.removeAllViews()
        for (imageUrl in product.pages.marketing.carouselImageUrls) {
            val carouselItemImage = inflater.inflate(R.layout.item_retail_carousel_image, mCarousel, false) as ImageView
            CareDroidPicasso.with(context).load(imageUrl).into(carouselItemImage)
            mCarousel.addView(carouselItemImage)
        }
        // Runs only after every view has been filled.
        performPendingPageInitializedActions()
    }
    
    /**
     * The previous button is both disabled and hidden, so the user cannot go back from this page.
     */
    override fun getFlowPageUiConfig(): FlowPageUiConfig = super.getFlowPageUiConfig()
            .toBuilder()
            .prevButtonEnabled(false)
            .prevButtonVisible(false)
            .build()

    private fun toggleCarouselScrolling(scroll: Boolean) {
        mCarousel.toggleAutoScroll(scroll)
    }

    @OnClick(R.id.drug_facts_panel)
    fun onDrugFactPanelClicked() {
        // Reads the URL and title from the product's marketing data at click time. Both are sent
        // as arguments of an "open_bottom_sheet" action on "web_view", scoped to this page's uri.
        val url = Uri.parse(product.pages.marketing.externalDescriptionUrl)
        val title = product.pages.marketing.externalDescriptionTitle
        mModuleCallback.onModuleActionAsked(ModuleUri.performActionView("open_bottom_sheet")
                .withParcelableArgument(WebViewFragment.KEY_URL, url)
                .withStringArgument(WebViewFragment.KEY_TITLE, title)
                .forPerson(uri)
                .on("web_view")
                .build())
        trackAction("Drug facts")
    }

    /**
     * Mirrors onResume and onPause for flow paging: scrolling starts when the page becomes visible
     * and stops when it loses visibility or is destroyed.
     */
    override fun onPageVisible() {
        super.onPageVisible()
        toggleCarouselScrolling(true)
    }

    override fun onPageLostVisibility(isPageDestroyed: Boolean) {
        super.onPageLostVisibility(isPageDestroyed)
        toggleCarouselScrolling(false)
    }

    override fun getAbandonedPageValue(): String? = "page-home"

    override fun getAnalyticsPageName(): String? = "Product detail"
    
    override fun getLayoutId(): Int = R.layout.fragment_module_retail_description

    companion object {

        /**
         * The !! throws if the class has no canonical name.
         */
        val TAG = RetailDescriptionFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): RetailDescriptionFragment {
            // setupInstance stores the uri arguments.
            return BaseOrderFlowPageFragment.setupInstance(RetailDescriptionFragment(), uri)
        }
    }

}
