/*
 * Resolves the Settings module URI into a module action URI that opens the main settings view for
 * the person carried by the incoming URI. resolveCiUri packs a MAIN SettingsParameters as JSON
 * action parameters, attaches slide-up enter and slide-down return animations, and targets the
 * "settings" module. The pre- and post-resolve hooks do no work.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ActivityAnimationOptions;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

/**
 * {@link ModuleResolver} implementation for the Settings module.<br>
 *
 */
public class SettingsResolver extends ModuleResolver {

    /**
     * Built once, at class load, from the shared module URI builder with the single "settings"
     * segment.
     */
    public static final Uri SETTINGS_URI =
            ModuleCiUri.newBuilder().segment("settings").build();

    /* Constructors */

    public SettingsResolver(final Context context, final ModuleConfig moduleConfig) {
        super(context, moduleConfig);
    }

    /* Overrides */

    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri ciUri) {
        // Returns false without acting on the activity or the URI, leaving all resolution to
        // resolveCiUri.
        return false;
    }

    @Override
    public Uri resolveCiUri(Uri ciUri) throws Exception {

        // Always show the main settings view.
        final SettingsParameters.ViewType viewType = SettingsParameters.ViewType.MAIN;

        // Build action parameters + info.
        final String actionParameters =
                SettingsParameters.create(viewType).toActionParameters();

        // Prepare CiUri.
        final ModuleUri.EntityUri moduleUriBuilder = ModuleUri.performActionEdit(actionParameters)
                .withEnterActivityOptions(ActivityAnimationOptions.create(R.anim.slide_up, R.anim.slide_up))
                .withReturnActivityOptions(ActivityAnimationOptions.create(R.anim.slide_down, R.anim.slide_down))
                .forPerson(ciUri).on("settings");

        // The incoming ciUri itself is handed to forPerson, so no person id is extracted here. The
        // viewType is fixed to MAIN, so the contents of ciUri never change which view opens.
        return moduleUriBuilder.build();
    }

    @Override
    public void postResolveCiUri(final BaseActivity activity, final Uri ciUri, final Uri resolvedUri,
                                    final Result actionRequestResult) {
        // Nothing to do.
    }

}
