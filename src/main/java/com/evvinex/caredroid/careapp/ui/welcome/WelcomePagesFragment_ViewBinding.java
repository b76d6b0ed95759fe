package com.evvinex.caredroid.careapp.ui.welcome;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.medications.R;

/**
 * Binds the sign-in anchor and banner views of the welcome pages and sends sign-in taps to
 * onSignInButtonClicked.
 */
public final class WelcomePagesFragment_ViewBinding implements Unbinder {

    private WelcomePagesFragment target;

    public WelcomePagesFragment_ViewBinding(final WelcomePagesFragment target, View source) {
        this.target = target;

        target.mSignAnchor = Utils.findRequiredViewAsType(source, R.id.welcome_page_sign_anchor, "field 'mSignAnchor'", FrameLayout.class);
        target.mSignRootView = Utils.findRequiredView(source, R.id.welcome_pages_sign_banner_root, "field 'mSignRootView'");
        target.mSignInButton = Utils.findRequiredViewAsType(source, R.id.welcome_pages_sign_banner_signin, "field 'mSignInButton' and method 'onSignInButtonClicked'", TextView.class);
        target.mSignInButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSignInButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        WelcomePagesFragment target = this.target;
        target.mSignInButton.setOnClickListener(null);
        target.mSignAnchor = null;
        target.mSignRootView = null;
        target.mSignInButton = null;
    }
}
