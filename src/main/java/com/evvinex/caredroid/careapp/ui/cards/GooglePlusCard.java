/*
 * Shows a card holding a +1 button that points at the app's store link. After the superclass
 * builds the view, the bound root gets a layout transition. On every resume the button receives
 * the link and a fresh PlusButtonListener. That listener holds the activity weakly and starts the
 * +1 intent for a result with REQUEST_CODE_PLUS_BUTTON only while the activity is alive. It
 * records an analytics event on every click, whether or not the intent was started.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.google.android.gms.plus.PlusOneButton;

import java.lang.ref.WeakReference;

public class GooglePlusCard extends CardFragment {

    public static final String TAG = GooglePlusCard.class.getCanonicalName();

    /**
     * Request code built from TAG and a fixed key, so results coming back from the +1 flow can be
     * told apart from other activity requests.
     */
    public static final int REQUEST_CODE_PLUS_BUTTON = Authorities.createRequestId(TAG, "google.plus.request");

    @BindView(R.id.google_plus_card_one_root)
    public ViewGroup mPlusRoot;
    @BindView(R.id.google_plus_card_one_plus_one_bton)
    public PlusOneButton mPlusOneButton;

    /**
     * Creation goes through CardFragment.setupInstance, which receives this card's parameter Uri.
     */
    public static GooglePlusCard newInstance(final Uri parameters) {
        return CardFragment.setupInstance(new GooglePlusCard(), parameters);
    }

    /** {@inheritDoc} */
    @Override
    public int getCardLayout() {
        return R.layout.google_plus_card;
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // mPlusRoot is used only after the superclass call, so moving this line above it would
        // read the field before the card's view exists.
        ViewUtils.setLayoutTransition(mPlusRoot);
        return view;
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        // URL and listener are set again on each resume, so the button always holds a listener
        // tied to the current activity.
        mPlusOneButton.setUrl(PlatformUtils.getGooglePlayLink(getActivity()));
        mPlusOneButton.setOnPlusOneClickListener(new PlusButtonListener(getActivity()));
    }

    /**
     * Declared as a static nested class, so it keeps no implicit reference to the card fragment.
     */
    public static final class PlusButtonListener implements PlusOneButton.OnPlusOneClickListener {

        /**
         * The weak reference lets the activity be collected even while the button still holds this
         * listener.
         */
        public WeakReference<Activity> mActivityRef;

        public PlusButtonListener(Activity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        /** {@inheritDoc} */
        @Override
        public void onPlusOneClick(Intent plusOneIntent) {
            Activity activity = mActivityRef.get();
            // Skips starting the intent when the activity was collected or is finishing; the click
            // is still tracked below in either case.
            if (activity != null && !activity.isFinishing()) {
                activity.startActivityForResult(plusOneIntent, REQUEST_CODE_PLUS_BUTTON);
            }

            Analytics.getInstance().trackFeature("Google +1", "Clicked");
        }
    }
}
