package com.evvinex.caredroid.careapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.evvinex.caredroid.JobTestSupport;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The session hand-over: refused to any caller but the one partner package with its pinned certificate. */
@RunWith(RobolectricTestRunner.class)
public class MigrationActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Activity callFrom(String callingPackage) {
        ActivityController<MigrationActivity> controller = Robolectric.buildActivity(MigrationActivity.class, new Intent(context, MigrationActivity.class));
        shadowOf(controller.get()).setCallingPackage(callingPackage);
        return controller.create().get();
    }

    @Test
    public void sessionIsRefusedToOtherCallersAndToAnUnknownCertificate() throws Exception {
        JobTestSupport.signUp();

        Activity other = callFrom("com.example.other");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        assertNull(shadowOf(other).getResultIntent());

        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.walmart.caredroid";
        partner.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf(context.getPackageManager()).installPackage(partner);
        Activity unknownCertificate = callFrom("com.walmart.caredroid");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unknownCertificate).getResultCode());
        assertNull(shadowOf(unknownCertificate).getResultIntent());
    }
}
