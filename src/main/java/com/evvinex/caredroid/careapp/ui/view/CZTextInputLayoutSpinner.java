/*
 * A read-only drop-down picker built on an auto-complete text field: it shows a fixed list of
 * display strings and maps each one to a parallel list of backing data strings by position.
 * Construction reads optional string-array attributes to fill both lists and can preselect the
 * first entry; once inflated, the view turns off typing, cursor, text selection and long-click,
 * and adds a drop-down arrow icon. Gaining focus, or a click while focused, schedules the
 * drop-down on a main-thread handler after 100 ms, and the posted runnable opens it only if the
 * view is still attached. Lookups in either direction use indexOf on one list and get on the
 * other, so both lists must keep the same length and order.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Filter;
import android.widget.ListAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BoldArrayAdapter;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.SpinnerData;
import com.evvinex.caredroid.careapp.ui.utils.ActionModeCallbackInterceptor;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This view is a spinner built on an {@link android.widget.AutoCompleteTextView}, it is readonly
 * and opens its drop-down on focus.<br>
 * <br>
 * Call {@link #applyAdapter(String[])} to set UI items<br>
 * Use @array/array_name to set ui items and data items using xml<br>
 * <br>
 * {@link #getSelectedDataItem()} and {@link #getDataItem(String)} map ui items to data items
 * by their position in the arrays<br>
 * <br>
 * {@link #setSelection(Object)} takes either the ui item or the data item<br>
 */
public class CZTextInputLayoutSpinner extends AppCompatAutoCompleteTextView implements SpinnerData {

    /**
     * Default passed to getResourceId, so a missing array attribute comes back as this value.
     */
    public static final int INVALID_RES_ID = -1;

    public Context mContext;
    public ArrayList<String> mUiItems;
    /**
     * Parallel to mUiItems by index; setDataItems stores the given list itself, not a copy.
     */
    public List<String> mDataItems;

    public Adapter mAdapter;
    /**
     * Bound to the main looper so the delayed drop-down runs on the UI thread.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());


    public CZTextInputLayoutSpinner(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CZTextInputLayoutSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CZTextInputLayoutSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only after XML inflation, so a view built in code gets these
        // settings and the arrow only if they are applied some other way.
        applySettings();
        applyVectorDropDown();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean isSuggestionsEnabled() {
        // Returning false stops the keyboard from offering text suggestions for this field.
        return false;
    }

    public boolean canPaste() {
        return false;
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyle) {
        // In the layout editor preview the styled attributes are not read and the lists stay
        // unset.
        if (isInEditMode()) {
            return;
        }

        mContext = context;

        final TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CZSpinner);
        if (array == null) {
            return;
        }

        // Styleable indices: 0 = data items, 1 = ui items, 2 = select first item
        final int uiItemsResId = array.getResourceId(1, INVALID_RES_ID);
        // UI items are loaded first so mUiItems exists when the first-item preselection below
        // runs.
        if (uiItemsResId != INVALID_RES_ID) {
            final String[] uiItems = getResources().getStringArray(uiItemsResId);
            applyAdapter(uiItems);
        }

        final int backendItemResId = array.getResourceId(0, INVALID_RES_ID);
        if (backendItemResId != INVALID_RES_ID) {
            // Arrays.asList gives a fixed-size list backed by the resource array.
            List<String> backendString = Arrays.asList(getResources().getStringArray(backendItemResId));
            setDataItems(backendString);
        }

        final boolean shouldSelectItem = array.getBoolean(2, false);
        // setSelection is given the first UI text; getUiItem finds no data item equal to it, so
        // the adapter loop matches that text at index 0 and it becomes the field's text.
        if (shouldSelectItem && mUiItems.size() > 0) {
            setSelection(mUiItems.get(0));
        }

        array.recycle();
    }

    private void applySettings() {
        setThreshold(0);

        //Edittext properties
        setLongClickable(false);
        setCursorVisible(false);
        setTextIsSelectable(false);
        // TYPE_NULL means no text input from the keyboard; the field only shows the chosen item.
        setInputType(InputType.TYPE_NULL);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasWindowFocus) {
                // Acts only when this view or a child holds focus: close any open list, hide the
                // keyboard, then schedule a fresh drop-down. Losing focus does nothing.
                if (findFocus() != null) {
                    dismissDropDown();
                    ViewUtils.changeKeyboardVisibilityFromWindow(getContext(), getRootView(), false);
                    show();
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A first tap gives focus and the focus listener already shows the list, so a
                // click only reopens it when the view was focused before.
                if (isFocused()) {
                    show();
                }
            }
        });

        setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
    }

    private void applyVectorDropDown() {
        final Drawable arrowDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_drop_down_grey_24dp, null);
        arrowDrawable.setBounds(0, 0, 60, 60);

        // The arrow sits at the end side of the text, with no other compound drawables.
        setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
    }

    private void show() {
        // Each call posts another delayed run; the runnable itself checks that the view is still
        // attached.
        mHandler.postDelayed(mShowDropDownRunnable, 100L);
    }

    /**
     * Set up spinner internal array of ui str items
     *
     * @param uiItems Array of str to display
     */
    public void applyAdapter(final String[] uiItems) {
        // The ArrayList copy is what index lookups use, while the adapter is built from the array
        // passed in.
        mUiItems = new ArrayList<>(Arrays.asList(uiItems));
        mAdapter = new Adapter(mContext, R.layout.list_item_spinner, R.id.list_item_spinner_text, uiItems);
        setAdapter(mAdapter);
    }

