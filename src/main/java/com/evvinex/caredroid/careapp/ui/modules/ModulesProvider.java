/*
 * Builds and holds the app-wide registry of module configurations. At construction it asks the
 * generated Modules registry for every module name, creates each config, lets it bind its URIs
 * into a shared ModuleCiuriMatcher, and keeps the configs in registry order. createInstance must
 * run before getInstance, which otherwise throws. Callers then look modules up by index, name or
 * URI, get a resolver for a URI through the matcher, and map a module name plus an action such as
 * "view", "viewer" or "edit" to the fragment class that shows it. URI and name lookups, resolver
 * matching and settings updates lock on sLock.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.generated.Modules;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.achievements.AchievementsViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.achievements.AchievementsViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.evvinex.EvviNexFragment;
import com.evvinex.caredroid.careapp.ui.modules.evvinex.NoEvviNexFragment;
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityCategoryViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityCategoryViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityJoinFragment;
import com.evvinex.caredroid.careapp.ui.modules.community.group.CommunityCategoryGroupFragment;
import com.evvinex.caredroid.careapp.ui.modules.community.posts.CommunityPostsEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.community.profile.CommunityProfileFragment;
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactsFragment;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactsViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.modules.debug.ciuri.DebugCiuriFragment;
import com.evvinex.caredroid.careapp.ui.modules.debug.icons.IconsDebugViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.debug.options.DebugOptionsJsonFragment;
import com.evvinex.caredroid.careapp.ui.modules.orders.OrdersViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.drugstore.DrugstoreViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.insurance.InsuranceFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill.ExpressRefillFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.PharmacyPartnerFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.TransferPharmacyFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.WebFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeFragment;
import com.evvinex.caredroid.careapp.ui.modules.inbox.InboxConversationEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.inbox.InboxConversationsFragment;
import com.evvinex.caredroid.careapp.ui.modules.inbox.messages.InboxConversationMessagesFragment;
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceFragment;
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.journals.JournalEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.journals.JournalViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.journals.JournalsFragment;
import com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit.MedicalProceduresEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list.MedicalProceduresFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationsFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.details.MedicationViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.share.preview.MedicationSharePreviewFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.share.MedicationSharePreviewsFragment;
import com.evvinex.caredroid.careapp.ui.modules.more.MoreViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.notes.NoteEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.notes.NoteViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.notes.NotesFragment;
import com.evvinex.caredroid.careapp.ui.modules.notifications.NotificationsFragment;
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentFragment;
import com.evvinex.caredroid.careapp.ui.modules.profile.ProfileEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.profile.ProfileFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.promote.MedicationsScanPromoteFragment;
import com.evvinex.caredroid.careapp.ui.modules.settings.SettingsHostFragment;
import com.evvinex.caredroid.careapp.ui.modules.settings.notifications.NotificationSoundsFragment;
import com.evvinex.caredroid.careapp.ui.modules.share.ShareWithEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.share.ShareWithFragment;
import com.evvinex.caredroid.careapp.ui.modules.share.ShareWithViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.share.invitation.ShareWithInvitationEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.share.someone.ShareWithSomeoneEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.shipment.ShipmentsRootFragment;
import com.evvinex.caredroid.careapp.ui.modules.shipment.edit.ShipmentsEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.todos.TodoEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.todos.TodosFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackerViewerHostFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.reminders.TrackingRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.reminders.TrackingRemindersViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.setup.TrackingSetupFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.share.TrackingPrintFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.target.TrackerTargetEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.uploads.UploadEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.uploads.UploadViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.uploads.UploadsFragment;
import com.evvinex.caredroid.careapp.ui.modules.user_transition.UserTransitionFragment;
import com.evvinex.caredroid.careapp.ui.modules.wallet.WalletEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.wallet.WalletFragment;
import com.evvinex.caredroid.careapp.ui.modules.wallet.WalletViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Fragment lookup has two paths: getModuleFragmentByAction uses a hand-written switch and returns
 * null on a miss, while getModuleFragmentByActionUnsafe asks the generated Modules registry and
 * throws on a miss.
 */
public class ModulesProvider {

    public static final String TAG = "ModulesProvider";

