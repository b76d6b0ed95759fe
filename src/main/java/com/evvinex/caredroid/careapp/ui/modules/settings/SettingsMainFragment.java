/*
 * Shows the main settings screen as a preference list: app preferences, legal links, build
 * information and one row per beloved loaded from the database. onCreate inflates the preferences
 * from XML, wires click listeners, removes the debug category, registers with SettingsController
 * and starts a loader. Each load result rebuilds the account rows, or closes the module when no
 * beloveds are returned. Clicks become module URIs passed to mCallback, which comes from the
 * parent fragment or is set by a host through setCallback. The loader restarts when a sync
 * finishes successfully or when SettingsController reports certain notification changes.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.DebugPrefs;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.FirebaseRemoteConfigController;
import com.evvinex.caredroid.careapp.controller.LinksController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.adapter.BelovedsAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.PreferenceFragmentCompat;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.BelovedsPostProcessor;
import com.evvinex.caredroid.careapp.ui.common.preferences.PersonPreference;
import com.evvinex.caredroid.careapp.ui.common.preferences.SeparatorPreference;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Acts as its own click, change, settings-callback and loader-callback listener. The beloved rows
 * and the legal links use the separate listeners defined further down.
 */
public class SettingsMainFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener,
                                                                              Preference.OnPreferenceChangeListener,
                                                                              SettingsController.Callback,
                                                                              LoaderManager.LoaderCallbacks<LoaderResult> {

    public static final String TAG = SettingsMainFragment.class.getCanonicalName();


    /* ************************************************************************************************************ */
    /* ********************************************   CONSTANTS  ************************************************** */
    /* ************************************************************************************************************ */

    public static final int BELOVEDS_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "belovedLoader");

    /* ************************************************************************************************************ */
    /* ********************************************   ATTRIBUTES  ************************************************* */
    /* ************************************************************************************************************ */

    public PreparedQuery<Person> mBelovedsQuery;

    /**
     * Category whose children all receive mContextualPreference as their click listener in
     * onCreate.
     */
    public PreferenceCategory mChapterLegal;

    public PreferenceCategory mChapterAppPrefs;

    public PreferenceScreen mChapterAppPrefPermissions;

    public PreferenceScreen mChapterAppPrefConnectivity;

    /**
     * Looked up by key and compared by identity in mContextualPreference to select the pharmacy
     * links.
     */
    public PreferenceScreen mPharmTosPref, mPharmNonDiscPref;

    public PreferenceScreen mTermsOfService;

    public PreferenceScreen mPrivacyPolicy;

    public PreferenceScreen mSecurityPolicy;

    public PreferenceScreen mNotices;

    public Preference mWhoWeAre;

    public Preference mGooglePlay;

    public Preference mBuild;

    /**
     * Clicking it opens the notification sounds screen as a modal module view.
     */
    public Preference mCustomNotificationsSounds;

    /**
     * One listener instance shared by every beloved row.
     */
    public BelovedNotificationPreferenceListener mBelovedNotificationPreferenceListener;

    /**
     * Counts clicks on the build row; handleEaster resets it to 0 once the message has been shown.
     */
    public int mEasterCount = 0;

    /**
     * The primary color marks a beloved indicator whose reminders are on; mColorReport marks one
     * whose reminders are off.
     */
    public int mColorPrimary;

    public int mColorReport;

    /**
     * Looked up and then removed from the screen in onCreate, so none of its children are
     * displayed.
     */
    public PreferenceCategory mDebugSettings;

    public PreferenceScreen mDebugServer;

    public PreferenceScreen mDebugCiuris;

    /**
     * The three debug checkboxes are compared by identity in onPreferenceChange to map each box to
     * its DebugPrefs key.
     */
    public CheckBoxPreference mDebugFontsTab;

    public CheckBoxPreference mDebugOrderTab;

    public CheckBoxPreference mDebugIconsTab;

    public PreferenceScreen mDebugOptionsJson;

    public PreferenceScreen mMixpanelTweaks;

    /*
     * Scrollable elements
     */

    public final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

    /*
     * Callback
     */

    public com.evvinex.caredroid.careapp.ui.modules.ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /* ************************************************************************************************************ */
    /* ********************************************   PUBLIC METHODS  ********************************************* */
    /* ************************************************************************************************************ */

    public static SettingsMainFragment newInstance(Uri uri) {
        return setupInstance(new SettingsMainFragment(), uri);
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        // Exposes the list view once onViewCreated has set it.
        return mListViewScrollableContainer;
    }

    /* ************************************************************************************************************ */
    /* ********************************************   LIFECYCLE  ************************************************** */
    /* ************************************************************************************************************ */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent must implement ModuleCallback, or the cast throws. A null parent keeps the
        // fallback, and a host can replace the callback later through setCallback.
        setCallback((com.evvinex.caredroid.careapp.ui.modules.ModuleCallback) getParentFragment());

        // Load the preferences
        addPreferencesFromResource(R.xml.settings);

        // Get the preference screens
        mChapterLegal = (PreferenceCategory) findPreference("chapter_legal");
        mChapterAppPrefs = (PreferenceCategory) findPreference("chapter_app_preferences");

        mWhoWeAre = findPreference("who_we_are");
        mChapterAppPrefPermissions = (PreferenceScreen) findPreference("chapter_app_preferences_permissions");

        // If Marshmallow, permissions are revokable and should be accessed through the device's settings
        // Otherwise, we should not show this option
        if (!PlatformUtils.hasMarshmallow()) {
            mChapterAppPrefs.removePreference(mChapterAppPrefPermissions);
        } else {
            mChapterAppPrefPermissions.setOnPreferenceClickListener(this);
        }

        mCustomNotificationsSounds = findPreference("custom_notifications_sounds");
        mCustomNotificationsSounds.setOnPreferenceClickListener(this);
        mChapterAppPrefConnectivity = (PreferenceScreen) findPreference("chapter_app_preferences_connectivity");
        // Enabled only if a session is active at the time onCreate runs.
        mChapterAppPrefConnectivity.setEnabled(SessionController.getInstance().isSessionActive());

        mWhoWeAre.setOnPreferenceClickListener(mContextualPreference);
        // Every child of the legal category shares the contextual listener, which picks a URL by
        // identity. A child it does not recognise opens nothing but is still reported as handled.
        for (int i = 0; i < mChapterLegal.getPreferenceCount(); ++i) {
            mChapterLegal.getPreference(i).setOnPreferenceClickListener(mContextualPreference);
        }

        mPharmTosPref = (PreferenceScreen) findPreference("settings_about_pharm_tos_key");
        mPharmNonDiscPref = (PreferenceScreen) findPreference("settings_about_pharm_non_disc_key");

        mTermsOfService = (PreferenceScreen) findPreference("settings_about_terms_of_service");
        mPrivacyPolicy = (PreferenceScreen) findPreference("settings_about_privacy_policy");
        mSecurityPolicy = (PreferenceScreen) findPreference("settings_about_security_policy");
        mNotices = (PreferenceScreen) findPreference("settings_notices");
        mBuild = findPreference("build_version");

        mBuild.setOnPreferenceClickListener(this);
        // Builds the store URI from a string resource formatted with this app's package name. The
        // preference launches it as an ACTION_VIEW intent when clicked.
        final Uri gPlayUri = Uri.parse(getString(R.string.link_market_base_app_uri,
                                                 getBaseActivity().getPackageName()));
        mGooglePlay = findPreference("google_play");
        mGooglePlay.setIntent(new Intent(Intent.ACTION_VIEW, gPlayUri));

        mBelovedNotificationPreferenceListener = new BelovedNotificationPreferenceListener();

        mDebugSettings = (PreferenceCategory) findPreference("debug");
        getPreferenceScreen().removePreference(mDebugSettings);

        final FragmentActivity activity = getActivity();
        // Retrieve and set the version name on the build preference item
        try {
            // If PlatformUtils throws NameNotFoundException, CareAppException.manageException
            // handles it and the summary stays unset.
            final String versionName = PlatformUtils.getVersionName(activity);
            mBuild.setSummary(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            CareAppException.manageException(activity, TAG, "Error retrieving version name", e, null);
        }

        // Theming and various...
        final CareDroidTheme theme = CareDroidTheme.getInstance();
        mColorPrimary = theme.getPrimaryColor();
        mColorReport = theme.getColorReport();

        // Registers for notification change callbacks. onDestroy removes the registration, so the
        // controller keeps no reference after destruction.
        SettingsController.getInstance().mSettingsCallbacks.add(this);

        mBelovedsQuery = BelovedsAdapter.prepareBelovedQuery();
        // initLoader reuses a surviving loader with this id, or otherwise calls onCreateLoader.
        // onLoadFinished then builds the beloved rows.
        getLoaderManager().initLoader(BELOVEDS_LIST_LOADER_ID, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.preference_toolbar);
        toolbar.inflateMenu(R.menu.toolbar_settings);
        toolbar.setTitle(R.string.settings_main_title);
        toolbar.setNavigationIcon(R.drawable.icon_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon asks the host to close the module for everyone, with no result
                // attached.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forEveryone().build());
            }
        });
        final Menu menu = toolbar.getMenu();
        // The sign-out item uses an action view, so the click listener is set on that view rather
        // than through menu item clicks.
        final View view = menu.findItem(R.id.settings_menu_signout).getActionView();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The sign_out result is tagged with the person id from this fragment's URI and
                // attached to the close action, so the close and the result travel in one URI.
                final Uri result = ModuleUri.performResult("sign_out")
                        .forPerson(ModuleUri.getPersonId(getUri())).build();

                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                        .withModuleResultUri(result).forEveryone().build());
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list view exists only after the view is created, so the scrollable container is
        // wired here rather than in onCreate.
        mListViewScrollableContainer.setScrollableView(getListView());
    }

    @Override
    public void onDestroy() {
        // Unregisters from SettingsController and destroys the loader before super.onDestroy runs.
        SettingsController.getInstance().mSettingsCallbacks.remove(this);
        getLoaderManager().destroyLoader(BELOVEDS_LIST_LOADER_ID);
        super.onDestroy();
    }

    @Override
    public void onSettingsNotificationChanged(final int notificationUndoCode,
            final boolean isActive) {
        // Only codes 2 and 44 reload the beloveds list, which refreshes the reminder colors. Other
        // codes and isActive are ignored.
        switch (notificationUndoCode) {
            case 2:
            case 44:
                restartLoader();
                break;
        }
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Returns true for the build and permissions rows. Any other row returns false, including
        // custom sounds after its action has been sent.
        boolean isHandled = false;
        if (mBuild == preference) {
            handleEaster();
            isHandled = true;
        } else if(mCustomNotificationsSounds == preference) {
            // Asks the host to open the settings_notifications_sounds module as a modal for the
            // person in this fragment's URI.
            mCallback.onModuleActionAsked(
                ModuleUri.performActionView().modal().forPerson(getUri()).on("settings_notifications_sounds").build());
        } else if (mChapterAppPrefPermissions == preference){
            handlePermissions();
            isHandled = true;
        }
        return isHandled;
    }

    private void handlePermissions() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: scheme URI with this app's package name points
        // ACTION_APPLICATION_DETAILS_SETTINGS at this app's own page in system settings.
        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivity(intent);
    }

    private void handleEaster() {
        // Worked example: mEasterCount starts at 0 and clicks 1 to 30 raise it to 30. The 31st
        // click takes the else branch, shows the message and resets the count to 0, so the message
        // appears once every 31 clicks.
        if (mEasterCount < 30) {
            mEasterCount++;
        } else {
            final String message = "Special dedication to my lovely daughter Mia.\nYou are the sunshine of my " +
                    "life.\nDaddy.";

            int duration = Toast.LENGTH_LONG;
            final Toast toast = Toast.makeText(getActivity(), message, duration);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);

            for (int i = 0; i < 4; ++i) {
                toast.show();
            }
            mEasterCount = 0;

            // Report easter egg
            CareDroidBugReport.report("Someone found my special dedication", new CareDroidException(""));
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Each debug checkbox writes true under its DebugPrefs key when checked and removes the
        // key when unchecked, so an absent key means off. newValue is cast to Boolean, which
        // matches what a CheckBoxPreference change delivers.
        if (preference == mDebugFontsTab) {
            if ((Boolean) newValue) {
                DebugPrefs.get().getEditor().putBoolean("SHOW_FONTS_TAB", true).apply();
            } else {
                DebugPrefs.get().getEditor().remove("SHOW_FONTS_TAB").apply();
            }
        }
        if (preference == mDebugOrderTab) {
            if ((Boolean) newValue) {
                DebugPrefs.get().getEditor().putBoolean("SHOW_ORDER_DEBUG_TAB", true).apply();
            } else {
                DebugPrefs.get().getEditor().remove("SHOW_ORDER_DEBUG_TAB").apply();
            }
        }
        if (preference == mDebugIconsTab) {
            if ((Boolean) newValue) {
                DebugPrefs.get().getEditor().putBoolean("SHOW_ICONS_DEBUG_TAB", true).apply();
            } else {
                DebugPrefs.get().getEditor().remove("SHOW_ICONS_DEBUG_TAB").apply();
            }
        }
        // Always returns true, so every change is allowed to apply.
        return true;
    }


    /* ************************************************************************************************************ */
    /* ********************************************   PRIVATE METHODS  ******************************************** */
    /* ************************************************************************************************************ */

    private void addPerBelovedsPreferenceSettings(List<Person> beloveds) {
        // Rebuilds the account category from scratch on every load result.
        final PreferenceCategory chapterAccountSettings = (PreferenceCategory) findPreference("chapter_account_settings");

        // Clearing the rows from the previous load keeps repeated loads from duplicating beloveds.
        chapterAccountSettings.removeAll();

        final FragmentActivity activity = getActivity();
        final SettingsController settingsController = SettingsController.getInstance();

        for (final Person beloved : beloveds) {

            final String belovedId = beloved.getId();
            // A beloved with a null id gets no row.
            if (belovedId == null) {
                continue;
            }

            final PersonPreference personPref = new PersonPreference(activity);
            personPref.setPerson(beloved);
            personPref.setMedicationsViewColor(
                    (settingsController.isMedicationsRemindersActivated(belovedId)) ? mColorPrimary : mColorReport);
            personPref.setTrackersViewColor(
                    (settingsController.isTrackersRemindersActivated(belovedId)) ? mColorPrimary : mColorReport);
            // The key is the local id as text. BelovedNotificationPreferenceListener parses it
            // back with Long.valueOf to address this beloved.
            personPref.setKey(String.valueOf(beloved.getLocalId()));
            personPref.setOnPreferenceClickListener(mBelovedNotificationPreferenceListener);

            // The description row is added only before the first beloved row. It therefore appears
            // once, and only when at least one beloved has an id.
            if (chapterAccountSettings.getPreferenceCount() == 0) { // first child
                final Preference desc = new Preference(activity);
                desc.setSummary(R.string.settings_chapter_account_settings_desc);
                desc.setSelectable(false);
                chapterAccountSettings.addPreference(desc);
            }
            chapterAccountSettings.addPreference(personPref);
        }
        // A separator closes the category when it received any rows. If every beloved was skipped,
        // the category stays empty.
        if(chapterAccountSettings.getPreferenceCount() > 0) {
            chapterAccountSettings.addPreference(new SeparatorPreference(activity));
        }
    }

    private String formatTweaks() {
        // Builds text from remote config values, one "label: value" line each. The partner
        // branding line gets an empty string as its value.
        final StringBuilder builder = new StringBuilder();

        final FirebaseRemoteConfigController remoteConfig = FirebaseRemoteConfigController.INSTANCE;


        // Pharmacy
        builder.append("Test: Pharmacy").append(": ").append(remoteConfig.getPharmacyOption()).append("\n");
        builder.append("Test: Pharmacy Partner Branding").append(": ").append("")
                .append("\n");

        return builder.toString();
    }

    public void restartLoader() {
        final Loader loader = getLoaderManager().getLoader(BELOVEDS_LIST_LOADER_ID);
        // Restarts only when the view exists and the loader has been created and not reset.
        // Callbacks that arrive before initLoader or after onDestroy therefore do nothing.
        if (getView() != null && loader != null && !loader.isReset()) {
            getLoaderManager().restartLoader(BELOVEDS_LIST_LOADER_ID, null, this);
        }
    }

    /* ************************************************************************************************************ */
    /* ********************************************   EVENTS METHODS  ********************************************* */
    /* ************************************************************************************************************ */

    @Override
    @Subscribe
    public void onSyncBelovedsChanged(BelovedsSyncEvent event) {
        // Reloads only on the final progress event (100) with a successful result; intermediate or
        // failed sync events are ignored. Unlike restartLoader, this path makes no view or loader
        // checks.
        if(event.mProgress == 100) {
            if(CareDroidException.isSuccess(event.mResult)) {
                getLoaderManager().restartLoader(BELOVEDS_LIST_LOADER_ID, null, this);
            }
        }
    }



    /* ************************************************************************************************************ */
    /* ********************************************   INNER CLASSES  ********************************************** */
    /* ************************************************************************************************************ */

    public final Preference.OnPreferenceClickListener mContextualPreference = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference preference) {
            // url stays null for a preference that no branch matches.
            final String url;

            // Identity checks map each row to its link: who-we-are comes from a string resource,
            // the others from LinksController fields.
            if (preference == mWhoWeAre) {
                url = getString(R.string.link_cz_who_we_are);
            } else if (preference == mTermsOfService) {
                url = LinksController.getInstance().mTermsOfService;
            } else if (preference == mPrivacyPolicy) {
                url = LinksController.getInstance().mPrivacyPolicy;
            } else if (preference == mSecurityPolicy) {
                url = LinksController.getInstance().mSecurity;
            } else if (preference == mPharmTosPref) {
                url = LinksController.getInstance().mPharmacyTermsOfService;
            } else if (preference == mPharmNonDiscPref) {
                url = LinksController.getInstance().mPharmacyNonDiscrimination;
            } else if (preference == mNotices) {
                url = LinksController.getInstance().mNotices;
            } else {
                url = null;
            }

            // Open the URL in a web view if we have one
            if (!TextUtils.isEmpty(url)) {
                // Opens the link in a web_view module shown as a bottom sheet, titled with the
                // preference's title, for the person in this fragment's URI. A null or empty url
                // opens nothing.
                final Uri uri = ModuleUri.performActionView("open_bottom_sheet")
                        .withParcelableArgument(WebViewFragment.KEY_URL, Uri.parse(url))
                        .withStringArgument(WebViewFragment.KEY_TITLE, preference.getTitle().toString())
                        .forPerson(getUri())
                        .on("web_view").build();
                mCallback.onModuleActionAsked(uri);
            }
            // Returns true even when no URL matched.
            return true;
        }
    };

    /**
     * Turns a click on a beloved row into an edit action on the settings module that carries
     * BELOVED_NOTIFICATION parameters for that beloved. SettingsHostFragment reads the first
     * action parameter to pick the account view.
     */
    public final class BelovedNotificationPreferenceListener implements Preference.OnPreferenceClickListener {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            final Uri uri = ModuleUri.performActionEdit(SettingsParameters.create(SettingsParameters.ViewType.BELOVED_NOTIFICATION)
                    .toActionParameters())
                    .forPerson(Long.valueOf(preference.getKey()).longValue())
                    .on("settings").build();
            mCallback.onModuleActionAsked(uri);
            return true;
        }
    }

    /**
     * SettingsHostFragment calls this to route actions through itself; null falls back to
     * Fallback.INSTANCE.
     */
    public void setCallback(com.evvinex.caredroid.careapp.ui.modules.ModuleCallback callback) {
        mCallback = (callback != null) ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    /* ************************************************************************************************************ */
    /* ********************************************   LOADERS CALLBACKS  ****************************************** */
    /* ************************************************************************************************************ */

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only the beloveds loader id is served; any other id yields null.
        if (id == BELOVEDS_LIST_LOADER_ID) {
            // Runs mBelovedsQuery against Person and passes the rows through
            // BelovedsPostProcessor. The processed list arrives in onLoadFinished as
            // mPostProcessResult.
            return OrmliteLoader.createLoader(getActivity(),
                                              Person.class,
                                              mBelovedsQuery,
                                              BelovedsPostProcessor.create());
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult loaderResult) {
        if (loader.getId() == BELOVEDS_LIST_LOADER_ID) {
            // The post-processed result is cast to List<Person> without a check.
            final List<Person> beloveds = (List<Person>) loaderResult.mPostProcessResult;
            final boolean hasBeloved = !beloveds.isEmpty();
            // With no beloveds, the module closes itself for this person instead of showing an
            // empty account section.
            if (hasBeloved) {
                addPerBelovedsPreferenceSettings(beloveds);
            } else {
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                                                       .forPerson(getUri())
                                                       .on(getUri())
                                                       .build());
            }
        }
    }

    /**
     * Left empty; the rows built from the last result stay in place.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }
}
