/*
 * Builds a RelativeLayout for the root of card items, giving it a card background drawable and a
 * default padding when it is created. Each constructor passes its arguments to the matching
 * superclass constructor before calling init, so any padding read from XML attributes is already
 * set when init checks it.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evvinex.caredroid.careapp.R;

/**
 * A layout meant to be the root view of any card item display
 */
public class CardRootRelativeLayout extends RelativeLayout {

    public CardRootRelativeLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CardRootRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CardRootRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    // ---------------------------------------------------
    // INTERNALS
    // ---------------------------------------------------

    private void init(Context context, AttributeSet attrs, int defStyle) {

        // Setting a default padding
        if (getPaddingTop() == 0 || getPaddingBottom() == 0 || getPaddingLeft() == 0 || getPaddingRight() == 0) {
            // If any single side has zero padding, all four sides are replaced with
            // card_root_padding. A layout declared with padding 8, 8, 8, 0 therefore loses its
            // three set values as well.
            int defaultPadding = context.getResources().getDimensionPixelSize(R.dimen.card_root_padding);
            setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        }

        // Setting default background
        setBackgroundResource(R.drawable.item_card);
    }
}
