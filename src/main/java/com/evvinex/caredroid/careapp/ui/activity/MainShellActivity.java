/*
 * Hosts the main shell screen: a bottom navigation bar whose item clicks become module view URIs,
 * which are sent through navigateToUri to the base shell. Module action requests are rewritten so
 * that opening a sub-module also selects and opens its parent bar item. Back presses go first to
 * the base class, then fall back to the home item and collapse the bottom sheet. The selected bar
 * item id is saved in instance state and reapplied once the current person loads. With no person,
 * the bar is hidden and the sign-up module is opened. Notification deep links mark the
 * notification read through a single running task.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import androidx.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;

import butterknife.BindColor;
import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.evvinex.EvviNexModuleResult;
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityBadgeViewModel;
import com.evvinex.caredroid.careapp.ui.modules.notifications.MarkNotificationReadTask;
import com.evvinex.caredroid.careapp.ui.view.CZBottomNavigationView;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.List;

public class MainShellActivity extends BaseShellActivity implements CZBottomNavigationView.Callback, MarkNotificationReadTask.Listener {
    // ================================================================================================
    // CONSTS
    // ================================================================================================

    public static final String TAG = MainShellActivity.class.getSimpleName();

    /**
     * Bundle key under which onSaveInstanceState stores mCurrentNavigationItemId and onCreate
     * reads it back.
     */
    public static final String KEY_CURRENT_NAVIGATION_ITEM_ID = Authorities.createKeyConst(TAG, "currentNavigationItemId");
    /**
     * Home item, used by onCreate when no state was saved or the key is missing.
     */
    public static final int NAVIGATION_DEFAULT_ITEM_ID = R.id.bottom_nav_item_home;

    // ================================================================================================
    // VIEW
    // ================================================================================================

    @BindView(R.id.content_navigation_bar)
    public CZBottomNavigationView mNavigationView;

    @BindColor(R.color.cz_text_inactive)
    public int mInactiveColor;

    // ================================================================================================
    // MEMBERS
    // ================================================================================================

    public int mCurrentNavigationItemId = NAVIGATION_DEFAULT_ITEM_ID;

    /**
     * Last URI passed to onModuleResultAsked, whatever its action; hasPendingOrResultUri reads it.
     */
    public Uri mResultUri;

    /**
     * Handler processing navigation actions
     */
    public Handler mNavActionsHandler = new Handler(Looper.getMainLooper());

    /**
     * Non-null while a mark-read task is running and reset by onNotificationsMarkedAsRead; a
     * notificationId that arrives during that time starts no second task.
     */
    public MarkNotificationReadTask mMarkNotificationReadTask;

    // ================================================================================================
    // STATIC
    // ================================================================================================

    public static Intent createOpenMainIntent(Context context) {
        final Intent intent = new Intent(context, MainShellActivity.class);
        // Stamps each open intent with its creation time under the base class timestamp key.
        intent.putExtra(KEY_INTENT_TIMESTAMP, System.currentTimeMillis());
        return intent;
    }

    // ================================================================================================
    // METHODS
    // ================================================================================================

    @LayoutRes
    @Override
    public int getLayoutId() {
        return R.layout.activity_main_shell;
    }

    private void showBottomBar(boolean show) {
        ViewUtils.toggleVisibility(show, mNavigationView);
    }

    /**
     * Uri.EMPTY is compared by reference, so only that exact constant counts as empty, while a
     * separately built empty Uri counts as set.
     */
    public boolean hasPendingOrResultUri() {
        return (mPendingUri != null && mPendingUri != Uri.EMPTY) || (mResultUri != null && mResultUri != Uri.EMPTY);
    }

    @CallSuper
    @Override
    public void navigateToUri(Uri uri) {
        // Reads two query parameters; "notifications" is false when it is absent.
        String notificationId = uri.getQueryParameter("notificationId");
        boolean showNotificationCenter = uri.getBooleanQueryParameter("notifications", false);

        // Three cases: with a notificationId, the mark-read task starts and the original uri is
        // forwarded below unless onboarding is running; with notifications=true, the uri is
        // replaced by an open_bottom_sheet action on "notifications" and forwarded once; with
        // neither, the uri is forwarded below. If both are present, the task starts but nothing is
        // forwarded.
        if (notificationId != null) {
            if (mMarkNotificationReadTask == null) {
                mMarkNotificationReadTask = new MarkNotificationReadTask(this, this);
                mMarkNotificationReadTask.execute(notificationId);
            }
        } else if (showNotificationCenter) {
            //No need to keep this uri intact
            uri = ModuleUri.performActionView("open_bottom_sheet")
                    .forEveryone()
                    .on("notifications")
                    .build();
            super.navigateToUri(uri);
        }

        // During onboarding, ordinary URIs are not forwarded, while the notification center is
        // always forwarded above; testing showNotificationCenter here stops it from being
        // forwarded a second time.
        if (!showNotificationCenter && !mOnboardingLaunched) {
            super.navigateToUri(uri);
        }
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Retrieve current navigation item, default configuration is the best starting point when not saved
        mCurrentNavigationItemId = (savedInstanceState != null)
                ? savedInstanceState.getInt(KEY_CURRENT_NAVIGATION_ITEM_ID, NAVIGATION_DEFAULT_ITEM_ID)
                : NAVIGATION_DEFAULT_ITEM_ID;

        //Configure navigation view
        mNavigationView.setSelectedColor(CareDroidTheme.getInstance().getPrimaryColor());
        // Selected items take the theme's primary color and unselected ones the bound inactive
        // color, so these calls need the view binding already done by super.onCreate.
        mNavigationView.setUnSelectedColor(mInactiveColor);
        mNavigationView.addItem(
                R.id.bottom_nav_item_home, "home",
                R.drawable.ic_navbar_home, R.drawable.ic_navbar_home_active,
                R.string.module_title_home);
        mNavigationView.addItem(
                R.id.bottom_nav_item_medications, "medications",
                R.drawable.ic_navbar_medications, R.drawable.ic_navbar_medications_active,
                R.string.module_title_medications);
        // This item's id is the community one but its tag is "adherence", so selection by module
        // name matches "adherence" here, while "community" is listed under the more item.
        mNavigationView.addItem(
                R.id.bottom_nav_item_community, "adherence",
                R.drawable.ic_nav_bar_schedule, R.drawable.ic_nav_bar_schedule_active,
                R.string.module_title_schedule);
        mNavigationView.addItem(
                R.id.bottom_nav_item_trackers, "tracking",
                R.drawable.ic_navbar_trackers, R.drawable.ic_navbar_trackers_active,
                R.string.module_title_tracking);

        // The trailing names are passed as sub-modules of the more item; onModuleActionAsked asks
        // resolveSubModuleParentName for the parent of a module name.
        mNavigationView.addItem(
                R.id.bottom_nav_item_more, "more",
                R.drawable.ic_navbar_more, R.drawable.ic_navbar_more_active,
                R.string.module_title_more,
                // Sub Modules
                "drugstore",
                "achievements",
                "insurance",
                "journal",
                "contacts",
                "calendar",
                "notes",
                "to-dos",
                "community",
                "files");

        // The badge on the more item is registered against CommunityBadgeViewModel and synced once
        // when the activity is created.
        CommunityBadgeViewModel communityBadgeViewModel = ViewModelProviders.of(this, null).get(CommunityBadgeViewModel.class);
        mNavigationView.getItemById(R.id.bottom_nav_item_more).getBadgeView().register(this, communityBadgeViewModel);
        communityBadgeViewModel.sync(MainShellActivity.this);

        // The callback is set only after every item has been added.
        mNavigationView.setCallback(this);
    }

    @CallSuper
    @Override
    public void onCurrentSelectedPersonLoaded(Person person) {
        super.onCurrentSelectedPersonLoaded(person);
        // While onboarding is running, the bar is left as it is; otherwise it is shown with the
        // saved or default item selected.
        if (!mOnboardingLaunched) {
            showBottomBar(true);
            mNavigationView.setSelectedItemId(mCurrentNavigationItemId);
        }
    }

    @CallSuper
    @Override
    public boolean onInterceptBackPress() {
        // Order matters: the base handler gets the press first; if it does not consume it, a
        // non-home item switches to home and an expanded bottom sheet is collapsed, and both can
        // happen on one press.
        boolean isBackPressActionConsumed = super.onInterceptBackPress();

        if (!isBackPressActionConsumed) {
            int navItemId = mNavigationView.getCurrentItemId();
            if (navItemId != R.id.bottom_nav_item_home) {
                // Display home module
                mNavigationView.setSelectedItemId(R.id.bottom_nav_item_home);
                isBackPressActionConsumed = true;
            }

            if (isBottomSheetExpanded()) {
                // Collapse module
                collapseBottomSheet();
                isBackPressActionConsumed = true;
            }
        }

        return isBackPressActionConsumed;
    }

    @CallSuper
    @Override
    public void onModuleActionAsked(Uri uri) {
        // A copy of the uri; if none of the rules below apply, it is forwarded unchanged.
        Uri actionUriResolved = uri.buildUpon().build();

        // Check if request is from a navigation bar
        if (!ModuleUri.isFromNavigationBar(uri)) {
            // Check for top level module
            List<String> actions = ModuleUri.getActions(uri);
            if (actions != null && actions.size() > 0 && ModuleUri.isActionView(uri)) {
                // Check if action is parent module
                ModuleConfig moduleConfig = ModulesProvider.getInstance().get(uri);
                String previousModuleName = mNavigationView.getCurrentModuleName();
                // Selects the bar item that matches the requested module's name; found is false
                // when the module is not on the bar, and the uri then passes unchanged.
                boolean found = mNavigationView.setSelectedItem(moduleConfig.getName(), false);

                if (found) {
                    //Update item id
                    mCurrentNavigationItemId = mNavigationView.getCurrentItemId();

                    //Resolve parent module
                    String parentName = mNavigationView.resolveSubModuleParentName(moduleConfig.getName());
                    // Example: a request for "journal" while "home" is shown finds the parent
                    // "more", which differs from "home", so a view action on "more" for the
                    // current person is sent, carrying the original uri as its module source. If
                    // "more" was already shown, the original uri passes. For a top-level module
                    // such as "medications", only viewType is stripped.
                    if (parentName == null) {
                        //Top level module, remove view type
                        actionUriResolved = ModuleUri.removeUriParam(uri, "viewType");
                    } else if (!TextUtils.equals(previousModuleName, parentName)) {
                        // Add parent module action before submodule
                        actionUriResolved = ModuleUri.performActionView()
                                .withModuleSourceUri(uri)
                                .forPerson(mCurrentPersonId)
                                .on(parentName)
                                .build();
                    }
                }
            }
        }

        super.onModuleActionAsked(actionUriResolved);
    }

    @Override
    public void onModuleEndAsked(float itemX, float itemY) {
        super.onModuleEndAsked(itemX, itemY);

        // Forward the position to the navigation bar
        float x = itemX;
        float y = itemY;
        mNavigationView.setSelectedItem(x, y);
    }

    @CallSuper
    @Override
    public void onModuleResultAsked(Uri uri) {
        super.onModuleResultAsked(uri);

        //Save result
        mResultUri = uri;

        List<String> actions = ModuleUri.getActions(uri);
        String resultFilter = EvviNexModuleResult.getAction();
        // Only URIs that carry the EvviNex result action are handled; other results are only
        // stored in mResultUri.
        if (actions != null && !actions.isEmpty() && actions.contains(resultFilter)) {
            // Reads the parcelable EvviNexModuleResult stored in the uri under the result action
            // name; a missing one ends handling.
            EvviNexModuleResult moduleResult = ModuleUri.getParcelableArguments(uri, resultFilter);

            if (moduleResult != null) {
                // A person selection ends onboarding, switches mCurrentPersonId, reloads the
                // person, and then passes any nested result uri back through this method, which
                // overwrites mResultUri with the nested uri.
                if (moduleResult.isActionPersonSelected()) {
                    //No need to keep this flag as we finish onboarding
                    mOnboardingLaunched = false;

                    //Change current person id and reload data
                    mCurrentPersonId = moduleResult.getSelectedPersonId();
                    restartPersonLoader();

                    //Process inner uri if any
                    Uri resultUri = ModuleUri.getModuleResultUri(uri);
                    if (resultUri != null) {
                        onModuleResultAsked(resultUri);
                    }
                } else if (moduleResult.isActionPersonAdd()) {
                    // Adding a person opens the invite flow for a result under BELOVED_REQUEST_ID.
                    startActivityForResult(InviteBelovedActivity.createOpenInviteBelovedIntent(this), InviteBelovedActivity.BELOVED_REQUEST_ID);
                }
            }
        }
    }

    @Override
    public void onNavigationItemClickAsked(int itemId, final String tag) {
        // Stored at once, so state saved before the posted work runs already holds the clicked
        // item.
        mCurrentNavigationItemId = itemId;
        // Posted to the main looper, so navigation runs after this callback returns: first the
        // tapped item's module, then any pending deep link.
        mNavActionsHandler.post(() -> {
            navigateToUri(ModuleUri.performActionView()
                    .withSource("Bottom nav")
                    .fromNavigationBar()
                    .forPerson(mCurrentPersonId)
                    .on(tag)
                    .build());

            // The pending uri is consumed in every case: a module uri is used as it is, a valid CI
            // uri is wrapped into a CI action from the bar for the current person, and any other
            // uri is dropped.
            Uri finalUri = null;
            if (mPendingUri != null) {
                if (ModuleUri.isModuleUri(mPendingUri)) {
                    finalUri = mPendingUri;
                } else if (ModuleCiUri.isValid(mPendingUri)) {
                    finalUri = ModuleUri.performActionCiUri(mPendingUri.toString())
                            .fromNavigationBar()
                            .forPerson(mCurrentPersonId)
                            .build();
                }

                mPendingUri = null;
            }

            if (finalUri != null) {
                navigateToUri(finalUri);
            }
        });
    }

    @CallSuper
    @Override
    public void onNoPersonFound() {
        super.onNoPersonFound();
        // With no person the bar is hidden and the "evvinex" sign-up flow is opened for everyone.
        showBottomBar(false);
        // Opened for everyone, because no person id exists yet.
        Uri signUpUri = ModuleUri.performActionView()
                .forEveryone()
                .on("evvinex")
                .build();

        navigateToUri(signUpUri);
    }

    @Override
    public void onNotificationsMarkedAsRead() {
        // Reset so that the next notificationId starts a new mark-read task.
        mMarkNotificationReadTask = null;
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before super so the item id is in the bundle alongside the base class state.
        outState.putInt(KEY_CURRENT_NAVIGATION_ITEM_ID, mCurrentNavigationItemId);
        super.onSaveInstanceState(outState);
    }
}
