/*
 * Maps module names to the app's fragment classes and to per-module configuration objects, using
 * hard-coded string switches and no stored state. getModuleFragment joins a module name and a
 * fragment kind, such as view, viewer or edit, into one key and returns the matching BaseFragment
 * subclass, or null if there is none. getModuleNames lists the modules, and createConfig builds a
 * fresh Config for one of those names from a Context, throwing on any other name. The three tables
 * are kept in step by hand, so a module added to one must be added to each of the others it
 * belongs in.
 */
package com.evvinex.caredroid.careapp.generated;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;


/**
 * Has no fields, so getModuleFragment and getModuleNames depend only on their arguments.
 * createConfig also runs the chosen Config constructor, whose effects lie outside this class.
 */
public final class Modules
{
    /**
     * Returns a class rather than an instance, so the caller decides how and when to create the
     * fragment. The bounded return type checks every case at compile time: a listed class that did
     * not extend BaseFragment would not compile, which holds even for names ending in View.
     * Unknown pairs come back as null, so callers must check the result before using it.
     */
    public static Class<? extends BaseFragment> getModuleFragment(String moduleName, String fragment) {
        // The key is only compared whole and never split, so the hyphen inside 'to-dos' is
        // harmless, though 'to' with 'dos-view' gives the same key 'to-dos-view'. String.format
        // prints a null argument as the text null, so getModuleFragment(null, 'view') looks up
        // 'null-view', falls to the default and returns null instead of throwing.
        switch (String.format("%s-%s", moduleName, fragment)) {
            // Java compares string cases by equality, not by prefix, so 'share_with_beloved-edit'
            // and 'share_with-edit' never shadow each other, and the order of the cases has no
            // effect. A repeated label would not compile. A module answers only the kinds listed
            // for it: share_with_beloved has just edit, so asking it for view returns null.
            case "share_with_beloved-edit": return com.evvinex.caredroid.careapp.ui.modules.share.invitation.ShareWithInvitationEditFragment.class;
            // share_with is one of the modules that answers all three kinds, each with its own
            // class.
            case "share_with-view": return com.evvinex.caredroid.careapp.ui.modules.share.ShareWithFragment.class;
            case "share_with-viewer": return com.evvinex.caredroid.careapp.ui.modules.share.ShareWithViewerFragment.class;
            case "share_with-edit": return com.evvinex.caredroid.careapp.ui.modules.share.ShareWithEditFragment.class;
            case "share_with_someone-edit": return com.evvinex.caredroid.careapp.ui.modules.share.someone.ShareWithSomeoneEditFragment.class;
            case "contacts-view": return com.evvinex.caredroid.careapp.ui.modules.contacts.ContactsFragment.class;
            case "contacts-viewer": return com.evvinex.caredroid.careapp.ui.modules.contacts.ContactsViewerFragment.class;
            case "contacts-edit": return com.evvinex.caredroid.careapp.ui.modules.contacts.ContactEditFragment.class;
            case "files-view": return com.evvinex.caredroid.careapp.ui.modules.uploads.UploadsFragment.class;
            case "files-viewer": return com.evvinex.caredroid.careapp.ui.modules.uploads.UploadViewerFragment.class;
            case "files-edit": return com.evvinex.caredroid.careapp.ui.modules.uploads.UploadEditFragment.class;
            case "inbox-view": return com.evvinex.caredroid.careapp.ui.modules.inbox.InboxConversationsFragment.class;
            // inbox-viewer and inbox_messages-viewer return the same class, so two module names
            // open one fragment type, and any change to that class affects both entries.
            case "inbox-viewer": return com.evvinex.caredroid.careapp.ui.modules.inbox.messages.InboxConversationMessagesFragment.class;
            case "inbox-edit": return com.evvinex.caredroid.careapp.ui.modules.inbox.InboxConversationEditFragment.class;
            case "inbox_messages-viewer": return com.evvinex.caredroid.careapp.ui.modules.inbox.messages.InboxConversationMessagesFragment.class;
            // A module's fragment and its config need not share a package. This entry comes from
            // medications.medicationreminders, while createConfig builds the reminders module's
            // Config from the reminders package.
            case "reminders-edit": return com.evvinex.caredroid.careapp.ui.modules.medications.medicationreminders.MedicationReminderEditFragment.class;
            // evvinex maps view and edit to two different classes, so the kind passed in alone
            // decides which one the caller gets.
            case "evvinex-view": return com.evvinex.caredroid.careapp.ui.modules.evvinex.NoEvviNexFragment.class;
            case "evvinex-edit": return com.evvinex.caredroid.careapp.ui.modules.evvinex.EvviNexFragment.class;
            case "wallet-view": return com.evvinex.caredroid.careapp.ui.modules.wallet.WalletFragment.class;
            case "wallet-viewer": return com.evvinex.caredroid.careapp.ui.modules.wallet.WalletViewerFragment.class;
            case "wallet-edit": return com.evvinex.caredroid.careapp.ui.modules.wallet.WalletEditFragment.class;
            case "medications_scan_promote-edit": return com.evvinex.caredroid.careapp.ui.modules.scanner.promote.MedicationsScanPromoteFragment.class;
            case "more-view": return com.evvinex.caredroid.careapp.ui.modules.more.MoreViewFragment.class;
            // The view and viewer classes here come from medications.share and
            // medications.share.preview, while the module's Config lives in
            // medications.share.previews. Only the name string ties them together.
            case "medications_share_previews-view": return com.evvinex.caredroid.careapp.ui.modules.medications.share.MedicationSharePreviewsFragment.class;
            case "medications_share_previews-viewer": return com.evvinex.caredroid.careapp.ui.modules.medications.share.preview.MedicationSharePreviewFragment.class;
            case "adherence-view": return com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceFragment.class;
            case "adherence-edit": return com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceReminderFragment.class;
            case "medications-view": return com.evvinex.caredroid.careapp.ui.modules.medications.MedicationRootFragment.class;
            case "medications-viewer": return com.evvinex.caredroid.careapp.ui.modules.medications.details.MedicationViewerFragment.class;
            case "medications-edit": return com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment.class;
            case "onboarding_profile-view": return com.evvinex.caredroid.careapp.ui.modules.onboarding.profile.OnboardingProfileView.class;
            case "onboarding_scan-view": return com.evvinex.caredroid.careapp.ui.modules.onboarding.scan.OnboardingScanView.class;
            case "web_view-view": return com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment.class;
            case "notes-view": return com.evvinex.caredroid.careapp.ui.modules.notes.NotesFragment.class;
            case "notes-viewer": return com.evvinex.caredroid.careapp.ui.modules.notes.NoteViewerFragment.class;
            case "notes-edit": return com.evvinex.caredroid.careapp.ui.modules.notes.NoteEditFragment.class;
            // Each flow module here has only an edit fragment. There is no entry for plain 'flow',
            // so getModuleFragment('flow', any kind) returns null even though createConfig accepts
            // 'flow'.
            case "web_flow-edit": return com.evvinex.caredroid.careapp.ui.modules.flow.web.WebFlowFragment.class;
            case "express_refill_flow-edit": return com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill.ExpressRefillFlowFragment.class;
            case "onboarding_flow-edit": return com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingFlowFragment.class;
            case "insurance_flow-edit": return com.evvinex.caredroid.careapp.ui.modules.flow.insurance.InsuranceFlowFragment.class;
            case "drugstore-view": return com.evvinex.caredroid.careapp.ui.modules.drugstore.DrugstoreViewFragment.class;
            case "calendar-view": return com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarFragment.class;
            case "calendar-viewer": return com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarViewerFragment.class;
            case "calendar-edit": return com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarEditFragment.class;
            case "notifications-view": return com.evvinex.caredroid.careapp.ui.modules.notifications.NotificationsFragment.class;
            case "journal-view": return com.evvinex.caredroid.careapp.ui.modules.journals.JournalsFragment.class;
            case "journal-viewer": return com.evvinex.caredroid.careapp.ui.modules.journals.JournalViewerFragment.class;
            case "journal-edit": return com.evvinex.caredroid.careapp.ui.modules.journals.JournalEditFragment.class;
            // comments-viewer reuses JournalViewerFragment, the same class as journal-viewer,
            // while createConfig gives comments its own Config from journals.comments.
            case "comments-viewer": return com.evvinex.caredroid.careapp.ui.modules.journals.JournalViewerFragment.class;
            case "profile-view": return com.evvinex.caredroid.careapp.ui.modules.profile.ProfileFragment.class;
            case "profile-edit": return com.evvinex.caredroid.careapp.ui.modules.profile.ProfileEditFragment.class;
            // The module name itself contains a hyphen, giving keys such as 'to-dos-view', so
            // callers must pass 'to-dos' exactly.
            case "to-dos-view": return com.evvinex.caredroid.careapp.ui.modules.todos.TodosFragment.class;
            case "to-dos-edit": return com.evvinex.caredroid.careapp.ui.modules.todos.TodoEditFragment.class;
            // Debug modules sit in the same table with no condition attached, so this method
            // returns their classes whenever their names are passed in.
            case "debug_ciuri-edit": return com.evvinex.caredroid.careapp.ui.modules.debug.ciuri.DebugCiuriFragment.class;
            case "debug_options-edit": return com.evvinex.caredroid.careapp.ui.modules.debug.options.DebugOptionsJsonFragment.class;
            case "tracking_setup-edit": return com.evvinex.caredroid.careapp.ui.modules.tracking.setup.TrackingSetupFragment.class;
            case "tracking_reminder-view": return com.evvinex.caredroid.careapp.ui.modules.tracking.reminders.TrackingRemindersViewFragment.class;
            case "tracking_reminder-edit": return com.evvinex.caredroid.careapp.ui.modules.tracking.reminders.TrackingRemindersEditFragment.class;
            // tracking has view, viewer and edit entries. The four tracking_* names (setup,
            // reminder, print, target) are separate modules with their own keys and their own
            // Config, not kinds of tracking.
            case "tracking-view": return com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingFragment.class;
            case "tracking-viewer": return com.evvinex.caredroid.careapp.ui.modules.tracking.TrackerViewerHostFragment.class;
            case "tracking-edit": return com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingEditFragment.class;
            // settings answers only edit. settings_notifications_sounds further down is a separate
            // module name, not a subkey of settings.
            case "settings-edit": return com.evvinex.caredroid.careapp.ui.modules.settings.SettingsHostFragment.class;
            case "home-view": return com.evvinex.caredroid.careapp.ui.modules.home.HomeFragment.class;
            // orders_debug takes its fragment from the orders package but its Config from
            // debug.orders.
            case "orders_debug-view": return com.evvinex.caredroid.careapp.ui.modules.orders.OrdersViewFragment.class;
            case "insurance-view": return com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceFragment.class;
            case "insurance-viewer": return com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceViewerFragment.class;
            case "insurance-edit": return com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceEditFragment.class;
            case "shipment_center-view": return com.evvinex.caredroid.careapp.ui.modules.shipment.ShipmentsRootFragment.class;
            case "shipment_center-edit": return com.evvinex.caredroid.careapp.ui.modules.shipment.edit.ShipmentsEditFragment.class;
            // community_topics has viewer and edit entries but no view entry, so its view key
            // returns null.
            case "community_topics-viewer": return com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerFragment.class;
            case "community_topics-edit": return com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsEditFragment.class;
            case "community_posts-edit": return com.evvinex.caredroid.careapp.ui.modules.community.posts.CommunityPostsEditFragment.class;
            case "community-view": return com.evvinex.caredroid.careapp.ui.modules.community.CommunityCategoryViewFragment.class;
            case "community-viewer": return com.evvinex.caredroid.careapp.ui.modules.community.CommunityCategoryViewerFragment.class;
            case "community-edit": return com.evvinex.caredroid.careapp.ui.modules.community.CommunityJoinFragment.class;
            case "community_profile-view": return com.evvinex.caredroid.careapp.ui.modules.community.profile.CommunityProfileFragment.class;
            case "retail_flow-edit": return com.evvinex.caredroid.careapp.ui.modules.flow.retail.RetailFlowFragment.class;
            case "transfer_pharmacy_flow-edit": return com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.TransferPharmacyFlowFragment.class;
            case "pharmacy_partner_flow-edit": return com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.PharmacyPartnerFlowFragment.class;
            case "pharmacy_discount_flow-edit": return com.evvinex.caredroid.careapp.ui.modules.flow.owlcard.PharmacyDiscountFlowFragment.class;
            case "payment-edit": return com.evvinex.caredroid.careapp.ui.modules.payment.PaymentFragment.class;
            case "tracking_print-view": return com.evvinex.caredroid.careapp.ui.modules.tracking.share.TrackingPrintFragment.class;
            case "dashboard-view": return com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment.class;
            case "icons_debug-view": return com.evvinex.caredroid.careapp.ui.modules.debug.icons.IconsDebugViewFragment.class;
            // community_category_group answers only viewer, so asking it for view or edit returns
            // null.
            case "community_category_group-viewer": return com.evvinex.caredroid.careapp.ui.modules.community.group.CommunityCategoryGroupFragment.class;
            case "medical_procedures-view": return com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list.MedicalProceduresFragment.class;
            case "medical_procedures-edit": return com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit.MedicalProceduresEditFragment.class;
            // The key excluded_user-view resolves to ErrorAlertFragment; the match rests only on
            // the string, not on any naming link.
            case "excluded_user-view": return com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertFragment.class;
            case "achievements-view": return com.evvinex.caredroid.careapp.ui.modules.achievements.AchievementsViewFragment.class;
            case "achievements-viewer": return com.evvinex.caredroid.careapp.ui.modules.achievements.AchievementsViewerFragment.class;
            case "tracking_target-edit": return com.evvinex.caredroid.careapp.ui.modules.tracking.target.TrackerTargetEditFragment.class;
            case "settings_notifications_sounds-view": return com.evvinex.caredroid.careapp.ui.modules.settings.notifications.NotificationSoundsFragment.class;
            case "user_transition-view": return com.evvinex.caredroid.careapp.ui.modules.user_transition.UserTransitionFragment.class;
            case "services-view": return com.evvinex.caredroid.careapp.ui.modules.services.ServicesFragment.class;
            case "services-edit": return com.evvinex.caredroid.careapp.ui.modules.services.ServicesDebugEditFragment.class;
            // Also reached for modules that have a Config but no fragment here (scanner, flow and
            // referrals), and for any kind not listed for a module, such as reminders with view.
            default: return null;
        }
    }