    /**
     * Singleton slot set by createInstance; it stays null until then, and while it is null
     * getInstance throws.
     */
    public static ModulesProvider sInstance;
    /**
     * Lock shared by getInstance, getResolver, updateModuleSettings and the name and URI get
     * methods; Java monitors are reentrant, so get(Uri) can call get(String) while it already
     * holds this lock.
     */
    public static final Object sLock = new Object();

    /**
     * Configs in the order Modules.getModuleNames returned the names; because this is a
     * LinkedList, get(int) walks the list to reach the index.
     */
    public final List<ModuleConfig> mModulesConfig;
    /**
     * Filled by each config's bindUris during construction; getResolver matches incoming URIs
     * against it.
     */
    public final ModuleCiuriMatcher mModuleResolverMatcher;

    // Constructor
    // =============================================================================================

    public ModulesProvider(final Context context) {
        // Both collections are created before loading starts, so they are never null even when
        // loading fails.
        mModulesConfig = new LinkedList<>();
        mModuleResolverMatcher = new ModuleCiuriMatcher();

        try {
            // For each name the config is created, then its URIs are bound, then it is stored; a
            // config whose creation or binding throws is not added to the list.
            final String[] moduleNames = Modules.getModuleNames();
            for (final String moduleName : moduleNames) {
                final ModuleConfig moduleConfig = Modules.createConfig(context, moduleName);
                moduleConfig.bindUris(mModuleResolverMatcher);
                mModulesConfig.add(moduleConfig);
            }
        } catch (Exception e) {
            // Any failure ends the loop: configs added before it are kept, later ones are missing,
            // and the error goes to the bug report instead of propagating, so construction still
            // succeeds.
            CareDroidBugReport
                .report("Could not load the modules list, please check the module registry validity", e);
        }
    }


    /**
     * Creates the instance on the first call only; later calls return the existing one and ignore
     * their Context. Only the application context reaches the constructor, so module configs
     * receive that context rather than the caller's.
     */
    public synchronized static ModulesProvider createInstance(final Context context) {
        if (null == sInstance) {
            sInstance = new ModulesProvider(context.getApplicationContext());
        }
        return sInstance;
    }


    /**
     * Throws IllegalStateException until createInstance has run once.
     */
    public static ModulesProvider getInstance() {
        synchronized (sLock) {
            if (null == sInstance) {
                throw new IllegalStateException("ModulesProvider instance has not been created");
            }
            return sInstance;
        }
    }

    // Accessors
    // =============================================================================================
    
    public int count() {
        // Number of configs actually loaded, which is below the registry's name count if loading
        // stopped early.
        return mModulesConfig.size();
    }

    /**
     * Index follows registry order; an index outside 0 to count() - 1 throws
     * IndexOutOfBoundsException.
     */
    public ModuleConfig get(final int index) {
        return mModulesConfig.get(index);
    }

    /**
     * Read-only view of the live list rather than a copy; any attempt to modify it throws
     * UnsupportedOperationException.
     */
    public List<ModuleConfig> getAll() {
        return Collections.unmodifiableList(mModulesConfig);
    }

