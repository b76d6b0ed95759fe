/*
 * Resolves an external cluster Uri for a person's inbox into an internal module Uri. resolveCiUri
 * derives the ci Uri, loads the person from it, and builds a view action that opens that person's
 * home with its view parameter set to inbox. preResolveCiUri just returns false, and
 * postResolveCiUri does nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

/**
 * {@link com.evvinex.caredroid.careapp.ui.modules.ModuleResolver} implementation for the messages module.
 */
public class InboxResolver extends ModuleResolver {

    // --- Properties

    public static final Uri INBOX_URI = ModuleCiUri.newBuilder().segment("people").segment("*").segment("inbox").build();

    // --- ModuleResolver

    /**
     * Creates the resolver.
     *
     * @param context the context.
     * @param config  the configuration.
     */
    public InboxResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @Override
    public boolean preResolveCiUri(@NonNull BaseActivity activity, Uri ciUri) {
        return false;
    }

    @NonNull
    @Override
    public Uri resolveCiUri(Uri clusterUri) throws Exception {
        Uri internalUri = Uri.EMPTY;

        Uri ciUri = getCiUri(clusterUri);
        BaseCachedModel person = getPerson(ciUri);
        if (person == null) {
            // Without a person there is no local id to build from, so resolution fails with the ci
            // Uri in the message.
            throw new CiuriResolverException("Person missing for ciuri: " + ciUri);
        }
        // The target is the person's home screen carrying view=inbox, keyed by the person's local
        // id rather than any id in the external Uri.
        internalUri = ModuleUri.performActionView()
                .withParameter("view", "inbox")
                .forPerson(person.getLocalId())
                .on("home")
                .build();
        return internalUri;
    }

    @Override
    public void postResolveCiUri(@NonNull BaseActivity activity, Uri ciUri, Uri internalUri, Result data) {

    }
}
