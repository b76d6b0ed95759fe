/*
 * Routes make-offer and web-flow ci URIs to delegate resolvers chosen by offer name, and builds
 * those URIs. preResolveCiUri checks the network and then lets the first matching delegate act.
 * resolveCiUri hands the URI to the last matching delegate, with a web flow resolver as the
 * fallback. postResolveCiUri notifies every matching delegate and reports failures.
 * buildNativeOrderUri finds or creates the person's order for the offer and packs it into a module
 * URI, and subclasses can override buildOrderFlowParameters and resolveFlowModule.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.DebugPrefs;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.PaymentController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.dao.OrderDao;
import com.evvinex.caredroid.careapp.service.api.OrdersApi;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.exception.FeatureUnavailableException;
import com.evvinex.caredroid.careapp.ui.common.queryable.PharmacyQueryableKt;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.PharmacyRefillLoader;
import com.evvinex.caredroid.careapp.ui.modules.drugstore.RetailFlowResolver;
import com.evvinex.caredroid.careapp.ui.modules.flow.owlcard.PharmacyDiscountCardResolver;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.PharmacyFlowResolver;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.OrderFlowParameters;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.TransferPharmacyFlowResolver;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.WebFlowResolver;
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentResolver;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FlowResolver extends ModuleResolver {
    public static final String TAG = "FlowResolver";
    /**
     * Matcher pattern bound in Config: any single segment after make_offer, the slot that
     * generateMakeOfferCiUri fills with the offer name.
     */
    public static final Uri MAKE_OFFER_CIURI = ModuleCiUri.newBuilder()
            .segment(Config.CIURI_MAKE_OFFER)
            .segment("*")
            .build();
    /**
     * Matcher pattern for people/<person uid>/webflows, the shape generateWebFlowUri produces; the
     * wildcard takes any person uid.
     */
    public static final Uri WEBFLOWS_URI = ModuleCiUri.newBuilder()
            .segment("people")
            .segment("*")
            .segment(Config.CIURI_WEBFLOWS)
            .build();
    public static final String ONBOARDING_FLOW_PHARMACY_OFFER_NAME = "pharmacy_partner";
    public static final String ONBOARDING_FLOW_UTM_SOURCE = "onboarding";
    public static final String ONBOARDING_FLOW_UTM_MEDIUM = "onboarding_flow";
    public static final String ONBOARDING_FLOW_UTM_CAMPAIGN_MEDS = "onboarding_meds";
    public static final String ONBOARDING_FLOW_UTM_CAMPAIGN_PHARMACY = "onboarding_pharmacy";
    public static final String ONBOARDING_FLOW_UTM_CAMPAIGN_TRACKERS = "onboarding_trackers";
    public static final String ONBOARDING_FLOW_UTM_CAMPAIGN_EXPLORE = "onboarding_explore";
    /**
     * Query keys written by generateWebFlowUri and generateMakeOfferCiUri; code that reads these
     * URIs back must use the same keys.
     */
    public static final String QUERY_PARAM_NAME = "name";
    public static final String URI_PARAMETER_UTM_CAMPAIGN = "utm_campaign";
    public static final String URI_PARAMETER_UTM_MEDIUM = "utm_medium";
    public static final String URI_PARAMETER_UTM_SOURCE = "utm_source";
    public static final String URI_PARAMETER_VARIANT = "variant";
    public static final String URI_PARAMETER_MEDICATIONS = "medications";

    /**
     * Instance initializers run after the superclass constructor returns, so these delegates see
     * the inherited mAppContext and mConfig as it set them. Order matters: preResolveCiUri uses
     * the first delegate that supports an offer, resolveCiUri the last, and postResolveCiUri all
     * of them.
     */
    public List<BaseFlowResolverDelegate> mFlowResolvers = Collections.unmodifiableList(Arrays.asList(
            new WebFlowResolver(mAppContext, mConfig),
            new PharmacyFlowResolver(mAppContext, mConfig),
            new PaymentResolver(mAppContext, mConfig),
            new PharmacyDiscountCardResolver(mAppContext, mConfig),
            new TransferPharmacyFlowResolver(mAppContext, mConfig),
            new RetailFlowResolver(mAppContext, mConfig)));

    public FlowResolver(@NonNull Context context, @NonNull ModuleConfig config) {
        super(context, config);
    }

    /**
     * Bare make-offer URI with no query parameters, matching MAKE_OFFER_CIURI.
     */
    public static Uri generateMakeOfferCiUri(@NonNull String offerName) {
        return ModuleCiUri.newBuilder()
                .segment(Config.CIURI_MAKE_OFFER)
                .segment(offerName)
                .build();
    }

    /**
     * Offer name and UTM values come from the loader; the variant is left unset.
     */
    public static Uri generateMakeOfferCiUri(@NonNull PharmacyRefillLoader pharmacyRefillLoader,
                                             @Nullable String medicationIds) {
        return generateMakeOfferCiUri(pharmacyRefillLoader.getOfferName(),
                pharmacyRefillLoader.getOfferSource(),
                pharmacyRefillLoader.getOfferMedium(),
                pharmacyRefillLoader.getOfferCampaign(),
                medicationIds);
    }

    /**
     * No variant and no medications; unset values add no query parameter.
     */
    public static Uri generateMakeOfferCiUri(@NonNull String offerName,
                                             @Nullable String utmSource,
                                             @Nullable String utmMedium,
                                             @Nullable String utmCampaign) {
        return generateMakeOfferCiUri(offerName, utmSource, utmMedium, utmCampaign, null, null);
    }

    public static Uri generateMakeOfferCiUri(@NonNull String offerName,
                                             @Nullable String utmSource,
                                             @Nullable String utmMedium,
                                             @Nullable String utmCampaign,
                                             @Nullable String medicationIds) {
        return generateMakeOfferCiUri(offerName, utmSource, utmMedium, utmCampaign, null, medicationIds);
    }

    /**
     * Each optional value is appended only when it is neither null nor empty, in the order source,
     * medium, campaign, variant, medications. For example, ("pharmacy_partner", "onboarding",
     * "onboarding_flow", "onboarding_meds", null, "") gives make_offer/pharmacy_partner with only
     * utm_source, utm_medium and utm_campaign.
     */
    public static Uri generateMakeOfferCiUri(@NonNull String offerName,
                                             @Nullable String utmSource,
                                             @Nullable String utmMedium,
                                             @Nullable String utmCampaign,
                                             @Nullable String variant,
                                             @Nullable String medicationIds) {
        ModuleCiUri builder = ModuleCiUri.newBuilder()
                .segment(Config.CIURI_MAKE_OFFER)
                .segment(offerName);
        if (!TextUtils.isEmpty(utmSource)) {
            builder.withParameter(FlowResolver.URI_PARAMETER_UTM_SOURCE, utmSource);
        }
        if (!TextUtils.isEmpty(utmMedium)) {
            builder.withParameter(FlowResolver.URI_PARAMETER_UTM_MEDIUM, utmMedium);
        }
        if (!TextUtils.isEmpty(utmCampaign)) {
            builder.withParameter(FlowResolver.URI_PARAMETER_UTM_CAMPAIGN, utmCampaign);
        }
        if (!TextUtils.isEmpty(variant)) {
            builder.withParameter(FlowResolver.URI_PARAMETER_VARIANT, variant);
        }
        if (!TextUtils.isEmpty(medicationIds)) {
            builder.withParameter(FlowResolver.URI_PARAMETER_MEDICATIONS, medicationIds);
        }
        return builder.build();
    }

    /**
     * Same as the full form with medications left out.
     */
    public static Uri generateMakeOfferCiUriWithVariant(@NonNull String offerName,
                                                        @Nullable String utmSource,
                                                        @Nullable String utmMedium,
                                                        @Nullable String utmCampaign,
                                                        @Nullable String variant) {
        return generateMakeOfferCiUri(offerName, utmSource, utmMedium, utmCampaign, variant, null);
    }

    /**
     * For example, person uid "p1" gives people/p1/webflows with the offer URL under the "name"
     * parameter, which fits WEBFLOWS_URI.
     */
    public static Uri generateWebFlowUri(@NonNull String offerUrl, @NonNull String personUid) {
        return ModuleCiUri.newBuilder()
                .segment("people")
                .segment(personUid)
                .segment(Config.CIURI_WEBFLOWS)
                .withParameter(QUERY_PARAM_NAME, offerUrl)
                .build();
    }

    @Override
    public void postResolveCiUri(@NonNull BaseActivity baseActivity,
                                 @NonNull Uri orderActionUri,
                                 @NonNull Uri offerUri,
                                 @NonNull Result result) {
        // Here the offer name comes from offerUri, while the pre-resolve and resolve steps read it
        // from the ci uri inside orderActionUri.
        String offerName = BaseFlowResolverDelegate.getOfferName(offerUri);

        // Notify every resolver supporting the offer that the result has arrived
        for (BaseFlowResolverDelegate flowResolver : mFlowResolvers) {
            if (flowResolver.supportedOfferNames().contains(offerName)) {
                flowResolver.postResolveCiUri(baseActivity, orderActionUri, offerUri, result);
            }
        }

        // Delegates have already been notified at this point. A FeatureUnavailableException gets
        // no generic error toast or trace event; any other failure shows the alert and logs the
        // exception message.
        if (!result.isSuccess() && !(result.getException() instanceof FeatureUnavailableException)) {
            CareDroidToast.showText(baseActivity, R.string.error_something_went_wrong, CareDroidToast.Style.ALERT);
            Analytics.getInstance().trackEvent(Analytics.Event.builder()
                    .event("Trace")
                    .name(BaseFlowResolverDelegate.getOfferName(offerUri))
                    .customProperty("Reason", result.getException().getMessage())
                    .build());
        }
    }

    @Override
    public boolean preResolveCiUri(@NonNull BaseActivity baseActivity, @NonNull Uri orderActionUri) {
        // Checked before any delegate is asked; returning true marks the event as consumed, so no
        // delegate runs while offline.
        if (!NetworkController.getInstance().isOnline()) {
            CareDroidToast.showText(baseActivity, R.string.error_check_internet, CareDroidToast.Style.ALERT);
            Analytics.getInstance().trackEvent(Analytics.Event.builder()
                    .event("Trace")
                    .name(BaseFlowResolverDelegate.getOfferName(ModuleResolver.getCiUri(orderActionUri)))
                    .customProperty("Reason", "No network connection")
                    .build());
            return true;
        }

        String offerName = BaseFlowResolverDelegate.getOfferName(ModuleResolver.getCiUri(orderActionUri));

        // Return whether the first found resolver for the given offer name consumed the pre-resolve
        // event. If no resolver supports the offer, this call returns false
        for (BaseFlowResolverDelegate flowResolver : mFlowResolvers) {
            if (flowResolver.supportedOfferNames().contains(offerName)) {
                return flowResolver.preResolveCiUri(baseActivity, orderActionUri);
            }
        }

        return false;
    }

    @Override
    public Uri resolveCiUri(@NonNull Uri orderActionUri) throws Exception {
        // Fallback used when no delegate in the list supports the offer name.
        ModuleResolver flowResolver = new WebFlowResolver(mAppContext, mConfig);
        String offerName = BaseFlowResolverDelegate.getOfferName(ModuleResolver.getCiUri(orderActionUri));

        // debugForceFlowBehaviour returns false, so in practice the loop below chooses the
        // resolver.
        if (debugForceFlowBehaviour()) {
            flowResolver = DebugPrefs.get().getBoolean("FORCE_ORDER_FLOW_WEB_VERSION")
                    ? new PharmacyFlowResolver(mAppContext, mConfig)
                    : new PharmacyFlowResolver(mAppContext, mConfig);
        } else {
            // Use the last resolver in the list that supports the given offer name;
            // the web flow resolver is the fallback.
            for (BaseFlowResolverDelegate flowResolver_ : mFlowResolvers) {
                // There is no break, so later matches replace earlier ones. If two delegates claim
                // the same offer name, the later one resolves here while preResolveCiUri asks the
                // earlier one.
                if (flowResolver_.supportedOfferNames().contains(offerName)) {
                    flowResolver = flowResolver_;
                }
            }
        }

        return flowResolver.resolveCiUri(orderActionUri);
    }

    /**
     * Module uri of the native order flow for the offer: the module from resolveFlowModule, for the
     * person, with the ci uri and the order flow parameters under the keys the order flows read.
     * The parameters come from the person's newest order for the offer, else from the server's.
     */
    public Uri buildNativeOrderUri(@NonNull Uri moduleUri, @NonNull Uri ciUri, @NonNull String offerName) throws Exception {
        // Person whose order is looked up; it is also the person the returned module URI targets.
        final long personLocalId = getPersonLocalIdOrDefault(moduleUri);
        final OrderDao orderDao = Content.get().getSyncableDao(Order.class);
        // Sorted by updated_at descending and limited to non-deleted orders of this person and
        // offer, so queryForFirst returns the newest one or null.
        Order order = orderDao.queryBuilder()
                .orderBy("updated_at", false)
                .where()
                .eq(Order.PERSON_LOCAL_ID, personLocalId).and()
                .eq(Order.OFFER_NAME, offerName).and()
                .eq("is_deleted", false)
                .queryForFirst();
        if (order == null) {
            // The server resumes the person's order for the offer, or opens a new one.
            final Person person = OrmLiteUtils.queryPersonById(personLocalId);
            order = OrdersApi.resume(SessionController.getInstance().get(), person, offerName);
            // A null result from resume means there is nothing to continue, so a new order is
            // posted.
            if (order == null) {
                order = OrdersApi.post(SessionController.getInstance().get(), person, offerName);
            }
        }
        // The ci uri and the parameters travel as parcelable arguments under "ciuri" and
        // OrderFlowParameters.KEY. The target module comes from resolveFlowModule, so a subclass
        // override redirects the whole flow.
        return ModuleUri.performActionEdit()
                .withParcelableArgument("ciuri", ciUri)
                .withParcelableArgument(OrderFlowParameters.KEY, buildOrderFlowParameters(order, ciUri, moduleUri).build())
                .withOrientation(1)
                .forPerson(personLocalId)
                .on(resolveFlowModule(offerName))
                .build();
    }

    /**
     * The person's promoted pharmacy and whether a payment method is stored; subclasses add what
     * their flow reads.
     */
    public OrderFlowParameters.Builder buildOrderFlowParameters(@NonNull Order order, @NonNull Uri ciuri, @NonNull Uri moduleUri) {
        // The person is re-read from the order's own person local id rather than from the module
        // URI. hasPaymentInfo is true whenever PaymentController returns any payment info for that
        // person.
        return new OrderFlowParameters.Builder(PharmacyQueryableKt.promotedPharmacy(OrmLiteUtils.queryPersonById(order.getPersonLocalId())))
                .hasPaymentInfo(PaymentController.getInstance().getPaymentInfo(order.getPersonLocalId()) != null);
    }

    /**
     * Name of the module that runs the native order flow of the offer; this resolver's own module
     * unless a subclass names another.
     */
    public String resolveFlowModule(@NonNull String nativeOfferName) {
        // When this resolver is built by the flow module's Config, this is "flow".
        return mConfig.getName();
    }

    /**
     * Always false, so resolveCiUri never takes its debug branch.
     */
    private boolean debugForceFlowBehaviour() {
        return false;
    }
}
