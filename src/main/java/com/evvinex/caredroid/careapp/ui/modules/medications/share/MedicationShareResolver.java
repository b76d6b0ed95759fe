/*
 * Turns an incoming medications share URI into a modal view action on the share previews screen
 * for one person. resolveCiUri returns Uri.EMPTY when the URI holds no person id or no person is
 * found for it. Both hooks around resolution do nothing: preResolveCiUri always returns false, and
 * postResolveCiUri is empty.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class MedicationShareResolver extends ModuleResolver {

    public static final String TAG = MedicationShareResolver.class.getSimpleName();

    public static final Uri MEDICATIONS_ALL_EXPORT_CIURI = ModuleCiUri.newBuilder()
            .segment("people")
            .segment("*")
            .segment("medications")
            .segment("all")
            .segment("export").build();

    public MedicationShareResolver(
            @NonNull final Context applicationContext,
            @Nullable final ModuleConfig moduleConfig) {
        super(applicationContext, moduleConfig);
    }

    @Override
    @NonNull
    public Uri resolveCiUri(@NonNull final Uri intentUri) throws Exception {
        // Stays empty unless both the person id and the person lookup succeed.
        Uri ciUri = Uri.EMPTY;
        final Uri internalUri = getCiUri(intentUri);
        final String personId = getPersonId(internalUri);
        // An empty person id skips the person lookup entirely.
        if (!TextUtils.isEmpty(personId)) {
            final BaseCachedModel person = getPerson(internalUri);
            if (person != null) {
                // A modal view action keyed by the person's local id, aimed at the same screen
                // name the previews fragment uses for its viewer action.
                ciUri = ModuleUri.performActionView()
                        .modal()
                        .forPerson(person.getLocalId())
                        .on("medications_share_previews").build();
            }
        }
        return ciUri;
    }

    @Override
    public void postResolveCiUri(
            @NonNull final BaseActivity activity,
            @NonNull final Uri coreIntentUri,
            @Nullable final Uri ciUri,
            @NonNull final Result result) {

    }

    @Override
    public boolean preResolveCiUri(
            @NonNull final BaseActivity activity,
            @NonNull final Uri ciUri) {
        // Always false, whatever the activity or URI.
        return false;
    }

}
