package com.evvinex.caredroid.careapp.ui.modules.profile;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.common.content.PersonQueryUtil;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

import java.util.List;
import java.util.Set;

public class ProfileUpdateResolver extends ModuleResolver
{
    // region Constants

    public static final String MEDICARE_ELIGIBLE = "medicare_eligible";
    public static final String SEGMENT_UPDATE = "update";

    /**
     * "0" sets eligibility to false; this pattern carries the update segment that
     * resolveCiUri requires.
     */
    public static final Uri PROFILE_UPDATE_MEDICARE_ELIGIBLE_FALSE_URI = ModuleCiUri.newBuilder().segment("people").segment("*").segment("profile").segment(SEGMENT_UPDATE).withParameter(MEDICARE_ELIGIBLE, "0").build();
    /**
     * Value "1" sets eligibility to true.
     */
    public static final Uri PROFILE_UPDATE_MEDICARE_ELIGIBLE_TRUE_URI = ModuleCiUri.newBuilder().segment("people").segment("*").segment("profile").segment(SEGMENT_UPDATE).withParameter(MEDICARE_ELIGIBLE, "1").build();

	// endregion

    // region Constructors

    public ProfileUpdateResolver(final Context context, final ModuleConfig config)
    {
        super(context, config);
    }

	// endregion

    // region Override Methods

    @Override
    public boolean preResolveCiUri(final BaseActivity activity, final Uri receivedUri)
    {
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
        final BaseCachedModel person = getPerson(ciUri);
        if (person == null) {
            // The exception is thrown before any settings are read or changed.
            throw new CiuriResolverException("Person missing for ciuri: " + ciUri);
        }

        final List<String> segments = ciUri.getPathSegments();
        final Set<String> queryParameterNames = ciUri.getQueryParameterNames();
        // The update runs only when the path contains the update segment and the query has
        // medicare_eligible. Any other matched URI leaves the settings untouched and still returns
        // Uri.EMPTY.
        if (segments != null && queryParameterNames != null)
        {
            if (segments.contains(SEGMENT_UPDATE) && queryParameterNames.contains(MEDICARE_ELIGIBLE))
            {
                // Android's getBooleanQueryParameter returns false for "false" or "0", ignoring
                // case, and true for any other present value. So "0" gives false and "1" gives
                // true.
                final boolean isMedicareEligible = ciUri.getBooleanQueryParameter(MEDICARE_ELIGIBLE, false);
                final Settings settings = PersonQueryUtil.getSettings(person.getLocalId());

                settings.setMedicareSelfSelectedEligibility(isMedicareEligible);

                // The row is updated in place, and a sync for this person is requested after the
                // write.
                Content.get().getSyncableDao(Settings.class, false).update(settings);

                UiUtils.sync(mAppContext, person.getLocalId());
            }
        }

        // Both the update path and the no-update path return this empty URI.
        return Uri.EMPTY;
    }

	// endregion
}
