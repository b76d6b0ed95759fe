/*
 * Wraps AppCompatSpinner so the selection event fired right after construction, or after restoring
 * saved state, is swallowed, while later selections go to the client listener. The spinner
 * registers itself as its own listener and keeps the client's listener in mListener. A Boolean in
 * the view tag, together with mInitPending and mForceNotify, decides which event is dropped, and
 * the flags cross recreation through SavedState. Selection can be made by index, by item value, by
 * a data list parallel to the adapter, or by a match callback; every index-based path first clears
 * AdapterView's remembered position.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.customview.view.AbsSavedState;
import com.evvinex.caredroid.ktx.MathKt;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.SpinnerData;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A Spinner that does not notify its listener of the selection event fired after
 * initialization or state restoration.
 */
public class SpinnerPatch
        extends AppCompatSpinner
        implements AdapterView.OnItemSelectedListener, SpinnerData {

    public static final String TAG = SpinnerPatch.class.getSimpleName();
    /**
     * Written into AdapterView's old-position field by ignoreOldSelection; -1 is AdapterView's
     * invalid position.
     */
    public static final int INVALID_RES_ID = -1;

    /**
     * Cached by setAdapter, or filled lazily from getAdapter() by getSelectedItem and
     * setSelection(Object).
     */
    public SpinnerAdapter mSpinnerPatchAdapter;

    /**
     * The client's listener; the superclass only calls this spinner, which forwards here.
     */
    public AdapterView.OnItemSelectedListener mListener;
    /**
     * Optional values parallel to the adapter: entry i belongs to adapter item i.
     */
    public List<String> mDataItems = null;
    /**
     * Set only by state restoration, where the saved value is always true.
     */
    public boolean mForceNotify = false;
    /**
     * True from init until the first onItemSelected call, whether that call is swallowed or
     * forwarded.
     */
    public boolean mInitPending = false;

    public SpinnerPatch(Context context) {
        super(context);
        init(null, 0);
    }

    public SpinnerPatch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SpinnerPatch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    /**
     * The listener call goes through the override below and so reaches the superclass; a true tag
     * makes the first event eligible for swallowing.
     */
    public void init(AttributeSet attrs, int defStyleAttr) {
        setOnItemSelectedListener(this);
        setDisableOnItemClickListener(true);
        mInitPending = true;
    }

    public void setDisableOnItemClickListener(boolean disabled) {
        // The flag lives in the view tag, so no other code may store a tag on this spinner, or the
        // Boolean cast below fails.
        setTag(disabled);
    }

    public boolean isOnItemClickListenerDisabled() {
        return getTag() == null || (Boolean) getTag();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Swallowing needs the tag and a pending flag; after it the tag stays false, so later
        // events are forwarded.
        if (isOnItemClickListenerDisabled() && (mForceNotify || mInitPending)) {
            // Swallow the first selection event after init or restore
            setDisableOnItemClickListener(false);
        } else {
            if (mListener != null && mListener != this) {
                mListener.onItemSelected(parent, view, position, id);
            }
        }
        // Both flags clear on the first event either way, so one init or restore drops at most one
        // event.
        if (mInitPending) {
            mInitPending = false;
        }
        if (mForceNotify) {
            mForceNotify = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (mListener != null && mListener != this) {
            mListener.onNothingSelected(parent);
        }
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        // Only this instance reaches the superclass; any other listener, null included, is just
        // stored, so the interception is never replaced.
        if (listener == this) {
            super.setOnItemSelectedListener(listener);
        } else {
            mListener = listener;
        }
    }

    @Override
    public Object getSelectedItem() {
        if (mSpinnerPatchAdapter == null) {
            mSpinnerPatchAdapter = getAdapter();
        }
        // With no selection the position is -1 and is clamped to 0, so the first adapter item is
        // returned.
        return mSpinnerPatchAdapter.getItem(Math.max(getSelectedItemPosition(), 0));
    }

    public String getSelectedDataItem() {
        final int selectedIndex = getSelectedItemPosition();
        if (selectedIndex < 0) {
            return "";
        }
        // The mapped data value wins when mDataItems covers the index; otherwise the adapter item
        // is cast to String.
        if (isDataItemsValid(selectedIndex)) {
            return mDataItems.get(selectedIndex);
        }
        return (String) getSelectedItem();
    }

    public boolean isDataItemsValid(int selectedIndex) {
        // With three data items, indexes 0 to 2 pass and 3 fails; the zero-size check matters only
        // for index -1.
        return mDataItems != null && mDataItems.size() != 0 && mDataItems.size() > selectedIndex;
    }

    public void setSelection(Object selection) {
        if (mSpinnerPatchAdapter == null) {
            mSpinnerPatchAdapter = getAdapter();
        }
        int count = mSpinnerPatchAdapter.getCount();
        // Stays 0 when nothing matches, so an unknown value selects the first item.
        int itemIndex = 0;
        for (int i = 0; i < count; i++) {
            Object item = mSpinnerPatchAdapter.getItem(i);
            // Example: data items ["A1", "B2"], adapter items ["Apple", "Banana"];
            // setSelection("B2") maps to "Banana", matching index 1. A null value matches only a
            // null item.
            if (item == null ? selection == null : (item.equals(selection) || item.equals(getUiItem(selection)))) {
                itemIndex = i;
                break;
            }
        }
        setSelection(itemIndex);
    }

    public Object getUiItem(Object dataItem) {
        // The mapped index is read from the live adapter, so the data list and adapter must share
        // order, and the index must exist in the adapter.
        if (isDataItemsValid(0)) {
            int index = mDataItems.indexOf(dataItem);
            if (index != -1) {
                return getAdapter().getItem(index);
            }
        }
        return null;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
        mSpinnerPatchAdapter = adapter;
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // The reset runs before super so the superclass sees the position as changed.
        ignoreOldSelection();
        super.setSelection(position, animate);
    }

    @Override
    public void setSelection(int position) {
        ignoreOldSelection();
        super.setSelection(position);
    }

    @Override
    public void setDataItems(List items) {
        mDataItems = items;
    }

    // Resets AdapterView's remembered selection so the next selection is always reported
    private void ignoreOldSelection() {
        try {
            Field field = AdapterView.class.getDeclaredField("mOldSelectedPosition");
            field.setAccessible(true);
            // A reflection failure is only logged and the selection still proceeds.
            field.setInt(this, INVALID_RES_ID);
        } catch (Exception e) {
            Log.w(TAG, "Cannot find mOldSelectedPosition field", e);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SpinnerPatch.SavedState ss = new SpinnerPatch.SavedState(superState);
        // Always true, so the restoring instance swallows its first selection event.
        ss.mForceNotify = true;
        // An init whose event never arrived stays pending after recreation.
        ss.mInitPending = mInitPending;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SpinnerPatch.SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SpinnerPatch.SavedState ss = (SpinnerPatch.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        mForceNotify = ss.mForceNotify;
        mInitPending = ss.mInitPending;
    }

    public void setSelection(SpinnerPatch.MatchCallback callback) {
        setSelection(callback, false);
    }

    public void setSelection(SpinnerPatch.MatchCallback callback, boolean always) {
        for (int i = 0; i < getCount(); i++) {
            // With always false the current index is skipped and the scan continues: matches at 1
            // and 3 with 1 selected select 3; always true selects 1. No pass leaves the selection
            // unchanged.
            if (callback.match(i) && ((always || getSelectedItemPosition() != i))) {
                setSelection(i);
                break;
            }
        }
    }

    public interface MatchCallback {
        boolean match(int index);
    }

    public static class SavedState extends AbsSavedState {
        public boolean mForceNotify;
        public boolean mInitPending;
        public static final Parcelable.Creator<SpinnerPatch.SavedState> CREATOR = new Parcelable.ClassLoaderCreator<SpinnerPatch.SavedState>() {
            public SpinnerPatch.SavedState createFromParcel(Parcel in) {
                return new SpinnerPatch.SavedState(in, (ClassLoader) null);
            }

            public SpinnerPatch.SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SpinnerPatch.SavedState(in, loader);
            }

            public SpinnerPatch.SavedState[] newArray(int size) {
                return new SpinnerPatch.SavedState[size];
            }
        };

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            // Read after the super state, in the order writeToParcel writes them.
            mForceNotify = MathKt.toBool(in.readInt());
            mInitPending = MathKt.toBool(in.readInt());
        }

        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(getSuperState(), flags);
            out.writeInt(this.mForceNotify ? 1 : 0);
            out.writeInt(this.mInitPending ? 1 : 0);
        }
    }
}
