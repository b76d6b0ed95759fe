/*
 * Resolves the medications adherence route into a view action for the current person.
 * MEDICATIONS_ADHERENCE_URI is the pattern this resolver is registered under. resolveCiUri turns
 * the incoming URI into a module view URI on "adherence", carrying AdherenceParameters that are
 * built at the moment of resolution.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceParameters;

import org.joda.time.DateTime;

public class MedicationsAdherenceResolver extends SimpleModuleViewResolver {

    public static final Uri MEDICATIONS_ADHERENCE_URI = ModuleCiUri
            .newBuilder()
            .segment("people")
            .segment("*")
            .segment("medications")
            .segment("all")
            .segment("adherence")
            .build();

    public MedicationsAdherenceResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @Override
    public Uri resolveCiUri(Uri egUri) throws Exception {
        // The converted URI is used only in the error message; the result is built from the
        // current person, not from this URI.
        final Uri ciUri = ModuleResolver.getCiUri(egUri);
        final long personLocalId = getCurrentPersonLocalId();
        // A local id of 0 means no current person, so resolution fails rather than building a view
        // for person 0.
        if (personLocalId == 0l) {
            throw new CiuriResolverException("Current person local id invalid for ciuri: " + ciUri);
        }
        return ModuleUri
                .performActionView()
                .withParcelableArgument(AdherenceFragment.KEY_PARAMETERS, new AdherenceParameters(DateTime.now()))
                .forPerson(personLocalId)
                .on("adherence")
                .build();
    }
}