    /**
     * Names every module that createConfig accepts, in the same order as its cases; a new module
     * must be added to both, or createConfig will throw for a listed name. Each call builds a new
     * array.
     */
    public static String[] getModuleNames() {
        // Every module that getModuleFragment knows appears here, plus scanner, flow and
        // referrals, which have a Config but no fragment. Code that loops over these names and
        // asks for fragments must allow null for those three. Since each entry has a createConfig
        // case, looping createConfig over this array never reaches its default.
        return new String[] {
                "share_with_beloved",
                "share_with",
                "share_with_someone",
                "contacts",
                "files",
                "inbox",
                "inbox_messages",
                "reminders",
                "evvinex",
                "wallet",
                "scanner",
                "medications_scan_promote",
                "more",
                "medications_share_previews",
                "adherence",
                "medications",
                "onboarding_profile",
                "onboarding_scan",
                "web_view",
                "notes",
                "web_flow",
                "express_refill_flow",
                "onboarding_flow",
                "insurance_flow",
                "pharmacy_discount_flow",
                "flow",
                "drugstore",
                "calendar",
                "notifications",
                "journal",
                "comments",
                "profile",
                "to-dos",
                "debug_ciuri",
                "debug_options",
                "tracking_setup",
                "tracking_reminder",
                "tracking",
                "settings",
                "home",
                "orders_debug",
                "insurance",
                "shipment_center",
                "community_topics",
                "community_posts",
                "community",
                "community_profile",
                "retail_flow",
                "transfer_pharmacy_flow",
                "pharmacy_partner_flow",
                "payment",
                "tracking_print",
                "dashboard",
                "icons_debug",
                "community_category_group",
                "medical_procedures",
                "excluded_user",
                "achievements",
                "tracking_target",
                "settings_notifications_sounds",
                "user_transition",
                "services",
                "referrals"
        };
    }

