/*
 * Maps the external ciuri made of the segments make_offer and insurance_bor to the internal
 * insurance_flow edit action for the same person. resolveCiUri passes the incoming link on as the
 * ciuri parcelable argument, which InsuranceFlowFragment later reads to add UTM pairs to every
 * analytics event. The pre and post hooks do no work.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.insurance;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class InsuranceFlowResolver extends ModuleResolver {

    public static final String TAG = "InsuranceFlowResolver";

    public static final String CIURI_MAKE_OFFER = "make_offer";
    public static final String OFFER_NAME_INSURANCE = "insurance_bor";
    /**
     * Built only from path segments, with no query, so matching against it must ignore query
     * parameters.
     */
    public static final Uri CIURI = ModuleCiUri.newBuilder().segment(CIURI_MAKE_OFFER).segment(OFFER_NAME_INSURANCE).build();

    public InsuranceFlowResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    public static boolean isValidCiUri(@Nullable Uri uri) {
        // The query is cleared before comparing, so the same path with appended tracking
        // parameters such as utm_source still counts as valid.
        return uri != null && uri.buildUpon().clearQuery().build().equals(CIURI);
    }

    @Override
    public boolean preResolveCiUri(@Nullable BaseActivity activity, @Nullable Uri ciUri) {
        return false;
    }

    @Override
    public Uri resolveCiUri(@NonNull Uri ciUri) throws Exception {
        final Uri deepLinkUri = getCiUri(ciUri);
        return ModuleUri.performActionEdit().withParcelableArgument("ciuri", deepLinkUri)
                .forPerson(ciUri).on("insurance_flow").build();
    }

    @Override
    public void postResolveCiUri(@Nullable BaseActivity activity, @NonNull Uri ciUri, @NonNull Uri internalUri, @NonNull Result result) {
        // Nothing to do here.
    }
}
