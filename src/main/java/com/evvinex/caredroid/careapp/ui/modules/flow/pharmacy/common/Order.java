/*
 * Holds only string constants and an empty annotation type used for order-flow tracking. It
 * defines the parameter keys, the offer names, campaign and medium values, and the identifiers of
 * the page where a user left the flow. Nothing is computed here: callers send these strings as-is,
 * so changing a value changes what is tracked.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common;

public class Order {

    /*
     Names and constants for client tracking
    */
    public @interface AbandonedPage {
    }

    /**
     * The keys use the common utm_ campaign-tagging parameter names.
     */
    public static final String UTM_SOURCE = "utm_source";
    public static final String UTM_MEDIUM = "utm_medium";
    public static final String UTM_CAMPAIGN = "utm_campaign";

    public static final String OFFER_SOURCE_MEDS = "meds_module";
    public static final String OFFER_SOURCE_TRACKING = "trackers_module";
    public static final String OFFER_MEDIUM = "app_module";

    public static final String OFFER_NAME_RETAIL = "retail";
    public static final String OFFER_NAME_EXPRESS_REFILL = "offer_27_express_refill";
    public static final String OFFER_NAME_PHARMACY_PARTNER = "pharmacy_partner";

    /**
     * Deprecated names are still declared so that existing references compile, and the compiler
     * warns wherever they are used.
     */
    @Deprecated
    public static final String OFFER_NAME_27_REFILL = "offer_27_refill";
    @Deprecated
    public static final String OFFER_NAME_27 = "offer_27";
    @Deprecated
    public static final String OFFER_NAME_NATIVE_REFILL = "offer_26_refill";
    @Deprecated
    public static final String OFFER_NAME_NATIVE_PACKAGING = "offer_26";
    @Deprecated
    public static final String OFFER_NAME_NATIVE_ABRIDGED = "offer_28";
    @Deprecated
    public static final String OFFER_NAME_NATIVE_SELF_SERVICE_REFILL = "self_service_refill";
    @Deprecated
    public static final String OFFER_NAME_NATIVE_SELF_SERVICE_PACKAGING = "self_service";

    public static final String OFFER_NAME_VITAMINS_CORE = "vitamins_core";
    public static final String OFFER_NAME_VITAMINS_DIABETES = "vitamins_diabetes";

    /**
     * Page identifiers share the "page-" prefix, whatever spelling their constant names use.
     */
    public static final String ABANDONDED_PAGE_RETAIL_SUMMARY = "page-summary";
    public static final String ABANDONDED_PAGE_ADD_MEDICATIONS = "page-add-medication";
    public static final String ABANDONDED_PAGE_PAYMENT = "page-payment";
    public static final String ABANDONED_PHARMACY_CONTACT = "page-pharmacy_contact";
    public static final String ABANDONED_MEDICATION_MANAGER = "page-medication-manager";

    /**
     * Key under which one of the page identifiers below is sent.
     */
    public static final String ABANDONED_PAGE = "abandoned_page";
    public static final String ABANDONED_PAGE_HOME = "page-home";
    public static final String ABANDONED_PAGE_PILOT_CONFIRMATION = "page-pilot-confirmation";
    public static final String ABANDONED_PAGE_PACKAGING_PREFERENCE = "page-packaging-preference";

    public static final String ABANDONED_PAGE_STORE_SELECTOR = "page-store-selector";
    public static final String ABANDONED_PAGE_DELIVERY_INFO = "page-delivery-information";
    public static final String ABANDONED_PAGE_EDIT_ADDRESS = "page-edit-address";
    public static final String ABANDONED_PAGE_VERIFY_ADDRESS = "page-verify-address";
    public static final String ABANDONED_PAGE_INSURANCE = "page-insurance";
    @Deprecated
    public static final String ABANDONED_PAGE_ID_CARDS = "page-id-cards";
    public static final String ABANDONED_PAGE_DRIVERS_LICENSE = "page-drivers-license";

    public static final String OFFER_CAMPAIGN_TRACKERS = "trackers_list";
    public static final String OFFER_CAMPAIGN_ADHERENCE = "med_adherence";

}
