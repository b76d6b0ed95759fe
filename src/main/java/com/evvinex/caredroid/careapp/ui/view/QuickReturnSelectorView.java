/*
 * Shows a label with a caret that opens a ListPopupWindow of string items when tapped, plus a row
 * of icon buttons that can be added and removed by id. Tapping the label root clears its click
 * listener, shows the popup and rotates the caret. Dismissal rotates the caret back, and the end
 * of that rotation reattaches the listener, so the list cannot be reopened mid-animation. Picking
 * a row dismisses the popup, rewrites the label from mItems and reports the position through
 * Callback; icon taps report their id instead. The selected position is the only state carried
 * across save and restore.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.utils.ViewIdGenerator;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class QuickReturnSelectorView extends QuickReturnView implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    /**
     * Receives icon-button taps by their registered id and list picks by position; setSelection
     * fires the selection call even when the position did not change.
     */
    public interface Callback {
        void onQuickReturnSelectorItemAsked(int itemId);

        void onQuickReturnSelectorSelectionChanged(int selectedPosition);
    }

    /**
     * Links an icon button and the separator added before it to an id; the constructor stores
     * itself as the button's tag, which onClick reads back because every such button shares one
     * view id.
     */
    public static class CustomItem {

        public int mItemId;

        public View mView;

        public View mSeparatorView;

        public CustomItem(int itemId, View view, View separatorView) {
            mItemId = itemId;
            mView = view;
            mSeparatorView = separatorView;
            mView.setTag(this);
        }
    }

    /**
     * No-op Callback used as the default and whenever setCallback gets null, so mCallback is never
     * null when clicks arrive.
     */
    public static class Fallback implements Callback {

        public static final Callback INSTANCE = new Fallback();

        public void onQuickReturnSelectorItemAsked(int itemId) {
        }

        public void onQuickReturnSelectorSelectionChanged(int selectedPosition) {
        }
    }

    public static class Item {

        public String mTitle;

        public Item(String title) {
            mTitle = title;
        }
    }

    /**
     * Non-static so getView can read the outer view's current selection and mark that row checked;
     * once setItems runs it shares the outer mItems list object, so refilling that list changes
     * the adapter's rows too.
     */
    public class ItemAdapter extends BaseAdapter {

        public final LayoutInflater mInflater;

        public List<Item> mItems;

        public ItemAdapter(Context context) {
            mInflater = CareDroidTheme.from(context);
        }

        @Override
        public int getCount() {
            // Reports zero rows until setItems has handed the adapter a list.
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows; the root of the inflated row layout must be a CheckedTextView
            // for the cast below to succeed.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_quick_return_selector, parent, false);
            }
            Item item = mItems.get(position);
            CheckedTextView checkedTextView = (CheckedTextView) convertView;
            checkedTextView.setText(item.mTitle);
            checkedTextView.setChecked(getCurrentSelectedItemPosition() == position);
            return convertView;
        }
    }

    /**
     * Saved-state parcel that appends the selected position after the base state; the private
     * constructor must read fields in the same order writeToParcel wrote them.
     */
    public static class State extends View.BaseSavedState {

        public int mCurrentItemSelectedPosition = 0;

        /**
         * Constructor called when saving the view state
         */
        public State(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mCurrentItemSelectedPosition);
        }

        public static final Creator<State> CREATOR = new Creator<State>() {
            public State createFromParcel(Parcel in) {
                return new State(in);
            }

            public State[] newArray(int size) {
                return new State[size];
            }
        };

        /**
         * Constructor called from {@link #CREATOR}
         */
        private State(Parcel in) {
            super(in);
            mCurrentItemSelectedPosition = in.readInt();
        }
    }

    public static final int DEFAULT_SELECTION = 0;

    /**
     * One id shared by every icon button, letting onClick tell them apart from the selector root;
     * the tag, not the id, identifies which button it was.
     */
    public static final int CUSTOM_SELECTOR_ITEM_VIEW_ID = ViewIdGenerator.INSTANCE.getViewId(QuickReturnSelectorView.class.getSimpleName());

    /**
     * Index into mItems shown in the label and checked in the popup list.
     */
    public int mCurrentItemSelectedPosition = DEFAULT_SELECTION;

    public int mViewWidth;

    public int mViewHeight;

    public List<Item> mItems = new ArrayList<Item>(5);

    public HashSet<CustomItem> mCustomItems = new HashSet<CustomItem>(5);

    public Callback mCallback = Fallback.INSTANCE;

    public ItemAdapter mAdapter;

    public ListPopupWindow mPopupWindow;

    /**
     * Rotates the caret from 180 to 360 degrees when the popup closes; fillAfter keeps the end
     * angle, and its end restores the root's click listener.
     */
    public final RotateAnimation mSelectorCarretAnimationIn;

    /**
     * Rotates the caret from 360 back to 180 degrees when the popup opens.
     */
    public final RotateAnimation mSelectorCarretAnimationOut;

    public TextView mSelector;

    public final View mSelectorRoot;
    public ImageView mSelectorCarret;

    public LinearLayout mCustomSelectorsRoot;

    public QuickReturnSelectorView(Activity activity) {
        this(activity, DEFAULT_TOP_PADDING);
    }

    /**
     * The superclass constructor has already inflated getLayoutId's layout into this view, which
     * is why the findViewById calls below resolve.
     */
    public QuickReturnSelectorView(Activity activity, int topPadding) {
        super(activity, topPadding);

        int animationDuration = ViewUtils.getMediumAnimTime(activity);

        // Rotation in animation
        mSelectorCarretAnimationIn = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mSelectorCarretAnimationIn.setFillAfter(true);
        mSelectorCarretAnimationIn.setDuration(animationDuration);

        // Rotation out animation
        mSelectorCarretAnimationOut = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mSelectorCarretAnimationOut.setFillAfter(true);
        mSelectorCarretAnimationOut.setDuration(animationDuration);

        // Re-enabling clicks only here, after the closing rotation, pairs with onClick clearing
        // the listener before opening the list.
        mSelectorCarretAnimationIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSelectorRoot.setOnClickListener(QuickReturnSelectorView.this);
            }
        });
        mAdapter = new ItemAdapter(getContext());
        mSelector = (TextView) findViewById(R.id.view_quick_return_selector_label);
        mSelectorCarret = (ImageView) findViewById(R.id.view_quick_return_selector_carret);
        mCustomSelectorsRoot = (LinearLayout) findViewById(R.id.view_quick_return_selector_custom_anchor);
        // The popup hangs below the bottom separator and reports picks and dismissals back to this
        // view.
        mPopupWindow = new ListPopupWindow(activity);
        mPopupWindow.setAnchorView(findViewById(R.id.view_quick_return_bottom_separator));
        mPopupWindow.setAnimationStyle(R.style.QuickReturnSelectorAnimation);
        mPopupWindow.setOnItemClickListener(this);
        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.setAdapter(mAdapter);
        mSelectorRoot = findViewById(R.id.view_quick_return_selector_root);
        mSelectorRoot.setOnClickListener(this);

        // Addapt list popup size to selector size if possible
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            // Runs before every draw; once the view has a nonzero width and height the popup is
            // made exactly as wide as the view. Returning true lets the draw proceed.
            public boolean onPreDraw() {
                mViewWidth = getWidth();
                mViewHeight = getHeight();
                if (mViewWidth > 0 && mViewHeight > 0) {
                    mPopupWindow.setWidth(mViewWidth);
                }
                return true;
            }
        });
    }

    /**
     * Each button is preceded by its own separator, so removing an item must remove both views.
     */
    private void addNewCustomSelectorItem(int itemId, ImageButton view) {
        View separatorView = setupSeparatorView();
        mCustomSelectorsRoot.addView(separatorView);
        mCustomSelectorsRoot.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCustomItems.add(new CustomItem(itemId, view, separatorView));
    }

    /**
     * Linear scan by id; returns null when nothing matches, which the add methods use to ignore a
     * repeated id.
     */
    private CustomItem containsCustomItem(int itemId) {
        if (mCustomItems != null && mCustomItems.size() > 0) {
            for (CustomItem customItem : mCustomItems) {
                if (customItem.mItemId == itemId) {
                    return customItem;
                }
            }
        }
        return null;
    }

    /**
     * Builds a padded, bounds-adjusting icon button with the theme's selectableItemBackground as
     * touch feedback, the shared custom id, and this view as its click listener.
     */
    private ImageButton setupSelectorButton() {
        ImageButton selector = new ImageButton(getContext());
        int padding = (int) getResources().getDimension(R.dimen.quick_return_selector_view_selector_padding);
        int[] resources = {android.R.attr.selectableItemBackground};
        TypedArray array = getContext().obtainStyledAttributes(resources);
        // The TypedArray is recycled right after its one attribute is read.
        if (array != null) {
            selector.setBackground(array.getDrawable(0));
            array.recycle();
        }
        selector.setId(CUSTOM_SELECTOR_ITEM_VIEW_ID);
        selector.setPadding(padding, padding, padding, padding);
        selector.setAdjustViewBounds(true);
        selector.setOnClickListener(this);
        return selector;
    }

    private View setupSeparatorView() {
        View separatorView = new View(getContext());
        separatorView.setLayoutParams(new LinearLayout.LayoutParams(
            (int) getResources().getDimension(R.dimen.card_separator_width),
            ViewGroup.LayoutParams.MATCH_PARENT));
        separatorView.setBackgroundResource(R.color.cz_divider);

        return separatorView;
    }

    /**
     * Skips work when the position is unchanged unless force is set. Force is needed when items
     * are replaced or state is restored, because the label must be rewritten even at the same
     * index: with current 0, setItems on a new list with initial 0 would otherwise keep the old
     * title. The position must lie within mItems.
     */
    private void setCurrentSelectedItemPosition(int position, boolean force) {
        if (mCurrentItemSelectedPosition != position || force) {
            mCurrentItemSelectedPosition = position;
            mAdapter.notifyDataSetChanged();
            mSelector.setText(mItems.get(mCurrentItemSelectedPosition).mTitle);
        }
    }

    /**
     * Does nothing while the popup is already shown; otherwise the current row is highlighted
     * before showing.
     */
    private void showSelectionList() {
        if (!isPopupWindowShowing()) {
            mPopupWindow.setSelection(mCurrentItemSelectedPosition);
            mPopupWindow.setOnDismissListener(this);
            mPopupWindow.show();
            // Removes divider as we're already inflating a layout providing one
            mPopupWindow.getListView().setDivider(null);
            mPopupWindow.getListView().setDividerHeight(0);

            // Opening rotation; the closing one starts in onDismiss.
            mSelectorCarret.startAnimation(mSelectorCarretAnimationOut);
        }
    }

    /**
     * Adds an icon button only if no item with this id exists; a repeated id is ignored, not
     * replaced.
     */
    public void addCustomSelectorItem(int itemId, int resId) {
        CustomItem item = containsCustomItem(itemId);
        if (item == null) {
            ImageButton imageButton = setupSelectorButton();
            imageButton.setImageResource(resId);
            addNewCustomSelectorItem(itemId, imageButton);
        }
    }

    /**
     * Same as the resource variant but takes a ready drawable.
     */
    public void addCustomSelectorItem(int itemId, Drawable drawable) {
        CustomItem item = containsCustomItem(itemId);
        if (item == null) {
            ImageButton imageButton = setupSelectorButton();
            imageButton.setImageDrawable(drawable);
            addNewCustomSelectorItem(itemId, imageButton);
        }
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public int getCurrentSelectedItemPosition() {
        return mCurrentItemSelectedPosition;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_quick_return_selector;
    }

    public boolean isPopupWindowShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * Icon buttons are recognised by the shared id and report the id stored in their tag. Tapping
     * the root clears its listener before opening the list so repeated taps cannot stack; the
     * listener returns when the caret's closing rotation ends.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == CUSTOM_SELECTOR_ITEM_VIEW_ID) {
            CustomItem item = (CustomItem) view.getTag();
            mCallback.onQuickReturnSelectorItemAsked(item.mItemId);
        } else if (view.getId() == R.id.view_quick_return_selector_root) {
            mSelectorRoot.setOnClickListener(null);
            showSelectionList();
        }
    }

    /**
     * Runs however the popup closes, including the dismiss call inside setSelection.
     */
    @Override
    public void onDismiss() {
        mSelectorCarret.startAnimation(mSelectorCarretAnimationIn);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        setSelection(position);
    }

    /**
     * Foreign state types pass straight to the superclass. Restoring forces a label refresh from
     * mItems, so items must already be set when this runs.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof State)) {
            super.onRestoreInstanceState(state);

            return;
        }

        State ss = (State) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setCurrentSelectedItemPosition(ss.mCurrentItemSelectedPosition, true);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Force our ancestor class to save its state
        Parcelable superState = super.onSaveInstanceState();
        State state = new State(superState);
        state.mCurrentItemSelectedPosition = mCurrentItemSelectedPosition;

        return state;
    }

    /**
     * Removes both the button and its separator from the row; unknown ids are ignored.
     */
    public void removeCustomSelectorItem(int itemId) {
        CustomItem item = containsCustomItem(itemId);
        if (item != null) {
            mCustomSelectorsRoot.removeView(item.mView);
            mCustomSelectorsRoot.removeView(item.mSeparatorView);
            mCustomItems.remove(item);
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback != null ? callback : Fallback.INSTANCE;
    }

    public void setCurrentSelectedItemPosition(int position) {
        setCurrentSelectedItemPosition(position, false);
    }

    /**
     * Loads titles from a string-array resource, with selection starting at DEFAULT_SELECTION.
     */
    public void setItems(int itemListId) {
        setItems(itemListId, DEFAULT_SELECTION);
    }

    public void setItems(int itemListId, int initialSelectedPosition) {
        setItems(getResources().getStringArray(itemListId), initialSelectedPosition);
    }

    public void setItems(String[] itemList) {
        setItems(itemList, DEFAULT_SELECTION);
    }

    /**
     * A null or empty array leaves the current items untouched. Otherwise the shared list is
     * refilled, the adapter redrawn and the initial position forced into the label.
     */
    public void setItems(String[] itemList, int initialSelectedPosition) {
        if (itemList != null && itemList.length > 0) {
            mItems.clear();
            for (String item : itemList) {
                mItems.add(new Item(item));
            }
            mAdapter.mItems = mItems;
            mAdapter.notifyDataSetChanged();
            setCurrentSelectedItemPosition(initialSelectedPosition, true);
        }
    }

    /**
     * Closes the popup first, then updates the position and always notifies the callback with the
     * resulting position, whether or not it changed.
     */
    public void setSelection(int position) {
        dismiss();
        setCurrentSelectedItemPosition(position);
        mCallback.onQuickReturnSelectorSelectionChanged(getCurrentSelectedItemPosition());
    }
}
