/*
 * Holds feature switches parsed from JSON by Gson: a snooze interval and two pharmacy banner flags
 * at the top level, plus a nested object for Android-specific settings. Only these four fields and
 * the nested onboarding option are mapped; the remaining string constants are JSON keys or option
 * values, many marked deprecated, kept as named constants.
 */
package com.evvinex.caredroid.careapp.model;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * Model containing options to enable some features
 */
public class Options extends BaseModel {

    public static final String ANDROID = "android";
    @Deprecated
    public static final String PHARMACY_REFILL = "pharmacy_refill";

    @Deprecated
    public static final String ENABLE_CONTACT_SUGGESTION_CARD = "enable_contact_suggestion_card";
    public static final String TRACKING_PHARMACY_BANNER = "tracking_banner_enabled";
    public static final String ADHERENCE_PHARMACY_BANNER = "adherence_banner_enabled";
    @Deprecated
    public static final String DISABLE_WEB_FLOW_EXPERIMENT = "disable_web_flow_experiment";
    public static final String NOTIFICATION_SNOOZE_INTERVAL = "notification_snooze_interval";
    public static final String VALUE_OPTION_STATUS_NONE = "none";

    /**
     * Nested object read from the "android" key; it stays null when the key is absent, so callers
     * must check it before reading mOnboardingFlowOption.
     */
    @SerializedName(ANDROID)
    public Android mAndroid;

    /**
     * Keeps its default 0 when the key is absent from the JSON.
     */
    @SerializedName(NOTIFICATION_SNOOZE_INTERVAL)
    public int mNotificationSnoozeInterval;

    /**
     * Both banner flags stay false when their keys are missing from the JSON.
     */
    @SerializedName(TRACKING_PHARMACY_BANNER)
    public boolean mTrackingPharmacyBanner;

    @SerializedName(ADHERENCE_PHARMACY_BANNER)
    public boolean mAdherencePharmacyBanner;

    /**
     * Maps only the onboarding flow option; the other keys declared here are deprecated constants.
     */
    public static final class Android {
        @Deprecated
        public static final String SIGN_UP_EXPERIMENT = "sign_up_experiment";
        @Deprecated
        public static final String SIGN_UP_EXPERIMENT_V2 = "sign_up_experiment_v2";
        public static final String ONBOARDING_FLOW_OPTION = "onboarding_flow_option";

        @Deprecated
        public static final String DISABLE_ORDER_FLOW_V2 = "disable_order_flow_v2";
        @Deprecated
        public static final String OFFER_MAPPING = "offer_mapping";

        @SerializedName(ONBOARDING_FLOW_OPTION)
        public String mOnboardingFlowOption;
    }

    /**
     * Named values for mOnboardingFlowOption.
     */
    public interface OnboardingDashboardOptions {
        String CONTROL = "";
        String WIZARD = "Wizard (version 2)";
    }

    @Deprecated
    public interface SignUpExperiment1 {
        @Deprecated
        String GOOGLE_SIGN_IN = "google_sign_in";
        @Deprecated
        String GOOGLE_SMART_LOCK_HINT = "smart_lock_hint";
    }

    /**
     * Deprecated as a whole, so even SMART_LOCK_HINT_2, which lacks its own annotation, is flagged
     * wherever it is referenced through this type.
     */
    @Deprecated
    public interface SignUpExperiment2 {
        String SMART_LOCK_HINT_2 = "smart_lock_hint_2";

        @Deprecated
        String CONTACTS_PERMISSION_PROMPT = "contacts_permission_prompt";
        @Deprecated
        String CONTACTS_PERMISSION_RATIONALE_PRE_PROMPT = "contacts_permission_rationale_pre_prompt";
        @Deprecated
        String CONTACTS_PERMISSION_RATIONALE_POST_PROMPT = "contacts_permission_rationale_post_prompt";
        @Deprecated
        String LETS_GO_GET_STARTED_PAGE = "lets_go_get_started";
        @Deprecated
        String LETS_GO_SIGN_UP_PAGE = "lets_go_sign_up";
        @Deprecated
        String GET_STARTED_SCREEN_TEST_1 = "get_started_screen_1";
        @Deprecated
        String GET_STARTED_SCREEN_TEST_2 = "get_started_screen_2";
        @Deprecated
        String GET_STARTED_SCREEN_TEST_3 = "get_started_screen_3";
        @Deprecated
        String GET_STARTED_SCREEN_TEST_4 = "get_started_screen_4";
        @Deprecated
        String GET_STARTED_SCREEN_TEST_5 = "get_started_screen_5";
        @Deprecated
        String GET_STARTED_SCREEN_TEST_6 = "get_started_screen_6";

    }
}
