/*
 * Action mode for a selected InsurancePlan that offers deletion, handing the work to an
 * InsurancePlanDeleteAction built with the given URI and callback and set not to close the module
 * afterwards.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.InsurancePlan;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

public final class InsurancePlanActionMode extends EntityDeleteActionMode<InsurancePlan> {

    public InsurancePlanActionMode(final Activity activity, final Uri uri, final ModuleCallback callback, final InsurancePlan insurancePlan) {
        super(activity);
        setEntityAction(new InsurancePlanDeleteAction(activity, uri, callback, false, insurancePlan));
    }
}
