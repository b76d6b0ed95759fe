/*
 * Turns a start-scanning ciuri for a person into a module URI that opens the promote screen. The
 * pattern built here is what Config binds this resolver to. resolveCiUri requires the person to
 * exist and throws otherwise. The pre-resolve and post-resolve hooks do nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.promote;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class MedicationsScanPromoteResolver extends ModuleResolver {

    /**
     * Matches people/<any>/medications/all/start-scanning; the "*" accepts any person segment.
     */
    public static final Uri MEDICATIONS_ALL_START_SCANNER_CIURI = ModuleCiUri.newBuilder()
            .segment("people").segment("*")
            .segment("medications").segment("all")
            .segment(Config.CIURI_START_SCANNING)
            .build();

    public MedicationsScanPromoteResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @Override
    public Uri resolveCiUri(Uri ciuri) throws Exception {
        Uri result = Uri.EMPTY;
        Uri ciUri = getCiUri(ciuri);
        // With no person for the ciuri, a CiuriResolverException naming that ciuri is thrown, so
        // Uri.EMPTY is never returned.
        BaseCachedModel person = getPerson(ciUri);
        if (person == null) {
            throw new CiuriResolverException("Person missing for ciuri: " + ciUri);
        } else {
            // Uses the person's local id, not the ciuri segment, and asks for an edit action on
            // "medications_scan_promote".
            result = ModuleUri.performActionEdit()
                    .forPerson(person.getLocalId())
                    .on("medications_scan_promote")
                    .build();
        }
        return result;
    }

    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri ciuri) {
        // Returns false and does no work before resolution.
        return false;
    }

    @Override
    public void postResolveCiUri(BaseActivity activity, Uri ciuri, Uri moduleUrl, Result resultDescription) {}
}
