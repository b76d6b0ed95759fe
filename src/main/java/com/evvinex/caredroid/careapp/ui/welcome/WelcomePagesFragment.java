/*
 * Shows the welcome screen by inflating its layout through CareDroidTheme, binding its views with
 * ButterKnife and embedding a child sign fragment under an anchor view. It implements the child's
 * Callback methods by passing each one straight to its own Callback. That Callback adds a request
 * to open the sign panel in a given mode, which the sign-in banner button sends. A no-op Fallback
 * stands in whenever no callback, or null, has been set. The child is reused by tag when the view
 * is recreated and removed when the view is destroyed.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.base.SessionCredentials;

///////////////////////////////////////////////////////////////////////////////////////////////////
// PUBLIC CLASS
///////////////////////////////////////////////////////////////////////////////////////////////////

public class WelcomePagesFragment extends Fragment implements WelcomePageSignFragment.Callback {
    /**
     * Set in onCreateView and released in onDestroyView, before the views go away.
     */
    private Unbinder mUnbinder;
    public static final String TAG = WelcomePagesFragment.class.getCanonicalName();

    @BindView(R.id.welcome_page_sign_anchor)
    FrameLayout mSignAnchor;

    @BindView(R.id.welcome_pages_sign_banner_root)
    View mSignRootView;

    @BindView(R.id.welcome_pages_sign_banner_signin)
    TextView mSignInButton;

    /**
     * Never null: it starts as the no-op Fallback, and setCallback swaps null back to it, so the
     * forwarding calls need no null checks.
     */
    private Callback mCallback = Callback.Fallback.INSTANCE;

    /**
     * Points at the child sign fragment from onCreateView until onDestroyView removes it.
     */
    private WelcomePageSignFragment mWelcomePageSignFragment;

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // FACTORIES
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static WelcomePagesFragment newInstance() {
        return new WelcomePagesFragment();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // CALLBACK
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public void setCallback(Callback callback) {
        mCallback = null == callback ? Callback.Fallback.INSTANCE : callback;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // OVERRIDES (FRAGMENT)
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LayoutInflater layoutInflater = CareDroidTheme.from(getActivity());
        final View rootView = layoutInflater.inflate(R.layout.fragment_welcome_pages, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        final FragmentManager fm = getChildFragmentManager();

        // The child fragment manager restores its children after recreation, so an existing child
        // is found by tag and reused. A new child is created only when none is found, which keeps
        // a second copy out of the anchor.
        mWelcomePageSignFragment = (WelcomePageSignFragment) fm.findFragmentByTag(WelcomePageSignFragment.TAG);
        if (null == mWelcomePageSignFragment) {
            mWelcomePageSignFragment = WelcomePageSignFragment.newInstance();
            fm.beginTransaction()
                    .replace(R.id.welcome_page_sign_anchor, mWelcomePageSignFragment, WelcomePageSignFragment.TAG)
                    .commit();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases the views bound in onCreateView before the view hierarchy is torn down.
        mUnbinder.unbind();

        final FragmentManager fm = getChildFragmentManager();
        // commitAllowingStateLoss is used because the view can be destroyed after the state is
        // saved, when a plain commit would throw.
        fm.beginTransaction()
                .remove(mWelcomePageSignFragment)
                .commitAllowingStateLoss();

        super.onDestroyView();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // INJECTIONS CALLBACKS
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @OnClick(R.id.welcome_pages_sign_banner_signin)
    public void onSignInButtonClicked() {
        // The banner's sign-in button always asks the host to open the panel in SIGN_IN mode.
        mCallback.onWelcomePageSignOpenPanelAsked(WelcomePageSignFragment.Mode.SIGN_IN);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // WELCOMEPAGESIGNFRAGMENT.CALLBACK IMPLEMENTATIONS
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onWelcomePageSignClosePanelAsked() {
        // Each child event goes straight to the host's callback, or is dropped by the Fallback.
        mCallback.onWelcomePageSignClosePanelAsked();
    }

    @Override
    public void onWelcomePageSignAsked(SessionCredentials sessionCredentials) {
        mCallback.onWelcomePageSignAsked(sessionCredentials);
    }

    @Override
    public void onWelcomePageDebugReferralSimulatorAsked() {
        mCallback.onWelcomePageDebugReferralSimulatorAsked();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC INNER CLASS
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static interface Callback extends WelcomePageSignFragment.Callback{

        /**
         * A method to open the {@link com.evvinex.caredroid.careapp.ui.welcome.WelcomePageSignFragment} panel with the wanted {@link Mode}
         *
         * @param mode The sign {@link Mode} to display in priority
         */
        void onWelcomePageSignOpenPanelAsked(WelcomePageSignFragment.Mode mode);

        /**
         * A no-op implementation shared through one INSTANCE; its final empty methods let the
         * fragment forward events when no host has registered.
         */
        final class Fallback implements Callback {
            static final Callback INSTANCE = new Fallback();

            @Override
            public final void onWelcomePageSignOpenPanelAsked(WelcomePageSignFragment.Mode mode) {}

            @Override
            public final void onWelcomePageSignClosePanelAsked() {}

            @Override
            public final void onWelcomePageSignAsked(SessionCredentials sessionCredentials) {}

            @Override
            public final void onWelcomePageDebugReferralSimulatorAsked() {}
        }
    }
}
