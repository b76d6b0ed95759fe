/*
 * A horizontal bottom navigation bar whose items are built at runtime from icon and text
 * resources, with a shadow strip drawn along its top edge. addItem inflates an item row, keeps its
 * views in an Item and appends it, and the newest item becomes mCurrentItem. Clicks, touch
 * coordinates and module names all resolve to an item id and end in setSelectedItemIdInternal.
 * That method unhighlights the old item, highlights the new one and can notify the Callback.
 * Colors should be set before addItem, because each new item reads them when it is added.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.evvinex.caredroid.ktx.dp2Px
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.utils.ViewUtils

open class CZBottomNavigationView : LinearLayout, View.OnClickListener {

    /**
     * This holds one entry's ids and resources plus its views. The lateinit views are assigned
     * only by addItem, so reading them on an Item built elsewhere throws until they are set.
     */
    open class Item(val mId: Int, val mModuleName: String?, val mSubModulesName: List<String?>,
                    val mIconResIdInactive: Int, val mIconResIdActive: Int, val mTextResId: Int) {

        lateinit var mTextView: AppCompatTextView
        lateinit var mIconView: AppCompatImageView
        lateinit var mBadgeView: BadgeView
        lateinit var mRootView: ConstraintLayout

        fun getRootView(): ConstraintLayout {
            return mRootView
        }

        fun getTextView(): TextView {
            return mTextView
        }

        fun getBadgeView(): BadgeView {
            return mBadgeView
        }
    }

    interface Callback {
        fun onNavigationItemClickAsked(id: Int, moduleName: String?)

        /**
         * FALLBACK does nothing, so mCallBack is never null and callers need no null check.
         */
        companion object {
            @JvmField
            val FALLBACK: Callback = object : Callback {
                override fun onNavigationItemClickAsked(id: Int, moduleName: String?) {
                }
            }
        }
    }

    /**
     * This Rect is reused by setSelectedItem(x, y), so no Rect is allocated for each item tested.
     */
    private val mHitRect: Rect = Rect()
    private var mShadowHeight: Int = 0
    private var mShadowDrawable: Drawable? = null
    private var mSelectedColor: Int = 0
    private var mUnSelectedColor: Int = 0
    private var mItemList : MutableList<Item> = mutableListOf()
    /**
     * This starts as null and is set by addItem. The setSelectedItem overloads dereference it with
     * !!, so it must be non-null when they run.
     */
    var mCurrentItem: Item? = null
    protected var mCallBack: Callback = Callback.FALLBACK
    /**
     * This is resolved once in init and applied as the background of every item row.
     */
    var mSelectableItemBackgroundBorderlessId: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    private fun init(context: Context) {
        // Shadow height is 1 dp in pixels, cut to an int, so it stays a thin strip.
        mShadowHeight = this.context.dp2Px(1)
        mShadowDrawable = ContextCompat.getDrawable(this.context, R.drawable.bottom_bar_shadow)

        // ViewGroups skip onDraw by default, and clearing this flag lets onDraw paint the shadow.
        setWillNotDraw(false)
        orientation = HORIZONTAL
        // This replaces any layout params from the caller: width matches the parent and height
        // comes from ViewUtils.getNavigationViewHeight.
        layoutParams =
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.getNavigationViewHeight(context))

        val a: TypedArray? = context.obtainStyledAttributes(
            intArrayOf(R.attr.selectableItemBackgroundBorderless)
        )
        if (a != null) {
            // The value is 0 when the theme does not define the attribute, and that 0 is then
            // passed to setBackgroundResource for each item.
            mSelectableItemBackgroundBorderlessId = a.getResourceId(0, 0)
            a.recycle()
        }
    }

    fun setUnSelectedColor(unSelectedColor: Int) {
        mUnSelectedColor = unSelectedColor
    }

    fun setSelectedColor(selectedColor: Int) {
        mSelectedColor = selectedColor
    }

    fun addItem(
        id: Int,
        moduleName: String?,
        iconResIdInactive: Int,
        iconResIdActive: Int,
        textResId: Int
    ) {
        addItem(id, moduleName, iconResIdInactive, iconResIdActive, textResId, null)
    }

    fun addItem(
        id: Int,
        moduleName: String?,
        iconResIdInactive: Int,
        iconResIdActive: Int,
        textResId: Int,
        vararg subModulesName: String?
    ) {
        val item = Item(
            id,
            moduleName,
            subModulesName?.toList() ?: mutableListOf(),
            iconResIdInactive,
            iconResIdActive,
            textResId
        )

        // Zero width with weight 1 splits the bar equally; for example, four items each get a
        // quarter of the width.
        val params = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.weight = 1f
        params.gravity = Gravity.CENTER

        // The row is inflated without a parent, so its layout params are set explicitly below
        // before addView.
        item.mRootView = CareDroidTheme.from(context).inflate(
            R.layout.cz_bottom_menu_item,
            null
        ) as ConstraintLayout
        // The bar handles all item clicks; onClick maps the clicked root view back to its Item.
        item.mRootView.setOnClickListener(this)
        item.mRootView.setBackgroundResource(mSelectableItemBackgroundBorderlessId)
        item.mRootView.layoutParams = params
        item.mIconView = item.mRootView.findViewById(R.id.cz_bottom_icon_id)
        item.mIconView.adjustViewBounds = true
        item.mIconView.setImageResource(iconResIdInactive)
        item.mBadgeView = item.mRootView.findViewById(R.id.cz_bottom_badge_id)
        item.mTextView = item.mRootView.findViewById(R.id.cz_bottom_text_id)
        item.mTextView.setText(textResId)
        item.mTextView.setTextColor(mSelectedColor)
        // Every new item starts unselected, with the inactive icon and mUnSelectedColor text,
        // which replaces the color set just above.
        setItemState(item, false)

        addView(item.mRootView)
        mItemList.add(item)
        // The newest item becomes current but is drawn unselected, and the callback is not told.
        mCurrentItem = item
    }

    private fun setItemState(item: Item, selected: Boolean) {
        item.mIconView.setImageResource(if (selected) item.mIconResIdActive else item.mIconResIdInactive)
        item.mTextView.setTextColor(if (selected) mSelectedColor else mUnSelectedColor)
    }

    fun setSelectedItem(moduleName: String?): Boolean {
        return setSelectedItem(moduleName, true)
    }

    /**
     * This selects the first item whose module name equals moduleName or whose submodule list
     * contains it, and returns true only when such an item exists. For example, with items A
     * (submodule X) and B, "X" selects A and returns true. "Z" re-selects the current item and
     * returns false.
     */
    fun setSelectedItem(moduleName: String?, notifyListener: Boolean): Boolean {
        var viewId = mCurrentItem!!.mId
        var isSubModule = false
        for (item in mItemList) {
            if (item.mSubModulesName != null && item.mSubModulesName.contains(moduleName)) {
                isSubModule = true
            }

            if (TextUtils.equals(item.mModuleName, moduleName) || isSubModule) {
                viewId = item.mId
                isSubModule = true
                break
            }
        }
        // Force is true here, so the selection is reapplied even when viewId is already current.
        setSelectedItemId(viewId, notifyListener, true)
        return isSubModule
    }

    /**
     * This picks the item whose on-screen rectangle contains the point, or else the current item.
     * So x and y must be in the same screen coordinates that getGlobalVisibleRect reports.
     */
    fun setSelectedItem(x: Float, y: Float) {
        var viewId = mCurrentItem!!.mId
        for (item in mItemList) {
            item.mRootView.getGlobalVisibleRect(mHitRect)
            if (mHitRect.contains(x.toInt(), y.toInt())) {
                viewId = item.mId
                break
            }
        }
        setSelectedItemId(viewId, true, false)
    }



    fun setSelectedItemId(id: Int) {
        setSelectedItemId(id, true, false)
    }

    fun setSelectedItemId(viewId: Int, notifyListener: Boolean, force: Boolean) {
        // A notifyListener of true always passes this test. So only a call with notifyListener and
        // force both false and viewId equal to the current id is skipped.
        if (mCurrentItem == null || mCurrentItem!!.mId != viewId || force || notifyListener) {
            setSelectedItemIdInternal(viewId, notifyListener)
        }
    }

    /**
     * Works with or without a current item. An unknown id sets mCurrentItem to null, and nothing is highlighted
     * until an item is added or chosen.
     */
    private fun setSelectedItemIdInternal(id: Int, notifyListener: Boolean) {
        // The old item is unhighlighted first so that at most one item ever looks selected.
        mCurrentItem?.let { setItemState(it, false) }
        mCurrentItem = getItemById(id)
        if (mCurrentItem != null) {
            if (notifyListener) {
                // The callback runs before the new item is highlighted.
                mCallBack.onNavigationItemClickAsked(mCurrentItem!!.mId, mCurrentItem!!.mModuleName)
            }
            setItemState(mCurrentItem!!, true)
        }
    }

    /**
     * This is -1 when there is no current item.
     */
    val currentItemId: Int
        get() = if (mCurrentItem != null) mCurrentItem!!.mId else -1

    val currentModuleName: String?
        get() = if (mCurrentItem != null) mCurrentItem!!.mModuleName else null

    fun getItemById(id: Int): Item? {
        for (item in mItemList) {
            if (item.mId == id) {
                return item
            }
        }
        return null
    }

    /**
     * A click always notifies the callback, even when the clicked item is already current.
     */
    override fun onClick(v: View) {
        for (item in mItemList) {
            if (v === item.mRootView) {
                setSelectedItemIdInternal(item.mId, true)
                return
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The shadow spans the full width and mShadowHeight pixels from the top. Because onDraw
        // runs before the children draw, item views paint over it where they overlap.
        mShadowDrawable!!.setBounds(0, 0, canvas.width, mShadowHeight)
        mShadowDrawable!!.draw(canvas)
    }

    fun setCallback(callback: Callback?) {
        mCallBack = callback ?: Callback.FALLBACK
    }

    /**
     * The loop does not stop at a match, so the last item listing subModuleName wins. The result
     * is null when no item lists it.
     */
    fun resolveSubModuleParentName(subModuleName: String?) : String? {
        var subModuleParentName : String? = null
        for(item in mItemList) {
            if(item.mSubModulesName != null && item.mSubModulesName.contains(subModuleName)) {
                subModuleParentName = item.mModuleName
            }
        }

        return subModuleParentName
    }
}
