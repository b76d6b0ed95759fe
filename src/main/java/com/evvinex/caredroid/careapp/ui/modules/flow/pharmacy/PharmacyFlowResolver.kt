package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy

// Onboarding Flow Preference Page
const val ONBOARDING_FLOW_PREFERENCE_PAGE_UTM_SOURCE = "onboarding"
/**
 * Medium and campaign share one value for the onboarding preference page.
 */
const val ONBOARDING_FLOW_PREFERENCE_PAGE_UTM_MEDIUM = "onboarding_preference"
const val ONBOARDING_FLOW_PREFERENCE_PAGE_UTM_CAMPAIGN = "onboarding_preference"

const val OFFER_NAME_SELF_SERVICE = "self_service"

// Onboarding Pharmacy Flow Constants
const val ONBOARDING_FLOW_UTM_SOURCE = "onboarding"
/**
 * Shares its source value with the preference page; only the medium tells the two onboarding entry
 * points apart.
 */
const val ONBOARDING_FLOW_UTM_MEDIUM = "onboarding_flow"

const val ONBOARDING_FLOW_PHARMACY_OFFER_NAME = "pharmacy_partner"
