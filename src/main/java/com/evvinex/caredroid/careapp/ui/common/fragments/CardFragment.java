/*
 * Base for card fragments that load data from the module Uri stored in their arguments and attach
 * themselves to a hosting cards wrapper by tag. onCreate builds a ModuleUri.UriLoader for the
 * "people" and "userId" segments, onActivityCreated starts it and onDestroyView destroys it, so
 * onCreate must run before both. Segment results come back through getSegmentPostProcessor and
 * onSegmentLoaded, which dispatch to overridable hooks. A separate ViewLifecycleOwner, created in
 * onViewCreated, mirrors start, resume, pause, stop and destroy for the card's view and scopes the
 * optional current-person observation.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments;

import androidx.lifecycle.PersistentViewModelProviderKt;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.PersonPostProcessor;
import com.evvinex.caredroid.careapp.ui.common.viewmodel.PersonRendering;
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewLifecycleOwner;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

/**
 * A common base class for Cards used throughout.
 */
public abstract class CardFragment extends Fragment
        implements ModuleUri.UriLoader.Callback, CardsWrapper.CardFragmentInterface, com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper.CardFragmentInterface, PersonRendering, ModuleUri.UriProvider {

    /**
     * Bundle key under which mCardTag is written in onSaveInstanceState and read back in onCreate.
     */
    public static final String KEY_CARD_TAG = "CardFragment.CardTag";

    /**
     * Set through setCardsWrapper; attach and detach use it in preference to mBaseCardsWrapper
     * whenever it is non-null.
     */
    public CardsWrapper mCardsWrapper;
    /**
     * Set instead of mCardsWrapper when the card is hosted by the list-style wrapper of
     * ui.common.adapter.base; attach and detach then go through it.
     */
    public com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper mBaseCardsWrapper;
    /**
     * Identifies this card to its wrapper in every attach and detach call; kept across recreation
     * through KEY_CARD_TAG.
     */
    public String mCardTag;
    /**
     * Binding made in onCreateView; stays null when getCardLayout returns 0, and is released in
     * onDestroyView.
     */
    public Unbinder mUnbinder;
    /**
     * Created in onCreate, started in onActivityCreated and destroyed in onDestroyView.
     */
    public ModuleUri.UriLoader mUriLoader;
    /**
     * Non-null only from onViewCreated until onDestroyView, so the lifecycle forwarding in
     * onStart, onResume, onPause and onStop is skipped while there is no view.
     */
    public ViewLifecycleOwner mViewLifecycleOwner;

    /**
     * Never null: setCallback substitutes the fallback for null, and onCreate replaces it when the
     * parent fragment implements ModuleCallback.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    public Observer<Person> mPersonObserver = this::onCurrentPersonLoaded;

    /**
     * Replaces any existing arguments with a new Bundle holding only the uri, under the key getUri
     * reads, and returns the same fragment so calls can be chained.
     */
    public static <T extends CardFragment> T setupInstance(final T cardFragment, final Uri uri) {
        final Bundle arguments = new Bundle();
        arguments.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        cardFragment.setArguments(arguments);
        cardFragment.setRetainInstance(true);
        return cardFragment;
    }

    /**
     * mCardsWrapper takes priority; the base wrapper is used only when mCardsWrapper is null, and
     * an IllegalStateException is thrown when neither is set.
     */
    public void attachSelf() {
        if (mCardsWrapper == null && mBaseCardsWrapper != null) {
            mBaseCardsWrapper.attachToView(mCardTag);
            return;
        }
        if (mCardsWrapper == null) {
            throw new IllegalStateException(String.format("Unable to attachSelf, cardwrapper = %s.\nDid you call attachSelf before the cardswrapper was attached?\nTag: %s", mCardsWrapper, mCardTag));
        }
        mCardsWrapper.attachToView(mCardTag);
    }

    /**
     * Same priority as attachSelf(), but when neither wrapper is set the call does nothing instead
     * of throwing.
     */
    public void attachSelf(boolean animate) {
        if (mCardsWrapper != null) {
            mCardsWrapper.attachToView(mCardTag, animate);
        } else if (mBaseCardsWrapper != null) {
            mBaseCardsWrapper.attachToView(mCardTag, animate);
        }
    }

    /**
     * Mirrors attachSelf(): prefers mCardsWrapper, falls back to the base wrapper, throws when
     * neither is set.
     */
    public void detachSelf() {
        if (mCardsWrapper == null && mBaseCardsWrapper != null) {
            mBaseCardsWrapper.detachFromView(mCardTag);
            return;
        }
        if (mCardsWrapper == null) {
            throw new IllegalStateException("Unable to detach self. Cardwrapper is null. Tag: " + mCardTag);
        }
        mCardsWrapper.detachFromView(mCardTag);
    }

    public void detachSelf(boolean animate) {
        if (mCardsWrapper != null) {
            mCardsWrapper.detachFromView(mCardTag, animate);
        } else if (mBaseCardsWrapper != null) {
            mBaseCardsWrapper.detachFromView(mCardTag, animate);
        }
    }

    /**
     * True only when the fragment has an activity, has a view and is added; callers use it before
     * touching views.
     */
    public boolean ensureView() {
        return getActivity() != null && getView() != null && isAdded();
    }

    public String getCardTag() {
        return mCardTag;
    }

    public CardsWrapper getCardsWrapper() {
        return mCardsWrapper;
    }

    @LayoutRes
    protected abstract int getCardLayout();

    /**
     * Falls back to BaseFragment.class whenever mCardsWrapper is null, even if mBaseCardsWrapper
     * is set.
     */
    public Class<? extends BaseFragment> getParentClazz() {
        return mCardsWrapper != null ? mCardsWrapper.getParentClazz() : BaseFragment.class;
    }

    /**
     * The two names checked here must match the segments passed to the UriLoader in onCreate; any
     * other name gets no post processor.
     */
    @Override
    public LoaderResult.PostLoaderProcessor getSegmentPostProcessor(final String segmentName) {
        if ("people".equals(segmentName)) {
            return getSegmentPeoplePostProcessor();
        } else if ("userId".equals(segmentName)) {
            return getSegmentUserPostProcessor();
        }
        return null;
    }

    public LoaderResult.PostLoaderProcessor getSegmentUserPostProcessor() {
        return null;
    }

    /**
     * The people segment is post-processed by default, while the user segment gets none unless
     * getSegmentUserPostProcessor is overridden.
     */
    protected LoaderResult.PostLoaderProcessor getSegmentPeoplePostProcessor() {
        return PersonPostProcessor.create();
    }

    /**
     * @return the uri argument of the fragment, or {@link Uri#EMPTY} when there are no arguments.
     */
    @Override
    public Uri getUri() {
        final Bundle arguments = getArguments();
        return arguments != null ? arguments.<Uri>getParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG) : Uri.EMPTY;
    }

    @Override
    public LifecycleOwner getViewLifecycleOwner() {
        return mViewLifecycleOwner;
    }

    public boolean isAttached() {
        return getView() != null && isAdded();
    }

    /**
     * Only mCardsWrapper is consulted, so a card hosted by the base wrapper always reports false.
     */
    public boolean isAttachedToView() {
        return mCardsWrapper != null && mCardsWrapper.isAttachedToView(mCardTag);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUriLoader.start();
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach until onDetach, so the fragment's subscriber methods receive bus
        // events only while attached.
        EventProvider.BUS.register(this);
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getParentFragment() instanceof ModuleCallback) {
            setCallback((ModuleCallback) getParentFragment());
        }

        // Restores the tag after recreation; on first creation the tag stays as set through
        // setCardTag.
        if (savedInstanceState != null) {
            mCardTag = savedInstanceState.getString(KEY_CARD_TAG);
        }

        // Subclasses decide through loadModuleUriComponents whether the loader also loads the
        // person argument; the segment names given here are the ones dispatched in
        // onSegmentLoaded.
        final boolean loadPersonArgument = loadModuleUriComponents();
        mUriLoader = new ModuleUri.UriLoader(this, getUri(), this, loadPersonArgument, "people", "userId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With layout 0, as EmptyStateCardFragment returns, no view is inflated and nothing is
        // bound.
        View rootView = null;
        final int layout = getCardLayout();
        if (layout != 0) {
            rootView = CareDroidTheme.from(getActivity()).inflate(layout, container, false);
            mUnbinder = ButterKnife.bind(CardFragment.this, rootView);
        }
        return rootView;
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mUnbinder != null) {
            mUnbinder.unbind();
        }

        // Dispatching ON_DESTROY ends observations registered on this owner, such as the
        // current-person observer, before the owner is dropped.
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
            mViewLifecycleOwner = null;
        }

        mUriLoader.destroy();
    }

    @CallSuper
    @Override
    public void onDetach() {
        super.onDetach();
        EventProvider.BUS.unregister(this);
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        }
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CARD_TAG, mCardTag);
    }

    /**
     * Both segments deliver their model cast to Person; names other than these two are ignored.
     */
    @Override
    public void onSegmentLoaded(final String segmentName, final BaseModel model) {
        if ("people".equals(segmentName)) {
            onSegmentPeopleLoaded((Person) model);
        } else if ("userId".equals(segmentName)) {
            onSegmentUserLoaded((Person) model);
        }
    }

    public void onSegmentPeopleLoaded(final Person person) {
    }

    public void onSegmentUserLoaded(final Person person) {
    }

    @Override
    public void onSegmentsLoaded() {
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
    }

    @CallSuper
    @Override
    public void onStop() {
        super.onStop();
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh owner is made for each view, moved straight to CREATED; later host callbacks
        // advance it to started and resumed.
        mViewLifecycleOwner = new ViewLifecycleOwner();
        mViewLifecycleOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_CREATE);

        // Observation is tied to the view owner, so it stops when onDestroyView sends ON_DESTROY.
        if (observeCurrentPerson()) {
            PersistentViewModelProviderKt.currentPersonLiveData().observe(mViewLifecycleOwner, mPersonObserver);
        }
    }

    @Override
    public void onCurrentPersonLoaded(final Person person) {
        // default impl NOOP
    }

    @CallSuper
    @Override
    public void onVisibilityChanged(final boolean visible) {
    }

    private void setCallback(@Nullable final ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void setCardsWrapper(final CardsWrapper cardsWrapper) {
        mCardsWrapper = cardsWrapper;
    }

    @Override
    public void setCardsWrapper(final com.evvinex.caredroid.careapp.ui.common.adapter.base.CardsWrapper cardsWrapper) {
        mBaseCardsWrapper = cardsWrapper;
    }

    @Override
    public void setCardTag(final String tag) {
        mCardTag = tag;
    }

    @Override
    public void setupSwapAnimation(@NonNull final FragmentTransaction transaction) {
        CardFragment.fadeAnimation(transaction);
    }

    /**
     * Does nothing unless the uri is a module uri and services are given; a people uri syncs for
     * the person id taken from the uri, any other module uri syncs by content type.
     */
    public void sync(@Nullable final Integer... service) {
        if (ModuleUri.isModuleUri(getUri()) && service != null) {
            if (ModuleUri.isPeopleUri(getUri())) {
                UiUtils.sync(getContext(), ModuleUri.getPersonId(getUri()), service);
            } else {
                UiUtils.syncWithContentType(getContext(), service);
            }
        }
    }

    protected boolean loadModuleUriComponents() {
        return false;
    }

    public boolean observeCurrentPerson() {
        return false;
    }

    /**
     * Fade-in and fade-out are used for both the enter/exit and the pop-enter/pop-exit animations,
     * so going back looks the same as going forward.
     */
    public static void fadeAnimation(@NonNull final FragmentTransaction transaction) {
        transaction.setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out
        );
    }
}