    /**
     * Maps a module name and action to a fragment class by switching on "name-action". Example: a
     * config named "notes" with action "viewer" builds "notes-viewer" and gets NoteViewerFragment.
     * Any pair that is not listed, including a known name with an action it lacks such as
     * "dashboard-edit", returns null instead of throwing.
     */
    public Class<? extends BaseFragment> getModuleFragmentByAction(final ModuleConfig mc, final String action)
        throws IllegalStateException {

        // The key is plain concatenation, so a name that itself contains a hyphen, such as
        // "to-dos", still matches its full key "to-dos-view"; several keys may share one fragment
        // class.
        switch (mc.getName() + "-" + action) {
            case "share_with_beloved-edit":

                return ShareWithInvitationEditFragment.class;
            case "dashboard-view":

                return DashboardFragment.class;
            case "share_with-view":

                return ShareWithFragment.class;
            case "share_with-viewer":

                return ShareWithViewerFragment.class;
            case "share_with-edit":

                return ShareWithEditFragment.class;
            case "share_with_someone-edit":

                return ShareWithSomeoneEditFragment.class;
            case "contacts-view":

                return ContactsFragment.class;
            case "contacts-viewer":

                return ContactsViewerFragment.class;
            case "contacts-edit":

                return ContactEditFragment.class;
            case "files-view":

                return UploadsFragment.class;
            case "files-viewer":

                return UploadViewerFragment.class;
            case "files-edit":

                return UploadEditFragment.class;
            case "inbox-view":

                return InboxConversationsFragment.class;
            // "inbox_messages-viewer" and "inbox-viewer" both open the conversation messages
            // screen.
            case "inbox_messages-viewer":

                return InboxConversationMessagesFragment.class;
            case "inbox-viewer":

                return InboxConversationMessagesFragment.class;
            case "inbox-edit":

                return InboxConversationEditFragment.class;
            // For this module the "view" action gives NoEvviNexFragment while "edit" gives
            // EvviNexFragment.
            case "evvinex-view":

                return NoEvviNexFragment.class;
            case "evvinex-edit":

                return EvviNexFragment.class;
            case "wallet-view":

                return WalletFragment.class;
            case "wallet-viewer":

                return WalletViewerFragment.class;
            case "wallet-edit":

                return WalletEditFragment.class;
            case "more-view":

                return MoreViewFragment.class;
            case "medications_share_previews-view":

                return MedicationSharePreviewsFragment.class;
            case "medications_share_previews-viewer":

                return MedicationSharePreviewFragment.class;
            case "adherence-view":

                return AdherenceFragment.class;
            case "medications-view":

                return MedicationsFragment.class;
            case "medications-viewer":

                return MedicationViewerFragment.class;
            case "medications-edit":

                return MedicationEditFragment.class;
            case "web_view-view":

                return WebViewFragment.class;
            case "notes-view":

                return NotesFragment.class;
            case "notes-viewer":

                return NoteViewerFragment.class;
            case "notes-edit":

                return NoteEditFragment.class;
            case "web_flow-edit":

                return WebFlowFragment.class;
            case "express_refill_flow-edit":

                return ExpressRefillFlowFragment.class;
            case "onboarding_flow-edit":

                return OnboardingFlowFragment.class;
            case "insurance_flow-edit":

                return InsuranceFlowFragment.class;
            case "drugstore-view":

                return DrugstoreViewFragment.class;
            case "calendar-view":

                return CalendarFragment.class;
            case "calendar-viewer":

                return CalendarViewerFragment.class;
            case "calendar-edit":

                return CalendarEditFragment.class;
            case "notifications-view":

                return NotificationsFragment.class;
            case "journal-view":

                return JournalsFragment.class;
            case "journal-viewer":

                return JournalViewerFragment.class;
            case "journal-edit":

                return JournalEditFragment.class;
            // The comments module reuses the journal viewer fragment, the same class as
            // "journal-viewer".
            case "comments-viewer":

                return JournalViewerFragment.class;
            case "profile-view":

                return ProfileFragment.class;
            case "profile-edit":

                return ProfileEditFragment.class;
            case "to-dos-view":

                return TodosFragment.class;
            case "to-dos-edit":

                return TodoEditFragment.class;
            case "debug_ciuri-edit":

                return DebugCiuriFragment.class;
            case "icons_debug-view":

                return IconsDebugViewFragment.class;
            case "debug_options-edit":

                return DebugOptionsJsonFragment.class;
            case "orders_debug-view":

                return OrdersViewFragment.class;
            case "medications_scan_promote-edit":

                return MedicationsScanPromoteFragment.class;
            case "tracking_setup-edit":

                return TrackingSetupFragment.class;
            case "tracking_reminder-view":

                return TrackingRemindersViewFragment.class;
            case "tracking_reminder-edit":

                return TrackingRemindersEditFragment.class;
            case "tracking-view":

                return TrackingFragment.class;
            case "tracking-viewer":

                return TrackerViewerHostFragment.class;
            case "tracking-edit":

                return TrackingEditFragment.class;
            case "settings-edit":

                return SettingsHostFragment.class;
            case "home-view":

                return HomeFragment.class;
            case "insurance-view":

                return InsuranceFragment.class;
            case "insurance-viewer":

                return InsuranceViewerFragment.class;
            case "insurance-edit":
                return InsuranceEditFragment.class;

            case "shipment_center-view":
                return ShipmentsRootFragment.class;

            case "shipment_center-edit":
                return ShipmentsEditFragment.class;
            case "community_topics-viewer":
                return CommunityTopicsViewerFragment.class;
            case "community_posts-edit":
                return CommunityPostsEditFragment.class;
            case "community_topics-edit":
                return CommunityTopicsEditFragment.class;
            case "community-view":
                return CommunityCategoryViewFragment.class;
            case "community_category_group-viewer":
                return CommunityCategoryGroupFragment.class;
            case "community-viewer":
                return CommunityCategoryViewerFragment.class;
            case "community-edit":
                return CommunityJoinFragment.class;
            case "community_profile-view":
                return CommunityProfileFragment.class;
            case "medical_procedures-view":

                return MedicalProceduresFragment.class;
            case "medical_procedures-edit":

                return MedicalProceduresEditFragment.class;

            // The excluded-user module's view is the error alert fragment.
            case "excluded_user-view":

                return ErrorAlertFragment.class;

            case "transfer_pharmacy_flow-edit":

                return TransferPharmacyFlowFragment.class;

            case "pharmacy_partner_flow-edit":

                return PharmacyPartnerFlowFragment.class;

            case "payment-edit":
                return PaymentFragment.class;

            case "achievements-view":
                return AchievementsViewFragment.class;
            case "achievements-viewer":
                return AchievementsViewerFragment.class;
            case "tracking_print-view":
                return TrackingPrintFragment.class;
            case "tracking_target-edit":
                return TrackerTargetEditFragment.class;
            case "settings_notifications_sounds-view":
                return NotificationSoundsFragment.class;
            case "user_transition-view":
                return UserTransitionFragment.class;
        }
        // Reached for every pair without a case; callers must handle a null class.
        return null;
    }

