/*
 * Frame layout that styles itself as a card, with the card background drawable and equal padding
 * on all four sides from the card_root_padding dimension, whichever constructor creates it.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evvinex.caredroid.careapp.R;

public class CardRootFrameLayout extends FrameLayout {

    public CardRootFrameLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CardRootFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CardRootFrameLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @SuppressWarnings("unused")
    private void init(final Context context, final AttributeSet attrs, final int defStyle) {
        // The dimension is converted to whole pixels and used for all four sides.
        final int padding = context.getResources().getDimensionPixelSize(R.dimen.card_root_padding);
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.drawable.item_card);
    }
}
