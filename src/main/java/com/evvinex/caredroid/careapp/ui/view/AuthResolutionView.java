/*
 * Inflates a themed layout into this vertical LinearLayout, whichever constructor is used. The
 * shorter constructors chain to the three-argument one, and that one and the four-argument one
 * each call init once.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.view.LayoutInflater;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;

public class AuthResolutionView extends LinearLayout {

    public AuthResolutionView(Context context) {
        this(context, null);
    }

    public AuthResolutionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AuthResolutionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AuthResolutionView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater theme = CareDroidTheme.from(context);
        // Uses the inflater from the app's theme helper. Passing attachToRoot as true adds the
        // layout's views as children of this view.
        theme.inflate(R.layout.view_auth_resolution, this, true);

        setOrientation(VERTICAL);
    }

}
