/*
 * Contract between onboarding pages and the parent fragment that runs the flow. Pages read the
 * current dossier, contact, person, offer and first name from it. They report choices back to it
 * (care mode, caring for someone else, the beloved's first name, the pharmacy campaign) and ask it
 * to exit. They also send analytics events through it, tagged with their page name.
 * BaseOnboardingFlowPageFragment finds an implementer by walking up its parent fragments on
 * attach, and uses FALLBACK when none is found, so pages call these methods without null checks.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding;

import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;

import java.util.Map;

/**
 * Callback to implement if you want to use {@link com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.BaseOnboardingFlowPageFragment} and need to communicate with the enclosing parent fragment.<br/>
 */
public interface OnboardingFlowCallback {

    @SuppressWarnings("EmptyMethod")
    Dossier getDossier();

    @SuppressWarnings("EmptyMethod")
    Contact getContact();

    @SuppressWarnings("EmptyMethod")
    Person getPerson();

    @SuppressWarnings("SameReturnValue")
    boolean isSomeoneElse();

    String getOfferName();

    void setPharmacyUtmCampaign(String pharmacyUtmCampaign);

    String getPharmacyUtmCampaign();

    String getFirstName();

    void selectCareForSomeoneElse();

    /**
     * Expects one of the OnboardingFlowMode constants, MODE_SELF_CARE (0) or MODE_SOMEONE_ELSE
     * (1).
     */
    void selectCareForType(@OnboardingFlowMode int selectedCareMode);

    void createBeloved(String firstName);

    void exitFlow();

    /**
     * Variant that also names the CI URI to open once the flow closes.
     */
    void exitFlow(Uri nextCiUri);

    void trackOnboardingEvent(String currentPageName, String eventName);
    void trackOnboardingEvent(String currentPageName, String eventName, Map<String, Object> extraProperties);

    void trackOnboardingActionEvent(String currentPageName, String eventName);
    /**
     * The base page fragment calls this map form even when it has no properties, passing an empty
     * HashMap.
     */
    void trackOnboardingActionEvent(String currentPageName, String eventName, Map<String, Object> extraProperties);

    /**
     * No-op implementation: getters return null, isSomeoneElse returns false, and setters,
     * selections, exits and tracking do nothing. A page holding it behaves as self care with no
     * data, and its actions go nowhere instead of crashing.
     */
    OnboardingFlowCallback FALLBACK = new OnboardingFlowCallback() {
        @Override
        public Dossier getDossier() {
            return null;
        }

        @Override
        public Contact getContact() {
            return null;
        }

        @Override
        public Person getPerson() {
            return null;
        }

        @Override
        public boolean isSomeoneElse() {
            return false;
        }

        @Override
        public String getOfferName() {
            return null;
        }

        @Override
        public void setPharmacyUtmCampaign(String pharmacyUtmCampaign) {
        }

        @Override
        public String getPharmacyUtmCampaign() {
            return null;
        }

        @Override
        public String getFirstName() {
            return null;
        }

        @Override
        public void selectCareForSomeoneElse() {
        }

        @Override
        public void selectCareForType(@OnboardingFlowMode int selectedCareMode) {
        }

        @Override
        public void createBeloved(String firstName) {
        }

        @Override
        public void exitFlow() {
        }

        @Override
        public void exitFlow(Uri nextCiUri) {
        }

        @Override
        public void trackOnboardingEvent(String currentPageName, String eventName) {
        }

        @Override
        public void trackOnboardingEvent(String currentPageName, String eventName, Map<String, Object> extraProperties) {
        }

        @Override
        public void trackOnboardingActionEvent(String currentPageName, String eventName) {
        }

        @Override
        public void trackOnboardingActionEvent(String currentPageName, String eventName, Map<String, Object> extraProperties) {
        }
    };

}