    @Override
    public ListAdapter getAdapter() {
        // If no adapter was set through applyAdapter, the one held by the superclass is used, cast
        // to this class's Adapter.
        if (mAdapter == null) {
            mAdapter = (Adapter) super.getAdapter();
        }
        return mAdapter;
    }

    /**
     * @return The data item corresponding to the ui item text
     */
    public String getDataItem(final String uiItem) {
        // Example: UI ["Yes","No"] with data ["Y","N"]; getDataItem("No") finds index 1 and
        // returns "N", and an unknown text returns null.
        final int index = mUiItems.indexOf(uiItem);
        return index != -1 ? mDataItems.get(index) : null;
    }

    @Override
    public String getSelectedDataItem() {
        // Empty text gives "" rather than null, so callers can tell "nothing selected" from "text
        // not in the list".
        if (TextUtils.isEmpty(getText())) {
            return "";
        }

        return getDataItem(getText().toString());
    }

    @Override
    public String getUiItem(Object dataItem) {
        String uiItem = null;

        // With a minimum of 0 this only requires a non-null, non-empty data list.
        if (isDataItemsValid(0)) {
            final int index = mDataItems.indexOf(dataItem);
            if (index != -1) {
                uiItem = mUiItems.get(index);
            }
        }

        return uiItem;
    }

    @Override
    public void setDataItems(List dataItems) {
        mDataItems = dataItems;
    }

    public String getSelectedItem() {
        return getText().toString();
    }

    /**
     * Sets the selected item to the one corresponding to the ui item or data item
     */
    public void setSelection(final Object requestedText) {
        // Accepts either form: a data item is turned into its UI text here, then each adapter item
        // is compared with both the raw value and that text. Example: "N" maps to "No", matched at
        // index 1. With no match the index stays 0 and the first item is shown.
        final String uiText = getUiItem(requestedText);

        int selectionIndex = 0;
        final int itemCount = mAdapter.getCount();
        for (int i = 0; i < itemCount; i++) {
            final Object item = mAdapter.getItem(i);

            if ((requestedText == null && item == null) || item.equals(requestedText) || item.equals(uiText)) {
                selectionIndex = i;
                break;
            }
        }

        setText(mUiItems.get(selectionIndex));
    }

    public boolean isDataItemsValid(final int minSize) {
        // True when the data list exists and holds more than minSize entries.
        return mDataItems != null && mDataItems.size() != 0 && mDataItems.size() > minSize;
    }

    public final Runnable mShowDropDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips showing the list if the view left the window during the delay.
            if (isAttachedToWindow()) {
                showDropDown();
            }
        }
    };

    /**
     * Simple arrayAdapter extension with no filtering
     */
    public final class Adapter extends BoldArrayAdapter<String> {

        public Adapter(final Context context, final int resource, final int textViewResourceId, final String[] uiItems) {
            super(context, resource, textViewResourceId, uiItems);
        }

        @Override
        public Filter getFilter() {
            // The filter returns no results and publishes nothing, so text set on the field never
            // narrows the list and the drop-down keeps every UI item.
            return new Filter() {
                @Override
                public FilterResults performFiltering(final CharSequence charSequence) {
                    return null;
                }

                @Override
                public void publishResults(final CharSequence charSequence, final FilterResults filterResults) {

                }
            };
        }
    }
}
