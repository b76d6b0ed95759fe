/*
 * Base class for describing one module of the app, together with the shared string constants used
 * as ciuri hosts and segments and as module names. A subclass supplies getName() and may override
 * the optional hooks, which by default report no title, icon, analytics type, model class, sync
 * types, content type or settings. By default a module also registers no uris with the matcher,
 * uses the current global theme and shows in the main menu. The context and its resources are
 * captured once at construction and shared with the subclass.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.CareDroidTheme;

public abstract class ModuleConfig {

    /*
     * ciuris
     */

    public static final String CIURI_LAUNCH = "launch";

    /**
     * These values are compared as plain strings against uri hosts and segments. For example,
     * ModuleResolver.getPersonId matches CIURI_PEOPLE against the host and then against each path
     * segment, so changing a value changes which uris match.
     */
    public static final String CIURI_ADD = "add";

    public static final String CIURI_COMMUNITY = "community";

    public static final String CIURI_PEOPLE = "people";

    public static final String CIURI_ALL = "all";

    public static final String ONBOARDING_PROFILE = "onboarding_profile";

    public static final String ONBOARDING_SCAN = "onboarding_scan";

    public static final String MORE = "more";

    public static final String PROFILE = "profile";

    public static final String SETTINGS = "settings";

    public static final String MEDICATIONS = "medications";

    public static final String DASHBOARD = "dashboard";

    public static final String TRACKING = "tracking";

    public static final String TRACKING_TARGET = "tracking_target";

    public static final String TRACKING_SETUP = "tracking_setup";


    /**
     * The name and the value differ here; uris must carry the value "to-dos", with its hyphen.
     */
    public static final String TODOS = "to-dos";

    public static final String FLOW = "flow";

    public static final String WALLET = "wallet";

    public static final String PAYMENT = "payment";

    public static final String ORDERS_DEBUG = "orders_debug";

    public static final String DRUGSTORE = "drugstore";

    /**
     * Holds the same text as ModuleCiUri.Constants.SCHEME.
     */
    public static final String EVVINEX = "evvinex";

    public static final String SHIPMENT_CENTER = "shipment_center";

    @Deprecated
    public final static String RETAIL_FLOW = "retail_flow";

    public final static String SCANNER = "scanner";

    public final static String SHARE_WITH = "share_with";

    public final static String SHARE_WITH_SOMEONE = "share_with_someone";

    /**
     * Uris use the value "files", not the constant's name.
     */
    public final static String UPLOADS = "files";

    public final static String REFERRALS = "referrals";

    /**
     * COMMUNITY and CIURI_COMMUNITY hold the same value, so both refer to the same uri element.
     */
    public static final String COMMUNITY = "community";

    public static final String COMMUNITY_POSTS = "community_posts";

    public static final String COMMUNITY_PROFILE = "community_profile";

    public final static String COMMENTS = "comments";

    public static final String COMMUNITY_TOPICS = "community_topics";

    public static final String COMMUNITY_CATEGORY_GROUP = "community_category_group";

    public static final String SHARE_WITH_BELOVED = "share_with_beloved";

    public static final String INBOX = "inbox";

    public static final String INBOX_MESSAGES = "inbox_messages";

    public static final String TRACKING_PRINT = "tracking_print";

    /**
     * The value is "excluded_user", which differs from the constant's name.
     */
    public static final String ERROR_ALERT = "excluded_user";

    public static final String CALENDAR = "calendar";

    public static final String DEV_SCANS_MANAGER = "dev_scans_manager";
    public static final String NOTIFICATIONS_SOUNDS = "settings_notifications_sounds";

    public static final String INSURANCE = "insurance";

    public static final String EXPRESS_REFILL_FLOW = "express_refill_flow";

    /*
     * module names
     */

    public static final String HOME = "home";

    public static final String USER_TRANSITION = "user_transition";

    public static final String ONBOARDING_FLOW = "onboarding_flow";

    public static final String DEBUG_CIURI = "debug_ciuri";

    public static final String DEBUG_OPTIONS = "debug_options";

    public static final String JOURNAL = "journal";

    public static final String NOTIFICATIONS = "notifications";

    public static final String NOTES = "notes";

    public static final String CONTACTS = "contacts";

    public static final String INSURANCE_FLOW = "insurance_flow";

    public static final String CARD_DESIGN_PLAYGROUND = "card_design_playground";
    public static final String WEB_VIEW = "web_view";

    public static final String MEDICATIONS_SCAN_PROMOTE = "medications_scan_promote";

    @Deprecated
    public static final String SELF_SERVICE_FLOW = "self_service_flow";

    @Deprecated
    public static final String PHARMACY_DISCOUNT_FLOW = "pharmacy_discount_flow";

    public static final String ADHERENCE = "adherence";

    public static final String TRANSFER_PHARMACY_FLOW = "transfer_pharmacy_flow";

    public static final String ACHIEVEMENTS = "achievements";

    public static final String MEDICAL_PROCEDURES = "medical_procedures";

    public static final String ICONS_DEBUG = "icons_debug";

    public static final String PHARMACY_PARTNER_FLOW = "pharmacy_partner_flow";
    public static final String TRACKING_REMINDER = "tracking_reminder";
    public static final String INSURANCE_VERIFIER = "insurance_verifier";
    public static final String MEDICATIONS_SHARE_PREVIEWS = "medications_share_previews";

    public final Context mContext;
    public final Resources mResources;

    /** Slot of the module in the module list; -1 for a module that takes no slot. */
    public int mPosition;

    /**
     * The context must be non-null because its resources are read at once; those resources are
     * kept for the life of this config.
     */
    public ModuleConfig(Context context) {
        mContext = context;
        mResources = context.getResources();
    }

    public abstract String getName();

    /**
     * The default registers nothing with the matcher, so a module that maps uris must override
     * this method.
     */
    public void bindUris(ModuleCiuriMatcher matcher) {
        // no-op
    }

    public String getTitle() {
        // optional
        return null; // null for no title
    }

    /**
     * The theme is looked up on every call rather than stored, so it follows the global theme as
     * that changes.
     */
    public CareDroidTheme.Theme getTheme() {
        return CareDroidTheme.getInstance().getTheme();
    }

    public Drawable getIcon() {
        // optional
        return null; // null for no icon
    }

    public String getAnalyticsType() {
        // optional
        return null; // null for no analytics data
    }

    public Class getModelClass() {
        // optional
        return null; // null for no entity type
    }

    public Integer[] getSyncContentTypes() {
        return null; // null for no sync available
    }

    /**
     * A return of -1 means the module has no content type.
     */
    public int getContentType() {
        // optional
        return -1; // -1 for no content type
    }

    /**
     * Modules reached only through navigation return false.
     */
    public boolean showsInMainMenu() {
        return true;
    }

    /**
     * The caller picks T, so it must ask for the exact settings type that the subclass returns;
     * the default returns null, which fits any T.
     */
    public <T extends ModuleLocalSettings> T getModuleSettings() {
        return null; // null for no settings
    }

}
