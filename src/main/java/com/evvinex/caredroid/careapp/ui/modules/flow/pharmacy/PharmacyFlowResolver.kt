/*
 * Decides where the pharmacy order and refill offers lead, and reports when the feature is
 * blocked. resolveCiUri blocks the caller while resolveCiUriInternal does the work. It loads and
 * classifies the person, asks whether ordering is available, and fetches consent texts, payment
 * info, insurance providers and other synced data. It then inspects the person's stored
 * medications and packs the findings into OrderFlowParameters for an edit action on either the
 * partner flow or the express refill flow. A FeatureUnavailableException raised during that work
 * is the case postResolveCiUri turns into a dialog once it appears in the result. The companion
 * builds onboarding Uris for the pharmacy_partner offer.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import androidx.appcompat.app.AlertDialog
import com.evvinex.caredroid.careapp.utils.getTagId

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.model.FulfillmentPharmacy
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.ConsentTextsApi
import com.evvinex.caredroid.careapp.service.api.InsuranceProvidersApi
import com.evvinex.caredroid.careapp.service.api.PharmacyOrderFeatureApi
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.exception.FeatureUnavailableException
import com.evvinex.caredroid.careapp.ui.common.postprocessors.BasePersonPostProcessor
import com.evvinex.caredroid.careapp.ui.common.queryable.isEvviNexPatient
import com.evvinex.caredroid.careapp.ui.common.queryable.isHumanaPatient
import com.evvinex.caredroid.careapp.ui.common.queryable.isNewPatient
import com.evvinex.caredroid.careapp.ui.common.queryable.isSamsPatient
import com.evvinex.caredroid.careapp.ui.common.queryable.promotedPharmacy
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.BaseFlowResolverDelegate
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.OrderFlowParameters
import com.evvinex.caredroid.careapp.ui.modules.insurance.queryInsuranceProviders
import com.evvinex.caredroid.careapp.ui.modules.insurance.humana.hasHumanaAsProvider
import com.evvinex.caredroid.careapp.ui.modules.insurance.humana.queryInsuranceProviderKnown
import com.evvinex.caredroid.careapp.ui.modules.payment.retrieveLatestPaymentInfo
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.careapp.utils.IntentUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

// Onboarding Flow Preference Page
const val ONBOARDING_FLOW_PREFERENCE_PAGE_UTM_SOURCE = "onboarding"
const val ONBOARDING_FLOW_PREFERENCE_PAGE_UTM_MEDIUM = "onboarding_preference"
const val ONBOARDING_FLOW_PREFERENCE_PAGE_UTM_CAMPAIGN = "onboarding_preference"

const val OFFER_NAME_SELF_SERVICE = "self_service"

// Onboarding Pharmacy Flow Constants
const val ONBOARDING_FLOW_UTM_SOURCE = "onboarding"
const val ONBOARDING_FLOW_UTM_MEDIUM = "onboarding_flow"

const val ONBOARDING_FLOW_PHARMACY_OFFER_NAME = "pharmacy_partner"

/**
 * Flow resolver for the pharmacy order and refill flows.
 */