    /**
     * The cast to T cannot be checked because T is erased at runtime. A caller that asks for the
     * wrong Config type gets no error here, only a ClassCastException where the result is first
     * used as that type.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ModuleConfig> T createConfig(Context context, String moduleName) {
        // A null moduleName makes this string switch throw NullPointerException before any case is
        // tried, unlike getModuleFragment, which accepts null.
        switch (moduleName) {
            // Each case constructs a new Config with the given Context on every call, so two calls
            // for the same name return two separate objects; nothing is cached.
            case "share_with_beloved": return (T) new com.evvinex.caredroid.careapp.ui.modules.share.invitation.Config(context);
            case "share_with": return (T) new com.evvinex.caredroid.careapp.ui.modules.share.Config(context);
            case "share_with_someone": return (T) new com.evvinex.caredroid.careapp.ui.modules.share.someone.Config(context);
            case "contacts": return (T) new com.evvinex.caredroid.careapp.ui.modules.contacts.Config(context);
            case "files": return (T) new com.evvinex.caredroid.careapp.ui.modules.uploads.Config(context);
            case "inbox": return (T) new com.evvinex.caredroid.careapp.ui.modules.inbox.Config(context);
            case "inbox_messages": return (T) new com.evvinex.caredroid.careapp.ui.modules.inbox.messages.Config(context);
            case "reminders": return (T) new com.evvinex.caredroid.careapp.ui.modules.reminders.Config(context);
            case "evvinex": return (T) new com.evvinex.caredroid.careapp.ui.modules.evvinex.Config(context);
            case "wallet": return (T) new com.evvinex.caredroid.careapp.ui.modules.wallet.Config(context);
            // scanner has a Config but no entry in getModuleFragment, unlike
            // medications_scan_promote, whose Config comes from the scanner.promote package.
            case "scanner": return (T) new com.evvinex.caredroid.careapp.ui.modules.scanner.Config(context);
            case "medications_scan_promote": return (T) new com.evvinex.caredroid.careapp.ui.modules.scanner.promote.Config(context);
            case "more": return (T) new com.evvinex.caredroid.careapp.ui.modules.more.Config(context);
            case "medications_share_previews": return (T) new com.evvinex.caredroid.careapp.ui.modules.medications.share.previews.Config(context);
            case "adherence": return (T) new com.evvinex.caredroid.careapp.ui.modules.medications.adherence.Config(context);
            case "medications": return (T) new com.evvinex.caredroid.careapp.ui.modules.medications.Config(context);
            case "onboarding_profile": return (T) new com.evvinex.caredroid.careapp.ui.modules.onboarding.profile.Config(context);
            case "onboarding_scan": return (T) new com.evvinex.caredroid.careapp.ui.modules.onboarding.scan.Config(context);
            case "web_view": return (T) new com.evvinex.caredroid.careapp.ui.modules.webview.Config(context);
            case "notes": return (T) new com.evvinex.caredroid.careapp.ui.modules.notes.Config(context);
            case "web_flow": return (T) new com.evvinex.caredroid.careapp.ui.modules.flow.web.Config(context);
            case "express_refill_flow": return (T) new com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill.Config(context);
            case "onboarding_flow": return (T) new com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.Config(context);
            case "insurance_flow": return (T) new com.evvinex.caredroid.careapp.ui.modules.flow.insurance.Config(context);
            case "pharmacy_discount_flow": return (T) new com.evvinex.caredroid.careapp.ui.modules.flow.owlcard.Config(context);
            // The generic 'flow' case is matched exactly, so names such as 'web_flow' never reach
            // it and always get their own Config.
            case "flow": return (T) new com.evvinex.caredroid.careapp.ui.modules.flow.Config(context);
            case "drugstore": return (T) new com.evvinex.caredroid.careapp.ui.modules.drugstore.Config(context);
            case "calendar": return (T) new com.evvinex.caredroid.careapp.ui.modules.calendar.Config(context);
            case "notifications": return (T) new com.evvinex.caredroid.careapp.ui.modules.notifications.Config(context);
            case "journal": return (T) new com.evvinex.caredroid.careapp.ui.modules.journals.Config(context);
            case "comments": return (T) new com.evvinex.caredroid.careapp.ui.modules.journals.comments.Config(context);
            case "profile": return (T) new com.evvinex.caredroid.careapp.ui.modules.profile.Config(context);
            case "to-dos": return (T) new com.evvinex.caredroid.careapp.ui.modules.todos.Config(context);
            case "debug_ciuri": return (T) new com.evvinex.caredroid.careapp.ui.modules.debug.ciuri.Config(context);
            case "debug_options": return (T) new com.evvinex.caredroid.careapp.ui.modules.debug.options.Config(context);
            case "tracking_setup": return (T) new com.evvinex.caredroid.careapp.ui.modules.tracking.setup.Config(context);
            case "tracking_reminder": return (T) new com.evvinex.caredroid.careapp.ui.modules.tracking.reminders.Config(context);
            case "tracking": return (T) new com.evvinex.caredroid.careapp.ui.modules.tracking.Config(context);
            case "settings": return (T) new com.evvinex.caredroid.careapp.ui.modules.settings.Config(context);
            case "home": return (T) new com.evvinex.caredroid.careapp.ui.modules.home.Config(context);
            case "orders_debug": return (T) new com.evvinex.caredroid.careapp.ui.modules.debug.orders.Config(context);
            case "insurance": return (T) new com.evvinex.caredroid.careapp.ui.modules.insurance.Config(context);
            case "shipment_center": return (T) new com.evvinex.caredroid.careapp.ui.modules.shipment.Config(context);
            case "community_topics": return (T) new com.evvinex.caredroid.careapp.ui.modules.community.topics.Config(context);
            case "community_posts": return (T) new com.evvinex.caredroid.careapp.ui.modules.community.posts.Config(context);
            case "community": return (T) new com.evvinex.caredroid.careapp.ui.modules.community.Config(context);
            case "community_profile": return (T) new com.evvinex.caredroid.careapp.ui.modules.community.profile.Config(context);
            case "retail_flow": return (T) new com.evvinex.caredroid.careapp.ui.modules.flow.retail.Config(context);
            // transfer_pharmacy_flow and pharmacy_partner_flow both take their Config from
            // subpackages of flow.pharmacy, the same packages as their fragments.
            case "transfer_pharmacy_flow": return (T) new com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.Config(context);
            case "pharmacy_partner_flow": return (T) new com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.Config(context);
            case "payment": return (T) new com.evvinex.caredroid.careapp.ui.modules.payment.Config(context);
            case "tracking_print": return (T) new com.evvinex.caredroid.careapp.ui.modules.tracking.share.Config(context);
            case "dashboard": return (T) new com.evvinex.caredroid.careapp.ui.modules.dashboard.Config(context);
            case "icons_debug": return (T) new com.evvinex.caredroid.careapp.ui.modules.debug.icons.Config(context);
            case "community_category_group": return (T) new com.evvinex.caredroid.careapp.ui.modules.community.group.Config(context);
            case "medical_procedures": return (T) new com.evvinex.caredroid.careapp.ui.modules.medical_procedures.Config(context);
            // excluded_user's Config comes from the erroralert package, the same package as its
            // fragment.
            case "excluded_user": return (T) new com.evvinex.caredroid.careapp.ui.modules.erroralert.Config(context);
            case "achievements": return (T) new com.evvinex.caredroid.careapp.ui.modules.achievements.Config(context);
            case "tracking_target": return (T) new com.evvinex.caredroid.careapp.ui.modules.tracking.target.Config(context);
            case "settings_notifications_sounds": return (T) new com.evvinex.caredroid.careapp.ui.modules.settings.notifications.Config(context);
            case "user_transition": return (T) new com.evvinex.caredroid.careapp.ui.modules.user_transition.Config(context);
            case "services": return (T) new com.evvinex.caredroid.careapp.ui.modules.services.Config(context);
            // referrals, like scanner and flow, exists here only as a Config, with no fragment
            // entry.
            case "referrals": return (T) new com.evvinex.caredroid.careapp.ui.modules.referral.Config(context);
            // Matching is exact and case-sensitive, so createConfig(context, 'Home') lands here
            // and throws IllegalArgumentException with the message No config found for module name
            // 'Home'. Empty or misspelled names do the same.
            default: throw new IllegalArgumentException(String.format("No config found for module name '%s'", moduleName));
        }
    }
}
