/*
 * Builds a home tab whose content is a fixed set of cards, not loaded stream data. When the
 * fragment attaches, it registers four cards with the shared cards wrapper: two in the header and
 * two in the footer. Each card is built from the fragment's URI and marked to preload. After the
 * base class creates the view, swipe refresh is locked, the wrapper is attached to the base list
 * view, and the two footer cards are attached to views. Module actions are passed on to a
 * callback: the parent fragment when there is one, otherwise the fallback instance.
 */
package com.evvinex.caredroid.careapp.ui.modules.home.tabs;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScanComplete;
import com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScanPromote;
import com.evvinex.caredroid.careapp.ui.cards.ProfileCardPromote;
import com.evvinex.caredroid.careapp.ui.cards.SyntheticContactCard;
import com.evvinex.caredroid.careapp.ui.common.adapter.FakeAdapter;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.home.common.BaseHomeTabFragment;

public class HomeTabTipsFragment extends BaseHomeTabFragment implements ModuleCallback {
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static final String TAG = HomeTabTipsFragment.class.getCanonicalName();
    /**
     * Derived from the canonical class name plus a key string, and reported to the base class
     * through getLoaderId.
     */
    private static final int STREAM_LOADER_ID = Authorities.createLoaderId(TAG, "stream.loaderId");

    /**
     * Each id comes from a separate createItemId call, made once during class initialisation in
     * declaration order; the ids key the cards in the wrapper.
     */
    public static final long CARD_MEDICATION_SCAN_PROMOTE = Authorities.createItemId();
    public static final long CARD_PROFILE_PROMOTE = Authorities.createItemId();
    public static final long CARD_MEDICATION_SCAN_COMPLETE = Authorities.createItemId();
    public static final long CARD_SYNTHETIC_CONTACT = Authorities.createItemId();
    public static final long CARD_GOOGLE_PLUS = Authorities.createItemId();

    /**
     * A position only has meaning together with the header or footer section chosen in onAttach.
     * Scan-complete is header 0 and synthetic contact is header 1; scan-promote is footer 0 and
     * profile-promote is footer 1, so equal values in different sections do not clash.
     */
    public static final int CARD_MEDICATION_SCAN_COMPLETE_POSITION = 0;
    public static final int CARD_MEDICATION_SCAN_PROMOTE_POSITION = 0;
    public static final int CARD_SYNTHETIC_CONTACT_POSITION = 1;
    public static final int CARD_PROFILE_PROMOTE_POSITION = 1;
    public static final int CARD_GOOGLE_PLUS_POSITION = 2;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private ModuleCallback mCallback;


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public HomeTabTipsFragment() {
        // Starts with the fallback so mCallback is never null, even before onCreate runs.
        mCallback = ModuleCallback.Fallback.INSTANCE;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Setup
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static HomeTabTipsFragment newInstance(final Uri uri) {
        return setupInstance(new HomeTabTipsFragment(), uri);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void setCallback(ModuleCallback callback) {
        // Null is replaced by the fallback, so onModuleActionAsked can always call through without
        // a null check.
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null parent passes the cast and becomes the fallback; a parent that does not implement
        // ModuleCallback makes the cast throw ClassCastException.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Cards are added in onAttach, which runs before onCreateView, so the wrapper already
        // holds all four cards when attach(mListView) is called.
        getCardsWrapper().add(CardsWrapper.Builder.create(CARD_MEDICATION_SCAN_COMPLETE)
            .inHeader().atPosition(CARD_MEDICATION_SCAN_COMPLETE_POSITION)
                .withFrontCard(MedicationsCardScanComplete.newInstance(getUri())).preLoad());

        getCardsWrapper().add(CardsWrapper.Builder.create(CARD_SYNTHETIC_CONTACT)
            .inHeader().atPosition(CARD_SYNTHETIC_CONTACT_POSITION)
                .withFrontCard(SyntheticContactCard.newInstance(getUri())).preLoad());

        getCardsWrapper().add(CardsWrapper.Builder.create(CARD_MEDICATION_SCAN_PROMOTE)
            .inFooter().atPosition(CARD_MEDICATION_SCAN_PROMOTE_POSITION)
                .withFrontCard(MedicationsCardScanPromote.newInstance(getUri())).preLoad());

        getCardsWrapper().add(CardsWrapper.Builder.create(CARD_PROFILE_PROMOTE)
            .inFooter().atPosition(CARD_PROFILE_PROMOTE_POSITION)
                .withFrontCard(ProfileCardPromote.newInstance(getUri())).preLoad());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View content = super.onCreateView(inflater, container, savedInstanceState);

        // The tab has no loader of its own (getLoader returns null), so pull-to-refresh is locked
        // on the base class layout.
        mSwipeRefreshLayout.setSwipeRefreshLocked(true);
        // mListView is a base class field; it is used only after super.onCreateView has returned
        // the inflated content.
        getCardsWrapper().attach(mListView);

        return content;
    }

    @Override
    public void onModuleActionAsked(final Uri uri) {
        // Passes the URI on unchanged to the parent or fallback callback.
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the two footer cards are attached to views here, after super.onViewCreated; the
        // header cards are not named.
        getCardsWrapper().attachToView(CARD_MEDICATION_SCAN_PROMOTE);
        getCardsWrapper().attachToView(CARD_PROFILE_PROMOTE);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // BaseHomeTabFragment
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected AdapterExt getAdapter() {
        // Returns a new adapter on each call, so the base class receives a fresh instance every
        // time it asks.
        return new FakeAdapter();
    }

    @Override
    protected int getLoaderId() {
        return STREAM_LOADER_ID;
    }

    @Override
    protected Loader getLoader(int i, Bundle bundle) {
        // No loader is supplied for STREAM_LOADER_ID.
        return null;
    }


}
