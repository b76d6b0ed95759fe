package com.evvinex.caredroid.careapp.ui.modules.profile;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class ProfileResolver extends ModuleResolver
{
    // region Constants

    public static final Uri PROFILE_URI = ModuleCiUri.newBuilder().segment("people").segment("*").segment("profile").build();

    // endregion

    // region Constructors

    public ProfileResolver(final Context context, final ModuleConfig config)
    {
        super(context, config);
    }

    // endregion

    // region Override Methods

    @Override
    public boolean preResolveCiUri(final BaseActivity activity, final Uri receivedUri)
    {
        // Returns false and does no pre-resolution work.
        return false;
    }

    @Override
    public void postResolveCiUri(final BaseActivity activity, final Uri receivedUri, final Uri finalUri, final Result result)
    {
        return;
    }

    @Override
    public Uri resolveCiUri(final Uri receivedUri) throws Exception
    {
        final Uri ciUri = getCiUri(receivedUri);
        // getPerson looks the person up from the CI URI. If no person matches, the method throws
        // instead of returning a destination.
        final BaseCachedModel person = getPerson(ciUri);
        if (person == null)
        {
            throw new CiuriResolverException("Person missing for ciuri: " + ciUri);
        }

        // The result addresses the person by local id and passes view=profile as a parameter, so
        // the home module shows the profile modally.
        return ModuleUri.performActionView().modal().withParameter("view", "profile").forPerson(person.getLocalId()).on("home").build();
    }

    // endregion
}
