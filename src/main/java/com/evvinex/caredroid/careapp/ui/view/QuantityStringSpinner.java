/*
 * A spinner that shows one of two parallel string lists, singular or plural, depending on a
 * quantity set by the caller. setStringArrays builds both adapters, and setCurrentQuantity picks
 * one through isSingular and swaps it in while keeping the selected index. The quantity survives
 * save and restore in a Bundle that wraps the parent's state.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.evvinex.caredroid.Authorities;

public class QuantityStringSpinner extends HighlightSelectedSpinner
{
    public static final String TAG = QuantityStringSpinner.class.getCanonicalName();

    public static final String KEY_SAVE_QUANTITY = Authorities.createKeyConst(TAG, "currentQuantity");
    public static final String KEY_SAVE_STATE = Authorities.createKeyConst(TAG, "state");

    public float mCurrentQuantity;
    public ArrayAdapter<String> mSingularAdapter;
    public ArrayAdapter<String> mPluralAdapter;

    public QuantityStringSpinner(Context context)
    {
        super(context);

        mCurrentQuantity = 0;
    }

    public QuantityStringSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public QuantityStringSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Swaps only when the target is non-null and differs from the current adapter, so repeated
     * calls in the same quantity class do nothing; the index carries over because both arrays have
     * equal length.
     */
    private void updateAdapter(ArrayAdapter adapter)
    {
        SpinnerAdapter current = getAdapter();
        if (adapter != null && current != adapter)
        {
            int position = getSelectedItemPosition();
            setAdapter(adapter);
            setSelection(position);
        }
    }

    public String getSingularValueForCurrent()
    {
        if (mSingularAdapter != null)
        {
            // Reads the singular list at the selected index, so the singular word is returned even
            // while the plural adapter is showing.
            return mSingularAdapter.getItem(getSelectedItemPosition());
        }

        return getSelectedItem();
    }

    public boolean isSingular()
    {
        // Adding 0.49 before rounding makes roughly 0.01 up to 1.01 count as one. For example, 0.5
        // gives 0.99, which rounds to 1 (singular); 0 gives 0.49, which rounds to 0 (plural); 1.2
        // gives 1.69, which rounds to 2 (plural).
        return Math.round(mCurrentQuantity + 0.49f) == 1;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if (state instanceof Bundle)
        {
            Bundle bundle = (Bundle) state;
            // The parent receives its own state, unwrapped from the Bundle written by
            // onSaveInstanceState. Only the quantity field is restored here; the adapter is chosen
            // again by setCurrentQuantity.
            state = bundle.getParcelable(KEY_SAVE_STATE);
            mCurrentQuantity = bundle.getFloat(KEY_SAVE_QUANTITY, 0);
        }
        super.onRestoreInstanceState(state);
    }


    @Override
    public Parcelable onSaveInstanceState()
    {
        Parcelable state = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putFloat(KEY_SAVE_QUANTITY, mCurrentQuantity);
        bundle.putParcelable(KEY_SAVE_STATE, state);
        return bundle;
    }

    public void setCurrentQuantity(float quantity)
    {
        mCurrentQuantity = quantity;
        if (isSingular())
        {
            updateAdapter(mSingularAdapter);
        }
        else
        {
            updateAdapter(mPluralAdapter);
        }
    }

    public void setStringArrays(String[] singularStrings, String[] pluralStrings)
    {
        // Equal lengths keep every position valid when updateAdapter swaps one list for the other.
        if (singularStrings != null && pluralStrings != null && singularStrings.length == pluralStrings.length)
        {
            mSingularAdapter = createArrayAdapter(singularStrings);
            mPluralAdapter = createArrayAdapter(pluralStrings);
        }
        else
        {
            throw new IllegalArgumentException("String arrays must be non-null and equal length");
        }
    }

}
