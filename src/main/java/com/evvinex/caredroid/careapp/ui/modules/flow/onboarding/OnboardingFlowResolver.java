/*
 * Turns the public onboarding CI URI (make_offer/onboarding_1) into the internal URI that opens
 * the onboarding_flow module. On resolve it reads the chosen flow variant from the experiment
 * controller's preferences. It then registers or clears that variant as analytics properties.
 * Finally it builds a portrait edit-action URI for the person named in the incoming URI, carrying
 * the variant in OnboardingParameters. The pre- and post-resolve hooks do no work.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.controller.OnboardingExperimentController;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class OnboardingFlowResolver extends ModuleResolver {

    // region Constants

    public static final String TAG = "OnboardingFlowResolver";

    public static final String CIURI_MAKE_OFFER = "make_offer";
    public static final String CIURI_ONBOARDING = "onboarding_1";

    // Built once at class load; Config registers the resolver under this path.
    public static final Uri CIURI = ModuleCiUri.newBuilder().segment(CIURI_MAKE_OFFER).segment(CIURI_ONBOARDING).build();

    // endregion

    public OnboardingFlowResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    // region module

    @Override
    public boolean preResolveCiUri(BaseActivity context, Uri ciuri) {
        return false;
    }

    @Override
    public Uri resolveCiUri(Uri ciuri) throws Exception {
        // The default applies only when the key is missing, not when the stored value is empty.
        String value = OnboardingExperimentController.getInstance().mPrefs
                .getString(OnboardingExperimentController.ONBOARDING_FLOW_OPTION_KEY, "Wizard (version 2)");

        // Analytics properties are updated before the internal URI is built.
        handleTweakRegistration(value);

        // The person id comes from the incoming CI URI, so the flow opens for that same person.
        return generateInternalOnboardingUri(ModuleUri.getPersonId(ciuri), value);
    }

    @Override
    public void postResolveCiUri(BaseActivity context, Uri ciuri, Uri internalUri, Result result) {
    }

    // endregion

    // region helpers

    public static Uri generateInternalOnboardingUri(long personId, String value) {
        // Starts an edit-action module URI locked to portrait orientation.
        ModuleUri builder = ModuleUri.performActionEdit()
                .withOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A null variant leaves the URI without OnboardingParameters; any non-null value is
        // attached under OnboardingParameters.KEY.
        if (value != null) {
            builder.withParcelableArgument(OnboardingParameters.KEY, new OnboardingParameters.Builder().experiment(value).build());
        }

        // Targets the module named onboarding_flow, the same name Config.getName returns.
        return builder.forPerson(personId)
                .on("onboarding_flow")
                .build();

    }

    public static Uri generateOnboardingCiUri() {
        // Delegates to FlowResolver with the onboarding segment to build the public make-offer CI
        // URI that starts onboarding.
        return FlowResolver.generateMakeOfferCiUri(CIURI_ONBOARDING);
    }

    // A non-empty variant is registered as analytics properties; TextUtils.isEmpty treats null and
    // empty alike, so both clear them.
    private void handleTweakRegistration(String value) {
        if (!TextUtils.isEmpty(value)) {
            Analytics.getInstance().registerOnboardingFlowProperties(value);
        } else {
            Analytics.getInstance().unregisterOnboardingFlowProperties();
        }
    }

    // endregion
}
