/*
 * A LinearLayout that always stacks its children in a column. Each constructor calls the matching
 * super constructor and then init, which sets the orientation and ignores its other parameters.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TileGroupVerticalView extends LinearLayout {

    // Constructors
    // ---------------------------------------------------------------------------------------------

    public TileGroupVerticalView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public TileGroupVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public TileGroupVerticalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public TileGroupVerticalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    // Private and Protected Methods
    // ---------------------------------------------------------------------------------------------

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The orientation is set after super has read the layout attributes, so any orientation
        // given in the XML is overridden.
        setOrientation(VERTICAL);
    }

}
