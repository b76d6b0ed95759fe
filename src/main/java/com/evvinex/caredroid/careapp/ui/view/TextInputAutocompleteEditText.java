/*
 * An autocomplete text field whose suggestion list can come from a string-array resource named in
 * the layout XML. The list is wrapped in a BoldArrayAdapter that uses the platform's single-line
 * list item layout. The one- and two-argument constructors pass on to the three-argument one,
 * which runs init after super so the attributes are read once per instance. Callers can replace
 * the suggestions at any time through setAdapterItems.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BoldArrayAdapter;

import java.util.List;

/**
 * TextInputLayoutAutoCompleteTextView of the Text Input View group
 */
public class TextInputAutocompleteEditText extends AppCompatAutoCompleteTextView {

    // Definitions
    // ---------------------------------------------------------------------------------------------

    public static final int INVALID_RES_ID = -1;
    // ---------------------------------------------------------------------------------------------

    public List<String> mItems;

    // Constructors
    // ---------------------------------------------------------------------------------------------

    public TextInputAutocompleteEditText(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        CareDroidTheme.createInstanceForEditMode(this);
        // Only the first attribute of this styleable is read, and it is read as a resource id; -1
        // is the sentinel for an attribute that is not set.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CZTextInputLayoutEditText);
        if (a != null) {
            int itemsId = a.getResourceId(0, INVALID_RES_ID);
            if (itemsId != INVALID_RES_ID) {
                setAdapterItems(getResources().getStringArray(itemsId));
            }
            // Recycling returns the TypedArray to the shared pool, so it must not be used after
            // this line.
            a.recycle();
        }
    }

    public void setAdapterItems(String[] items){
        // Each call builds a new adapter over the given array, so any earlier suggestions are
        // fully replaced rather than merged.
        BoldArrayAdapter<String> ad = new BoldArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items);
        setAdapter(ad);
    }

    public TextInputAutocompleteEditText(Context context, AttributeSet attrs) {
        // Passing the platform autocomplete style attribute keeps the standard autocomplete look
        // when the XML names no style.
        this(context, attrs, R.attr.autoCompleteTextViewStyle);
    }

    public TextInputAutocompleteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

}
