package com.evvinex.caredroid.careapp.ui.common.fragments;

import androidx.lifecycle.PersistentViewModelProviderKt;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.databinding.DataBindingComponent;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalvibex.library.Jalvibex;
import com.jalvibex.library.events.JalvibexLogLevel;
import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaBackPressDelegator;
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaBackPressInterceptor;
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaBackPressInterceptorsCache;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.ApplicationController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;
import com.evvinex.caredroid.careapp.ui.common.permissions.PermissionRationaleDialogFragment;
import com.evvinex.caredroid.careapp.ui.common.permissions.PermissionUtil;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.PersonPostProcessor;
import com.evvinex.caredroid.careapp.ui.common.viewmodel.PersonRendering;
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ScrollableContainerWrapper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * A specialized CARE-Droid version of a {@link Fragment}.<br/>
 * <p>
 * The fragment includes advanced functionalities:<br/>
 * <ul>
 * <li>It enables easy layout inflation with {@link #getLayoutId()}</li>
 * <li>Provides the {@link com.evvinex.caredroid.careapp.content.Content} facade directly as a member</li>
 * </ul>
 *                <p/>
 *                A valid {@link BaseFragment} requires an {@link Uri} used to identify the data it contains.<br>
 * For this purpose, all {@link BaseFragment} subclasses should be setup before attaching it to an element using {@link #setupInstance(BaseFragment, Uri)}
 * or one of its variants.<br/>
 */
public abstract class BaseFragment extends Fragment
        implements ScrollableContainerWrapper, ModuleUri.UriLoader.Callback, ModuleUri.UriProvider, PersonRendering,
        BottomSheetActionFragment.OnActionClickListener, AmaliaBackPressDelegator {

    public static final String TAG = BaseFragment.class.getSimpleName();

    public static final String KEY_FRAGMENT_URI_ARG = Authorities.createKeyConst(TAG, "fragmentUri");
    public static final String TAG_BOTTOM_SHEET_ACTIONS = Authorities.createKeyConst(TAG, "bottomSheetActions");

    /**
     * When true, the UriLoader is started in {@link #onViewCreated(View, Bundle)} instead of {@link #onActivityCreated(Bundle)}
     */
    public boolean mLoadAfterViewCreated;

    /**
     * Handle of the ProgressDialog being shown
     */
    public ProgressDialog mProgressDialog;

    /**
     * Parent container of this fragment (only defined if the fragment was attached using a fragment container)
     */
    public BaseFragmentContainer mContainer;

    /**
     * Parent container tag of this fragment (only defined if the fragment was attached using a fragment container)
     */
    public String mContainerTag;

    /**
     * Loads the components of this fragment's uri
     */
    public ModuleUri.UriLoader mUriLoader;

    /**
     * CardsWrapper object managing all the cards of this Fragment
     */
    public CardsWrapper mCardsWrapper;

    /**
     * ButterKnife unbinder for removing views bound to this fragment
     */
    public Unbinder mUnbinder;

    /**
     * Request code being waited from permission result
     */
    public int permissionsRequestCode;

    /**
     * Request code being waited from permission rationale result
     */
    public int permissionRationaleRequestCode;

    public AlertDialog mConfirmationDialog;

    /**
     * Content facade
     */
    public Content mContent;

    /**
     * The lifecycle registry used for various lifecycle checks
     */
    public LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);

    /**
     * How we indicate to the user what type of permission is needed
     */
    @PermissionRationaleDialogFragment.Type
    public int permissionRationale;

    /**
     * Indicated if the fragment is paused or not
     */
    public boolean mIsPaused = false;

    /**
     * The view lifecycle owner used for various lifecycle checks
     */
    public ViewLifecycleOwner mViewLifecycleOwner = new ViewLifecycleOwner();

    /**
     * Observer active when needed to call the {@link #onCurrentPersonLoaded(Person)} callback
     */
    public Observer<Person> mPersonObserver = this::onCurrentPersonLoaded;

    /**
     * Cache used to keep an eye on weakly referenced back press interceptors.
     */
    public AmaliaBackPressInterceptorsCache mBackPressInterceptorsCache = new AmaliaBackPressInterceptorsCache(mViewLifecycleOwner);

    /**
     * <code>LifecycleOwner</code> used to provide access to the <code>Lifecycle</code> of {@link #onViewCreated(View, Bundle)} and
     * {@link #onDestroyView()}
     */
    public static class ViewLifecycleOwner implements LifecycleOwner {

        public final LifecycleRegistry lifecycleRegistry;

        public ViewLifecycleOwner() {
            lifecycleRegistry = new LifecycleRegistry(this);
        }

        @Override
        public Lifecycle getLifecycle() {
            return lifecycleRegistry;
        }

    }

    /**
     * Set up the fragment with the given uri.
     *
     * @param fragment The fragment to be initialized
     * @param <T>      A class inheriting from #BaseFagment
     * @return The fragment with its arguments properly initialized.
     */
    public static <T extends BaseFragment> T setupInstance(T fragment, Uri uri) {
        return setupInstance(fragment, uri, false);
    }

    /**
     * Setup the fragment with the given uri, optionally retaining its instance.
     *
     * @param <T> {@link BaseFragment} or subclass
     * @return The fragment with its arguments properly initialized.
     */
    public static <T extends BaseFragment> T setupInstance(T fragment, Uri uri, boolean retainInstance) {
        // The uri is kept in the arguments so it survives recreation; getUri reads it back from
        // there.
        Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        if (retainInstance) {
            fragment.setRetainInstance(true);
        }

        return fragment;
    }

    /**
     * Provides the Content facade to inherited classes
     *
     * @return the Content facade
     */
    public Content content() {
        return mContent;
    }


    /**
     * Used to create padding view when you implements the scrollable container
     *
     * @return The view that will be add on to the scrollable container as header with default height dimenId quick_return_top_view_height
     */
    public View createTopPaddingView() {
        return createTopPaddingView((int) getResources().getDimension(R.dimen.quick_return_top_view_height));
    }

    /**
     * Used to create padding view when you implements the scrollable container
     *
     * @return The view that will be add on to the scrollable container as footer with default height dimenId quick_return_bottom_view_height
     */
    public View createBottomPaddingView() {
        return createBottomPaddingView((int) getResources().getDimension(R.dimen.quick_return_bottom_view_height));
    }

    /**
     * Used to create padding view when you implements the scrollable container
     *
     * @param height The height of the top view
     * @return The view that will be add on to the scrollable container as header
     */
    public View createTopPaddingView(int height) {
        return createPaddingView(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    /**
     * Used to create padding view when you implements the scrollable container
     *
     * @param height The height of the bottom view
     * @return The view that will be add on to the scrollable container as footer
     */
    public View createBottomPaddingView(int height) {
        return createPaddingView(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    /**
     * Create a basic padding view with the given parameters
     *
     * @param width  The width of the view, can be a constant as {@link android.view.ViewGroup.LayoutParams#MATCH_PARENT}
     * @param height The height of the view
     * @return The new padding view
     */
    public View createPaddingView(int width, int height) {
        View view = new View(getBaseActivity());
        view.setLayoutParams(new AbsListView.LayoutParams(width, height));
        return view;
    }

    /**
     * Provide the delegate method to pressing back button.
     *
     * @return true if this Fragment knows how to handle that case, false otherwise.
     */
    public boolean onBackButtonPressed() {
        return false;
    }

    /**
     * Delegates pressing the back button to all the registered {@link AmaliaBackPressInterceptor}s.
     * <p>
     *
     * @return true if any of the provided {@link AmaliaBackPressInterceptor}s knows how to handle that case, false otherwise.
     */
    public boolean delegateBackButtonPressed() {

        // The loop stops at the first interceptor that returns true, so later interceptors never
        // see that press.
        for (@NonNull final AmaliaBackPressInterceptor interceptor : getBackPressInterceptorsCache()) {
            if (interceptor.onBackButtonPressed()) {
                return true;
            }
        }

        return false;
    }

    @NonNull
    @Override
    public AmaliaBackPressInterceptorsCache getBackPressInterceptorsCache() {
        return mBackPressInterceptorsCache;
    }

    public boolean onPropagateBackButtonPressed() {

        // Registered interceptors get the back press first; the fragment's own handler runs only
        // if none of them consumed it.
        return delegateBackButtonPressed() || onBackButtonPressed();
    }

    /**
     * Called from {@link #onStop()} when the app has gone to the background.
     */
    public void onAppBackgrounded() {
    }

    /**
     * Child classes should implement this to provide their own Layout ID.
     *
     * @return a Layout ID that will be used for the current Fragment, or 0 if none should be inflated.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Provides the data binding component of this Fragment. null by default.
     *
     * @return A Binding dependency if this Fragment provides one, null otherwise.
     */
    public DataBindingComponent getBindingComponent() {

        return null;
    }

    /**
     * Provides the scrollable container to inherited classes
     *
     * @return the scrollable container
     */
    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return null;
    }

    /**
     * Provides the base activity to inherited classes
     *
     * @return a base activity
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Check if the activity is paused
     *
     * @return true if paused, else otherwise
     */
    public boolean isActivityPaused() {
        return BaseActivity.isActivityPaused(getBaseActivity());
    }

    /**
     * Check if the activity is save his state yet
     *
     * @return true if saved, else otherwise
     */
    public boolean isActivitySavedInstance() {
        return BaseActivity.isActivitySavedInstance(getBaseActivity());
    }

    /**
     * Check if the activity is in a paused state or not
     *
     * @return true if saved or paused, false otherwise
     */
    public boolean isActivityAllowStatusLoss() {
        // True when the activity is paused or has already saved its state, the cases in which a
        // state loss must be allowed.
        return isActivityPaused() || isActivitySavedInstance();
    }

    /**
     * Check if the activity is destroyed
     *
     * @return true if activity is destroyed, else false otherwise
     */
    public boolean isActivityDestroyed() {
        return BaseActivity.isActivityDestroyed(getBaseActivity());
    }

    /**
     * Indicate if this {@link BaseFragment} is paused or not.
     * <p>
     * A fragment is paused as soon as {@link #onPause()} is called, and
     * un-paused as soon as {@link #onResume()} is called.
     *
     * @return {@code true} if the fragment is paused, {@code false} otherwise.
     */
    public boolean isPaused() {
        return mIsPaused;
    }


    /**
     * Use ensureView to guarantee the validity of your code when your fragment might
     * be dead. This is typically the case in loaders.
     *
     * @return true when view is valid and non-null, false otherwise.
     */
    public boolean ensureView() {
        // All three are checked because a loader callback can arrive after the view is gone or the
        // fragment was detached.
        return getActivity() != null &&
                getView() != null &&
                isAdded();
    }

    /**
     * Used for detecting when the current person changes, in order to
     * potentially re-render this fragment.
     * <p>
     * This method should be overridden by any class implementing {@link PersonRendering}
     *
     * @return true if this fragment should observe the current person change, false otherwise.
     */
    public boolean observeCurrentPerson() {
        return false;
    }

    /**
     * Used to retrieve the UI Cards Manager, exposed in case you need to
     * specify some data when the view is destroyed for instance.
     *
     * @return The cards wrapper associated to this Fragment.
     */
    public CardsWrapper getCardsWrapper() {
        return mCardsWrapper;
    }

    /**
     * Sends a sync to the API for the segments.
     */
    public void sync() {
        sync(ModulesProvider.getInstance().get(getUri()));
    }

    public void sync(String moduleId) {
        // An empty or null module id skips the sync instead of looking up a config.
        if (!TextUtils.isEmpty(moduleId)) {
            sync(ModulesProvider.getInstance().get(moduleId));
        }
    }

    /**
     * Sends a sync to the API for the segments.
     */
    private void sync(ModuleConfig config) {
        // A uri that maps to no module config syncs nothing.
        if (config != null) {
            sync(config.getSyncContentTypes());
        }
    }

    /**
     * Sync the given contentType in the uri
     *
     * @param contentType The contentType to be synced.
     */
    public void sync(int contentType, SyncParameters.Argument argument) {
        // Only module uris are synced; a people uri syncs for that person, any other module uri
        // syncs at account level.
        if (ModuleUri.isModuleUri(getUri())) {
            if (ModuleUri.isPeopleUri(getUri())) {
                UiUtils.sync(getContext(), ModuleUri.getPersonId(getUri()), contentType, argument);
            } else {
                //No person, sync account type instead
                UiUtils.sync(getContext(), argument, contentType);
            }

        }
    }

    /**
     * Sync the given contentType in the uri
     *
     * @param contentTypes The contentTypes to be synced.
     */
    public void sync(Integer... contentTypes) {
        // A null content type array syncs nothing.
        if (ModuleUri.isModuleUri(getUri()) && contentTypes != null) {
            if (ModuleUri.isPeopleUri(getUri())) {
                UiUtils.sync(getContext(), ModuleUri.getPersonId(getUri()), contentTypes);
            } else {
                //No person, sync account type instead
                UiUtils.syncWithContentType(getContext(), contentTypes);
            }

        }
    }

    public CareDroidTheme.Theme getTheme() {
        ModuleConfig config = ModulesProvider.getInstance().get(getUri());
        // A uri with no registered module has no config to read a theme from, and uses the global
        // theme.
        CareDroidTheme.Theme theme = config != null ? config.getTheme() : null;
        // A module without its own theme falls back to the global theme.
        if (theme == null) {
            theme = CareDroidTheme.getInstance().getTheme();
        }
        return theme;
    }

    /**
     * Finish the current module by calling finish on the activity that holds the fragment
     */
    public void finishCurrentModule() {
        getBaseActivity().finish();
    }

    /**
     * Force the fragment to remove itself from its container.
     */
    public void removeSelfFromContainer() {
        // A fragment not attached through a container cannot remove itself and does nothing.
        if (mContainer != null) {
            mContainer.removeFragmentByContainerTag(mContainerTag);
        }
    }

    /**
     * Called at the beginning of {@link #onCreate(Bundle)} to restore fragment
     * state. This method is called before data is reloaded. Optional.
     *
     * @param savedInstanceState the saved state, as provided by the framework.
     */
    public void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onAttach(Context context) {
        // Registering on the bus before anything else means an event can arrive before mContent
        // and mCardsWrapper are set; onDetach unregisters, so both calls must stay paired.
        EventProvider.BUS.register(this);
        mContent = Content.get();
        mCardsWrapper = new CardsWrapper(context, getChildFragmentManager(), getClass());
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        EventProvider.BUS.unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        mLifecycleRegistry.setCurrentState(Lifecycle.State.INITIALIZED);

        // The loader is only created here and started later, either in onViewCreated or
        // onActivityCreated depending on mLoadAfterViewCreated, so getUri() must already be set
        // from the arguments at this point.
        mUriLoader = new ModuleUri.UriLoader(this, getUri(), this, loadModuleUriComponents(), "people", "userId");
    }

    /**
     * Define if the UriLoader should load the uri components for this fragment or not.
     * Set to true when you need the uri to be attached to a beloved
     *
     * @return if uri components should be loaded
     */
    public boolean loadModuleUriComponents() {

        return false;
    }

    /**
     * any implementing class should override this method to indicate whether
     * the uri module can be loaded in offline mode, should no internet connection be available at the time of creation.
     * By default, offline mode is allowed.
     *
     * @param uri The UriLoader's uri which may be tested for offline compatibility.
     * @return true if offline mode is to be supported for the uri module, false otherwise.
     */
    public boolean offlineModeSupported(Uri uri) {

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = null;
        int layoutId = getLayoutId();

        // A layout id of 0 inflates nothing and leaves mUnbinder null, which onDestroyView checks
        // for.
        if (layoutId != 0) {

            root = CareDroidTheme.from(getActivity())
                                 .inflate(layoutId, container, false);
            // Views are bound only when a layout was inflated; mUnbinder undoes this in
            // onDestroyView.
            mUnbinder = ButterKnife.bind(this, root);
        }

        return root;
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Jalvibex.log("View created: " + this.getClass()
                                          .getSimpleName(), JalvibexLogLevel.Debug);
        mLifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);

        // mLoadAfterViewCreated must be set before the view is created; it also picks which of the
        // two starts happens, so exactly one of them calls start().
        if (mLoadAfterViewCreated) {
            mUriLoader.start();
        }

        setDefaultAppToolbarOptions(provideAppToolbar());

        // The view lifecycle owner reaches CREATED before the observer is registered, so LiveData
        // can attach to a live owner and drop it again on the ON_DESTROY sent in onDestroyView.
        mViewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);

        // Only fragments that override observeCurrentPerson to return true get
        // onCurrentPersonLoaded calls.
        if (observeCurrentPerson()) {
            PersistentViewModelProviderKt.currentPersonLiveData()
                                    .observe(mViewLifecycleOwner, mPersonObserver);
        }
    }


    /**
     * Sets default params for the Amalia's {@link androidx.appcompat.widget.Toolbar}
     * found on this {@link BaseFragment}
     *
     * @param toolbar The {@link AppToolbar} used in this Screen, if any
     */
    public void setDefaultAppToolbarOptions(@Nullable final AppToolbar toolbar) {
        // Screens without a toolbar skip binding entirely.
        if (toolbar == null) {
            return;
        }
        toolbar.provideDependencies(getUri());
        // The toolbar presenter is bound to the view lifecycle, so it stops with the view in
        // onDestroyView.
        toolbar.onPresenterShouldBind(getViewLifecycleOwner());
    }


    @Override
    public LifecycleOwner getViewLifecycleOwner() {
        return mViewLifecycleOwner;
    }

    public Lifecycle getViewLifecycle() {
        return mLifecycleRegistry;
    }

    /**
     * This will be called when the fragment's view is destroyed.
     */
    @Override
    public void onDestroyView() {
        hideConfirmationDialog();

        hideProgressDialog();
        // mLifecycleRegistry follows the view, not the fragment: it is moved to DESTROYED here and
        // back through CREATED in the next onViewCreated.
        mLifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        // The loader is destroyed with the view while it was created in onCreate; a fragment whose
        // view is recreated starts the same loader again.
        mUriLoader.destroy();

        if (mUnbinder != null) {
            mUnbinder.unbind();
        }

        // ON_DESTROY removes the current person observer and anything else bound to
        // getViewLifecycleOwner(), before the cards and the superclass tear down the view.
        mViewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);

        mCardsWrapper.destroyView();
        super.onDestroyView();
    }

    public void hideConfirmationDialog() {

        if (mConfirmationDialog != null) {
            mConfirmationDialog.dismiss();
        }
    }

    public void hideProgressDialog() {

        // The field is cleared so a later showProgressDialog builds a new dialog;
        // showProgressDialog does nothing while one is still held.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mLoadAfterViewCreated) {
            mUriLoader.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mLifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        mViewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @CallSuper
    @Override
    public void onResume() {
        // The paused flag is cleared before the superclass resumes, so code running from
        // super.onResume already sees the fragment as resumed.
        mIsPaused = false;
        mLifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        mViewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        super.onResume();
    }

    @Override
    public void onPause() {
        // The paused flag is set before the superclass pauses, so work triggered there already
        // sees the fragment as paused.
        mIsPaused = true;
        mViewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Background work runs only when the whole app has gone to the background, not on every
        // stop of this fragment.
        if (ApplicationController.getInstance()
                                 .isBackgrounded()) {
            onAppBackgrounded();
        }

        mViewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        // The request is sent through the activity, so the result is delivered to the activity's
        // onActivityResult, not to this fragment's.
        if (getActivity() == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }

        getActivity().startActivityForResult(intent, requestCode);
    }

    public void restartUriLoader() {
        mUriLoader.restart();
    }

    public Uri getSourceUri() {
        return ModuleUri.getModuleSourceUri(getUri());
    }

    @Override
    public Uri getUri() {
        // A fragment not set up through setupInstance has no arguments and reports Uri.EMPTY
        // instead of null.
        return getArguments() != null ? (Uri) getArguments().getParcelable(KEY_FRAGMENT_URI_ARG) : Uri.EMPTY;
    }

    @Override
    public void onSegmentLoaded(String segment, BaseModel modelWithViewHolder) {
        // The segment names match the ones passed to the UriLoader in onCreate; any other segment
        // is ignored.
        if ("people".equals(segment)) {
            onSegmentPeopleLoaded((Person) modelWithViewHolder);
        } else if ("userId".equals(segment)) {
            onSegmentUserLoaded((Person) modelWithViewHolder);
        }
    }

    @Override
    public void onSegmentsLoaded() {
        // children implement if they need to make some stuff when the all segments of UriLoader have been loaded
    }

    @Nullable
    @Override
    public LoaderResult.PostLoaderProcessor getSegmentPostProcessor(String segment) {
        if ("people".equals(segment)) {
            return getSegmentPeoplePostProcessor();
        }
        if ("userId".equals(segment)) {
            return getSegmentUserPostProcessor();
        }
        // Segments other than "people" and "userId" get no post processor.
        return null;
    }

    public PersonPostProcessor getSegmentPeoplePostProcessor() {
        return PersonPostProcessor.create();
    }

    public PersonPostProcessor getSegmentUserPostProcessor() {
        return PersonPostProcessor.create();
    }

    /**
     * Callback to get the current person of the people segment
     *
     * @param uriLoader The loaded person
     */
    @Deprecated
    public void onSegmentPeopleLoaded(Person uriLoader) {
    }

    /**
     * Callback to get the current user card
     *
     * @param userLoader The loaded user
     */
    public void onSegmentUserLoaded(Person userLoader) {
    }

    /**
     * Called by the current person observer once the current person is loaded.
     *
     * @param person The current person
     */
    @Override
    public void onCurrentPersonLoaded(Person person) {

    }

    /**
     * Generate the {@link AppToolbar} which is going to be bound to this screen's events if present.
     *
     * @return The {@link AppToolbar} for this screen.
     */
    public AppToolbar provideAppToolbar() {

        return null;
    }

    public void showConfirmationDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> onConfirmationDialogOK());
        builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> onConfirmationDialogCancelled());
        // Only the last dialog shown is kept; an earlier one still on screen is no longer
        // reachable by hideConfirmationDialog.
        mConfirmationDialog = builder.show();
    }

    public void onConfirmationDialogOK() {
    }

    public void onConfirmationDialogCancelled() {
    }

    public void showProgressDialog(boolean canCancel, String message) {
        // A second call while a dialog is held keeps the first dialog and drops the new message
        // and cancel flag.
        if (mProgressDialog == null) {

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setCancelable(canCancel);
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        }
    }

    public void showProgressDialog(boolean canCancel, @StringRes int messageId) {
        showProgressDialog(canCancel, getString(messageId));
    }

    public void startActionMode(ActionMode.Callback callback) {
        getBaseActivity().startSupportActionMode(callback);
    }

    public <VIEW extends ViewGroup> void setContainer(BaseFragmentContainer<VIEW> container) {
        mContainer = container;
    }

    public void setContainerTag(String containerTag) {
        mContainerTag = containerTag;
    }

    public boolean onToolbarBackPressed() {
        return onPropagateBackButtonPressed();
    }

    public boolean onActionBarBackPressed() {
        return onToolbarBackPressed();
    }

    public com.evvinex.caredroid.support.v7.widget.Toolbar getMainToolbar() {
        return null;
    }

    public void onModuleChanged(Uri uri) {
    }

    public ActionMode.Callback onModuleActionModeRequest(Uri uri) {
        return null;
    }

    public void onModuleActionModeStarted(ActionMode actionMode) {
    }

    public void onModuleActionModeFinished(ActionMode actionMode) {
    }

    public void onTransitionStart() {
    }

    public void onTransitionEnd() {
    }

    /**
     * Request several permissions to be asked by using the system Dialog
     *
     * @param permissions The permissions that should be asked
     */
    public void requestPermissions(String... permissions) {
        // Each call gets a fresh request code, so a result from an earlier request no longer
        // matches.
        permissionsRequestCode = Authorities.createItemId();
        requestPermissions(permissions, permissionsRequestCode);
    }

    public void requestPermissions(int permissionsRequestCode, String... permissions) {
        this.permissionsRequestCode = permissionsRequestCode;
        requestPermissions(permissions, permissionsRequestCode);
    }

    /**
     * Request several permissions to be asked by using the system Dialog and optionally show a
     * pre-permission explanation to the user prior to requesting it.
     *
     * @param permissionRationale        {@link PermissionRationaleDialogFragment.Type}
     *                                   Type of pre-permission explanation to be shown to user.
     * @param permissions                The permissions that should be asked
     */
    public void requestPermissionsWithRationale(@PermissionRationaleDialogFragment.Type int permissionRationale,
                                                String... permissions) {
        requestPermissionsWithRationale(Authorities.createItemId(), permissionRationale, permissions);
    }

    /**
     * Request several permissions to be asked by using the system Dialog and optionally show a
     * pre-permission explanation to the user prior to requesting it. The request result code will
     * be replaced by provided one
     *
     * @param permissionRequestCode      {@code int} the request code to be used.
     * @param permissionRationale        {@link PermissionRationaleDialogFragment.Type}
     *                                   Type of pre-permission explanation to be shown to user.
     * @param permissions                The permissions that should be asked
     */
    public void requestPermissionsWithRationale(int permissionRequestCode,
                                                @PermissionRationaleDialogFragment.Type int permissionRationale,
                                                String... permissions) {
        // The rationale code equals the request code, so the result handler can tell a request
        // that may show a rationale from a plain one.
        permissionRationaleRequestCode = permissionRequestCode;
        this.permissionRationale = permissionRationale;

        requestPermissions(permissionRequestCode, permissions);
    }


    public void onPermissionDenied(int requestCode, String[] permissions) {
    }

    public void onPermissionPermanentlyDenied(int requestCode, String[] permissions) {
    }

    public void onPermissionAccepted(int requestCode, String[] permissions) {
    }

    /**
     * Callback received when a permissions request has been completed.
     * We check if the results are everything granted or not and we send callback to onPermissionAccepted or onPermissionDenied
     * If create a Rationale, we manage the case and create the Dialog Rationale in onRequestPermissionsResult
     * That allow to user to grant with other menu in Settings
     *
     * @see #onPermissionDenied(int requestCode, String[] permissions)
     * @see #onPermissionAccepted(int requestCode, String[] permissions)
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the most recent request code is acted on; a result for an earlier or foreign
        // request code is ignored here.
        if (requestCode == permissionsRequestCode) {
            // An empty result array (the request was interrupted) counts as not granted, so it
            // falls through to the denied branches.
            boolean allGranted = grantResults.length > 0;
            for (int grant : grantResults) {
                allGranted &= grant == PackageManager.PERMISSION_GRANTED;
            }
            if (allGranted) {
                onPermissionAccepted(requestCode, permissions);
            } else if (PermissionUtil.allPermissionsPermanentlyDenied(getBaseActivity(), permissions)) {
                onPermissionPermanentlyDenied(requestCode, permissions);
            } else if (permissionRationaleRequestCode == requestCode) {
                permissionRationaleRequestCode = -1;
                PermissionRationaleDialogFragment dialogFragment = PermissionRationaleDialogFragment
                                                                                           .newInstance(
                                                                                                           permissionRationale,
                                                                                                           getUri());
                dialogFragment.setCallback(new PermissionRationaleDialogFragment.Listener() {
                    @Override
                    public void onPermissionRationaleAccepted(Uri uri) {
                        // Accepting the rationale re-arms both request codes with the same value,
                        // so the next denial on this request code can show the rationale again.
                        requestPermissionsWithRationale(requestCode, permissionRationale, permissions);
                    }

                    @Override
                    public void onPermissionRationaleDenied(Uri uri) {
                        onPermissionDenied(requestCode, permissions);
                    }
                });
                dialogFragment.show(getChildFragmentManager());
            } else {
                onPermissionDenied(requestCode, permissions);
            }
        }
    }

    /**
     * Show the Bottom Sheet Dialog with the actions given
     *
     * @param actions      The array list of the action you want to show
     */
    public void showBottomSheetActions(ArrayList<BottomSheetActionFragment.BottomSheetAction> actions) {
        // An empty action list shows no sheet.
        if (!actions.isEmpty()) {
            BottomSheetActionFragment actionFragment = BottomSheetActionFragment.newInstance(actions);
            actionFragment.show(getChildFragmentManager(), TAG_BOTTOM_SHEET_ACTIONS);
        }
    }

    @Override
    public void onActionClicked(BottomSheetActionFragment.BottomSheetAction action) {

    }

    @Subscribe
    public void onSyncBelovedsChanged(BelovedsSyncEvent event) {
        // The loader is restarted only on a finished, successful beloveds sync, and only while a
        // view exists, since the loader is destroyed with the view.
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult)) {
            if (getView() != null) {
                mUriLoader.restart();
            }
        }
    }
}