    /**
     * Same mapping, but taken from the generated Modules.getModuleFragment; a miss throws
     * IllegalStateException whose message names both, e.g. Cannot find a class for "notes"
     * matching "print".
     */
    public Class<? extends BaseFragment> getModuleFragmentByActionUnsafe(final ModuleConfig mc, final String action)
        throws IllegalStateException {

        final Class<? extends BaseFragment> clazz = Modules.getModuleFragment(mc.getName(), action);
        if (null == clazz) {
            throw new IllegalStateException(
                new StringBuilder().append("Cannot find a class for \"").append(mc.getName())
                    .append("\" matching \"").append(action).append("\"")
                    .toString());
        }
        return clazz;
    }

    public ModuleCiuriMatcher getModuleResolverMatcher() {
        return mModuleResolverMatcher;
    }

    /**
     * Returns whatever the matcher yields for this uri, matched while holding sLock.
     */
    public ModuleResolver getResolver(final Uri uri) {
        synchronized (sLock) {
            return mModuleResolverMatcher.match(uri);
        }
    }

    /**
     * Applies one color and icon pair to every loaded module that has local settings; modules
     * whose getModuleSettings returns null are skipped.
     */
    public void updateModuleSettings(final Context context, final int color, final int icon) {
        synchronized (sLock) {
            for (final ModuleConfig module : getAll()) {
                final ModuleLocalSettings moduleSettings = module.getModuleSettings();
                if (null != moduleSettings) {
                    moduleSettings.update(color, icon);
                }
            }
        }
    }

    /**
     * Uses the nested entity name when the URI has one, otherwise the top-level entity name. Any
     * exception, from parsing the URI or from get(String) finding no config, is swallowed and null
     * is returned, so an unknown module gives null here instead of an exception.
     */
    public ModuleConfig get(final Uri uri) {
        synchronized (sLock) {
            try {
                if (ModuleUri.getNestedEntityName(uri) != null) {
                    return get(ModuleUri.getNestedEntityName(uri));
                } else {
                    return get(ModuleUri.getEntityName(uri));
                }
                //CHECKSTYLE:OFF
            } catch (Exception ignored) {
            }
            //CHECKSTYLE:ON
            return null;
        }
    }

    /**
     * Linear scan by exact name; the first match wins if names repeat. No match throws
     * IllegalStateException, and a null name never equals a config name, so it also throws.
     */
    public ModuleConfig get(final String name) {
        synchronized (sLock) {
            for (final ModuleConfig moduleConfig : mModulesConfig) {
                if (moduleConfig.getName().equals(name)) {
                    return moduleConfig;
                }
            }
            throw new IllegalStateException("Unable to find module config for: " + name);
        }
    }

}