class PharmacyFlowResolver(
    context: Context,
    config: ModuleConfig
) : BaseFlowResolverDelegate(context, config) {

    /**
     * Every dialog event goes through here under the same event name, so the show, OK and Cancel
     * steps differ only by their action value.
     */
    private fun trackUnavailableFeatureAction(featureName: String, action: String) {
        Analytics.builder()
            .screenInteraction()
            .name("Feature unavailable")
            .feature(featureName)
            .action(action)
            .trackEvent()
    }

    /**
     * {@inheritDoc}
     */
    override fun postResolveCiUri(baseActivity: BaseActivity, moduleUri: Uri, ciUri: Uri, result: ModuleResolver.Result) {
        // Base handling runs first. The dialog appears only when the result holds a
        // FeatureUnavailableException; any other exception, or none, adds nothing here.
        super.postResolveCiUri(baseActivity, moduleUri, ciUri, result)
        val exception: Exception? = result.exception
        if (exception is FeatureUnavailableException) {
            val featureName: String = exception.feature
            // Tracked once when the dialog is shown. Because the dialog is cancelable, closing it
            // with the back button dismisses it without tracking OK or Cancel.
            trackUnavailableFeatureAction(featureName, "View")

            AlertDialog.Builder(baseActivity).apply {
                setCancelable(true)
                setMessage(exception.message)
                setPositiveButton(android.R.string.ok) { dialog, _ ->
                    trackUnavailableFeatureAction(featureName, "OK")

                    // Dismissed before the url is parsed, so the dialog closes even when no scheme
                    // below matches.
                    dialog.dismiss()
                    val url: Uri = Uri.parse(exception.url)
                    // Only http, https, evvinex and tel schemes lead anywhere; any other scheme,
                    // or a null one from an empty url, just closes the dialog after tracking "OK".
                    if (TextUtils.equals(url.scheme, "http") || TextUtils.equals(url.scheme, "https")) {
                        // Web links open in the same bottom-sheet web view used by the
                        // discount-card resolver, for the person named by the original module Uri.
                        baseActivity.onModuleActionAsked(
                            ModuleUri.performActionView("open_bottom_sheet")
                                .withParcelableArgument(WebViewFragment.KEY_URL, url)
                                .forPerson(moduleUri)
                                .on("web_view")
                                .build()
                        )
                    } else if (TextUtils.equals(url.scheme, "evvinex")) {
                        // Nav Uri
                        baseActivity.onModuleActionAsked(ModuleUri.performActionCiUri(url.toString()).forPerson(moduleUri).build())
                    } else if (TextUtils.equals(url.scheme, "tel")) {
                        // Tel Uri
                        baseActivity.onModuleActionAsked(
                            ModuleUri.performActionStartActivity(IntentUtils.createDialerIntent(url))
                                .forPerson(moduleUri)
                                .build()
                        )
                    }
                }
                setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    trackUnavailableFeatureAction(featureName, "Cancel")
                    dialog.dismiss()
                }
            }.show()
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun resolveCiUri(moduleUri: Uri): Uri {
        // runBlocking holds the calling thread until resolution finishes, including its network
        // calls and the payment wait of up to 10 seconds. It rethrows whatever
        // resolveCiUriInternal throws, such as FeatureUnavailableException.
        return runBlocking {
            resolveCiUriInternal(moduleUri)
        }
    }

    /**
     * Resolves CiUri
     */
    suspend fun resolveCiUriInternal(moduleUri: Uri): Uri {
        val ciUri: Uri = ModuleResolver.getCiUri(moduleUri)
        // The ciUri is resolved first because the person id is taken from both Uris. The same
        // lookup is repeated later with the same arguments for UiUtils.sync.
        val personLocalId: Long = getPersonLocalId(moduleUri, ciUri)
        val person = OrmLiteUtils.queryPersonById(personLocalId)
        BasePersonPostProcessor.populatePersonContactDependencies(person)
        val isPersonHumanaUser = person.isHumanaPatient()
        val isPersonSamsUser = person.isSamsPatient()
        val isEvviNexPatient = person.isEvviNexPatient()
        val isNewPatient = person.isNewPatient()
        val hasHumanaAsProvider = person.hasHumanaAsProvider()

        // Determine the promoted pharmacy and the feature name
        val promotedPharmacy = person.promotedPharmacy()

        // Any one of the four flags picks the partner order flow; otherwise the express refill
        // flow is used. Example: an EvviNex patient with no other flag set gets "Pharmacy refill
        // app" and express_refill_flow. A new patient gets the order flow, even though the
        // pharmacy type below stays null for them.
        val (title, featureName) = if (isNewPatient ||
            hasHumanaAsProvider ||
            isPersonHumanaUser ||
            isPersonSamsUser
        ) {
            Pair("Pharmacy order app", "pharmacy_partner_flow")
        } else {
            Pair("Pharmacy refill app", "express_refill_flow")
        }

        // Order matters when several flags are true: HUMANA wins over SAMS_CLUB, which wins over
        // EVVINEX. The type stays null when none match, including for a new patient or one who
        // only has Humana as provider.
        val fulfillmentPharmacyType =
            when {
                isPersonHumanaUser -> FulfillmentPharmacy.Types.HUMANA
                isPersonSamsUser -> FulfillmentPharmacy.Types.SAMS_CLUB
                isEvviNexPatient -> FulfillmentPharmacy.Types.EVVINEX
                else -> null
            }

        // Determine if pharmacy partner flow is available for this patient
        val featureApi = PharmacyOrderFeatureApi()

        // Check if feature is available for user
        val session = SessionController.getInstance().get()
        // A null answer counts as available. Only a feature whose available flag is false stops
        // resolution, passing its message and url into the exception that postResolveCiUri later
        // shows.
        val orderFeature = featureApi.get(session, person)
        orderFeature?.let {
            if (!it.available) {
                throw FeatureUnavailableException(featureApi.featureName, it.message, it.url)
            }
        }

        // Fetch consent texts
        val consentTextsApi = ConsentTextsApi()
        // Runs only after the availability check passes, so a blocked user triggers neither this
        // fetch nor any of the syncs below.
        consentTextsApi.get(SessionController.getInstance().get())

        // Sync latest payment info, giving up after 10 seconds.
        // The blocking lookup runs on its own IO coroutine, so the timeout can stop the wait.
        val paymentLookup = CoroutineScope(Dispatchers.IO).async {
            personLocalId.retrieveLatestPaymentInfo(mAppContext)
        }
        // On timeout this yields null and resolution goes on with whatever payment data is already
        // stored. The async job belongs to its own scope, so the timeout ends only the wait, and
        // the lookup may still finish later.
        withTimeoutOrNull(10_000) {
            paymentLookup.await()
        }

        // Sync insurance providers if none are stored locally
        if (queryInsuranceProviders().isEmpty()) {
            val insuranceProvidersApi = InsuranceProvidersApi()
            insuranceProvidersApi.get(mAppContext, SessionController.getInstance().get(), SyncParameters(), person)
        }

        // Sync
        UiUtils.sync(
            mAppContext,
            getPersonLocalId(moduleUri, ciUri),
            0,
            10,
            62,
            38,
            2
        )

        // The module Uri's entity id is passed on unchanged as medicationLocalId.
        val entityId = ModuleUri.getEntityId(moduleUri)

        // Compute if medication entities have prescriber, pharmacy and are orderable
        val medications = Content.get()
            .getBaseDao(Medication::class.java)
            .queryBuilder()
            .where()
            .eq("person_local_id", personLocalId)
            .query()
        // All three checks scan the same list of the person's medications. Each one is true when
        // at least one medication qualifies, and all three are false for a person with no
        // medications.
        val hasPrescriber = medications.any { medication: Medication ->
            medication.hasPrescriberInfo()
        }
        val hasPharmacy = medications.any { medication: Medication ->
            medication.hasPharmacyContactInfo()
        }
        val hasEstimables = medications.any { medication: Medication -> medication.isOrderable }

        // skipMarketingPage is true only when the ciUri's utm_medium equals onboarding_flow, the
        // value of ONBOARDING_FLOW_UTM_MEDIUM. A missing parameter compares as false.
        val parameters = OrderFlowParameters(
            fulfillmentPharmacy = fulfillmentPharmacyType,
            hasPrescriberInfo = hasPrescriber,
            hasPharmacyContactInfo = hasPharmacy,
            hasServiceableMeds = hasEstimables,
            isNewPatient = isNewPatient,
            medicationLocalId = entityId,
            analyticsOfferName = title,
            skipMarketingPage = TextUtils.equals(ciUri.getQueryParameter("utm_medium"), "onboarding_flow"),
            hasHumanaInsuranceProvider = hasHumanaAsProvider,
            insuranceProviderKnown = person.queryInsuranceProviderKnown(),
            desiredPharmacy = promotedPharmacy
        )

        // The target module is the flow name chosen above. The parameters travel under the key
        // "OrderFlowParameters.Key", next to the resolved ciUri under "ciuri".
        return ModuleUri.performActionEdit()
            .withParcelableArgument("ciuri", ciUri)
            .withParcelableArgument("OrderFlowParameters.Key", parameters)
            .withOrientation(1)
            .forPerson(personLocalId)
            .on(featureName)
            .build()
    }

    /**
     * {@inheritDoc}
     */
    override fun supportedOfferNames(): Set<String> {
        // Eight offer names map to this resolver, including the literal values of
        // OFFER_NAME_SELF_SERVICE and ONBOARDING_FLOW_PHARMACY_OFFER_NAME.
        return setOf(
            "offer_27_express_refill",
            "offer_26",
            "offer_26_refill",
            "self_service",
            "self_service_refill",
            "offer_27",
            "offer_27_refill",
            "pharmacy_partner"
        )
    }

    companion object {

        val TAG: String = getTagId()

        @JvmStatic
        fun generateSelfServiceOnboardingCiUri(utmCampaign: String): Uri {
            // Writes out the same strings held by ONBOARDING_FLOW_PHARMACY_OFFER_NAME,
            // ONBOARDING_FLOW_UTM_SOURCE and ONBOARDING_FLOW_UTM_MEDIUM, so editing those
            // constants does not change this Uri.
            return FlowResolver.generateMakeOfferCiUri("pharmacy_partner", "onboarding", "onboarding_flow", utmCampaign)
        }

        @JvmStatic
        fun generateSelfServiceOnboardingPreferencePageCiUri(): Uri {
            // Takes no campaign argument; all four values passed to the generator are fixed
            // literals.
            return FlowResolver.generateMakeOfferCiUri("pharmacy_partner", "onboarding", "onboarding_preference", "onboarding_pharmacy")
        }
    }
}
