/*
 * Shows drugstore retail categories in a two-column grid, with each category as a full-width
 * header followed by its products, and turns a tap on a product into a module action request.
 * onViewCreated builds the item adapter, grid, spacing and ribbon decorations. Later,
 * onSegmentPeopleLoaded creates a per-person view model, observes its category list to refill that
 * adapter, and starts loading. That order matters: the observer writes into mItemAdapter and binds
 * to viewLifecycleOwner, so both need the view to exist first. Product taps go through
 * launchVitaminFlow, which records analytics and forwards a built URI to mCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.drugstore

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView

import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.CategoryList
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseAndroidViewModel
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.view.decorations.SpaceItemDecoration
import com.evvinex.caredroid.ktx.activityOrThrow
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.listeners.OnClickListener

/**
 * UTM parameters passed to the retail flow
 */
private const val UTM_SOURCE = "drugstore_module"
/**
 * Passed with UTM_SOURCE and UTM_CAMPAIGN, in that order, to generateDrugstoreRetailCiuri when a
 * product is opened.
 */
private const val UTM_MEDIUM = "app_module"
private const val UTM_CAMPAIGN = ""

/**
 * Acts as its own ModuleCallback to relay actions upward, and as the SpaceItemDecoration listener
 * that supplies per-item insets and colour.
 */
class DrugstoreRetailProductsFragment : BaseFragment(), ModuleCallback,
    SpaceItemDecoration.Listener {

    /**
     * Wraps mItemAdapter; both are assigned in onViewCreated, so touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAdapter: FastAdapter<IItem<*, *>>

    lateinit var mItemAdapter: ItemAdapter<AbstractItem<*, *>>

    @BindView(R.id.module_drugstore_vitamin_packs_recycler_view)
    lateinit var mRecyclerView: RecyclerView

    @BindView(R.id.module_drugstore_vitamin_packs_root)
    lateinit var mRootView: CoordinatorLayout

    /**
     * Starts as the fallback instance so calls never hit null; replaced on attach and by
     * setCallback.
     */
    var mCallback: ModuleCallback = ModuleCallback.Fallback.INSTANCE

    private lateinit var mDrugstoreRetailCategoriesViewModel: DrugstoreRetailCategoriesViewModel

    /**
     * Even and odd insets are built in onViewCreated from the default_padding_nano dimension.
     */
    private lateinit var mRectWithSpaceEven: Rect

    private lateinit var mRectWithSpaceOdd: Rect

    /**
     * Shared zero inset returned for every non-product row.
     */
    private val mRectWithoutSpace = Rect(0, 0, 0, 0)

    private var mDividerColor: Int = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Requires the hosting parent fragment to implement ModuleCallback, or the cast throws.
        mCallback = parentFragment as ModuleCallback
    }

    fun setCallback(callback: ModuleCallback?) {
        // A null argument restores the fallback, so mCallback stays non-null.
        mCallback = callback ?: ModuleCallback.Fallback.INSTANCE
    }

    override fun onModuleActionAsked(uri: Uri) {
        mCallback.onModuleActionAsked(uri)
    }

    override fun onSegmentPeopleLoaded(person: Person) {
        super.onSegmentPeopleLoaded(person)
        // The provider is scoped to the activity, so this factory runs only when no
        // DrugstoreRetailCategoriesViewModel is stored yet; after that, get returns the existing
        // instance with the person it was first built with.
        val viewModelFactory = object : ViewModelProvider.Factory {
            override fun <VM : ViewModel> create(viewModelClazz: Class<VM>): VM {
                val viewModel = DrugstoreRetailCategoriesViewModel(person)
                if (viewModel is BaseAndroidViewModel) {
                    viewModel.setApplication(activityOrThrow().application as CareDroidApplication)
                }
                // Unchecked cast; it holds because get below only ever asks for
                // DrugstoreRetailCategoriesViewModel.
                return viewModel as VM
            }
        }
        mDrugstoreRetailCategoriesViewModel =
            ViewModelProviders.of(activityOrThrow(), viewModelFactory)
                .get(DrugstoreRetailCategoriesViewModel::class.java)

        // Bound to the view lifecycle, so updates stop once the view is destroyed.
        mDrugstoreRetailCategoriesViewModel.drugstoreCategories.observe(
            viewLifecycleOwner,
            object : Observer<CategoryList?> {
                override fun onChanged(list: CategoryList?) {
                    // Each emission rebuilds the whole list, and a null list leaves it empty. For
                    // example, categories with 3 and 2 products give seven rows: H P P P H P P.
                    mItemAdapter.clear()
                    list?.forEach {
                        mItemAdapter.add(DrugstoreRetailCategoryHeaderItem(it))
                        for (product in it.products) {
                            mItemAdapter.add(
                                DrugstoreRetailProductItem(
                                    product,
                                    it
                                )
                            )
                        }
                    }
                }
            })
        // Called after the observer is registered, so the first result is delivered to it.
        mDrugstoreRetailCategoriesViewModel.loadData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecyclerView.isNestedScrollingEnabled = false

        mDividerColor = ContextCompat.getColor(context!!, R.color.grey_300)

        mItemAdapter = ItemAdapter()
        // Unchecked cast so one ItemAdapter can feed a FastAdapter typed on IItem.
        mAdapter = FastAdapter.with(mItemAdapter as ItemAdapter<IItem<*, *>>)
        // Handles row taps on products only; returning false for headers leaves the click
        // unconsumed.
        mAdapter.withOnClickListener(object : OnClickListener<IItem<*, *>> {
            override fun onClick(
                v: View?,
                adapter: IAdapter<IItem<*, *>>,
                item: IItem<*, *>,
                position: Int
            ): Boolean {
                if(item is DrugstoreRetailProductItem) {
                    launchVitaminFlow(item)
                    return true
                }
                return false
            }

        })

        // Binds a second listener to the product view holder's cta view; other holders return null
        // and get no listener.
        mAdapter.withEventHook(object : ClickEventHook<IItem<*, *>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is DrugstoreRetailProductItem.ViewHolder) {
                    viewHolder.cta
                } else null
            }

            override fun onClick(
                v: View?,
                position: Int,
                fastAdapter: FastAdapter<IItem<*, *>>,
                item: IItem<*, *>
            ) {
                if (item is DrugstoreRetailProductItem) {
                    launchVitaminFlow(item)
                }
            }
        })

        val gridLayoutManager = GridLayoutManager(
            context,
            2
        )
        // Headers fill both columns, and every other item takes one.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(pos: Int): Int {
                return when (mAdapter.getItem(pos)) {
                    is DrugstoreRetailCategoryHeaderItem -> 2
                    else -> 1
                }
            }
        }

        val space = resources.getDimensionPixelSize(R.dimen.default_padding_nano)
        // For example, with space 4 the even inset is (8,0,4,8) and the odd is (4,0,8,8). Adjacent
        // cells then meet with 4+4=8, matching the 8 outer margins, and each row gets 8 below.
        mRectWithSpaceEven = Rect(space * 2, 0, space, space * 2)
        mRectWithSpaceOdd = Rect(space, 0, space * 2, space * 2)

        mRecyclerView.layoutManager = gridLayoutManager

        // Ribbons are attached to rows whose view type is the header type id.
        mRecyclerView.addItemDecoration(
            RetailRibbonDecoration(
                context!!,
                DrugstoreRetailCategoryHeaderItem.TYPE_ID,
                ""
            )
        )

        // This fragment answers the decoration's getSpaceRect and getSpaceColor calls.
        mRecyclerView.addItemDecoration(SpaceItemDecoration(this@DrugstoreRetailProductsFragment))
        mRecyclerView.adapter = mAdapter
    }

    private fun launchVitaminFlow(item: DrugstoreRetailProductItem) {
        Analytics.builder()
            .itemViewed("Drugstore")
            .product(item.product.analyticsName)
            .productCategory(item.category.analyticsName)
            .trackEvent()
        // The retail URI is built from the product's ciurlName plus the UTM constants.
        val uri = DrugstoreRetailFlowResolver.generateDrugstoreRetailCiuri(
            item.product.ciurlName,
            UTM_SOURCE,
            UTM_MEDIUM,
            UTM_CAMPAIGN
        )
        // The URI is wrapped as a perform-action module URI, scoped with forPerson to this
        // fragment's own uri.
        mCallback.onModuleActionAsked(
            ModuleUri.performActionCiUri(uri.toString())
                .forPerson(this.uri)
                .build()
        )
    }

    /**
     * Only product rows get spacing. Parity comes from position plus the adapter's total item
     * count. With 7 items, position 1 gives 8 and the even inset, while position 2 gives 9 and the
     * odd inset.
     */
    override fun getSpaceRect(position: Int): Rect {
        val item: IItem<*, *> = mAdapter.getItem(position)
        return if (item.type == DrugstoreRetailProductItem.TYPE_ID) {
            val itemPosition = position + mItemAdapter.adapterItemCount
            if (itemPosition % 2 == 0)
                mRectWithSpaceEven else mRectWithSpaceOdd
        } else {
            // no spacing on non-product items
            mRectWithoutSpace
        }
    }

    override fun getSpaceColor(position: Int): Int {
        // Looks up grey_300 on every call, whatever the position.
        return ContextCompat.getColor(context!!, R.color.grey_300)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_drugstore_vitamin_packs
    }

    override fun loadModuleUriComponents(): Boolean {
        return true
    }

    /**
     * Reads each ribbon's text from the header item's category bannerText.
     */
    class RetailRibbonDecoration(val context: Context, val viewId: Int, val text: String) :
        RibbonDecoration(context, viewId, text) {

        override fun getRibbonText(adapter: RecyclerView.Adapter<*>, position: Int): String {
            val item: IItem<*, *>? = (adapter as FastAdapter<*>).getItem(position)
            // Assumes it is only asked about header positions; any other item makes this cast
            // throw.
            return (item as DrugstoreRetailCategoryHeaderItem).category.bannerText
        }
    }

    companion object {
        val TAG = DrugstoreRetailProductsFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(uri: Uri): DrugstoreRetailProductsFragment {
            // Creates a fresh fragment and hands it, with the uri, to setupInstance.
            return setupInstance(
                DrugstoreRetailProductsFragment(),
                uri
            )
        }
    }
}
