/*
 * Turns a referral module URI into a module URI that opens the system share chooser with a
 * referral link in its text, or throws CareDroidException when there is no link. resolveCiUri does
 * all the work. The pre- and post-resolve hooks have no side effects, and preResolveCiUri returns
 * false.
 */
package com.evvinex.caredroid.careapp.ui.modules.referral;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.BranchIoController;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class SendReferralResolver extends ModuleResolver {

    /**
     * Path pattern send_referral/branchio that this resolver answers to, built with the same
     * ModuleCiUri builder the other module resolvers use.
     */
    public static final Uri SEND_REFERRAL_URI = ModuleCiUri.newBuilder()
        .segment("send_referral")
        .segment("branchio")
        .build();

    public SendReferralResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @Override
    public Uri resolveCiUri(Uri uri) throws CareDroidException {
        Uri startUri = null;
        Uri ciUri = getCiUri(uri);
        BranchIoController.getInstance();
        BranchIoController.getLinkData();
        // No referral link is available here, so resolving ends in the exception below
        String testLink = null;
        // With a non-empty link, this builds a plain-text ACTION_SEND intent. The subject comes
        // from a string resource and the body is a formatted string with the link inserted. The
        // intent is wrapped in a titled chooser and becomes a start-activity module URI marked
        // forEveryone.
        if (!TextUtils.isEmpty(testLink)) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, mAppContext.getString(R.string.module_send_referral_subject));
            shareIntent.putExtra(Intent.EXTRA_TEXT, mAppContext.getString(R.string.module_send_referral_body, testLink));
            shareIntent = Intent.createChooser(shareIntent, mAppContext.getString(R.string.module_send_referral_title));

            startUri = ModuleUri.performActionStartActivity(shareIntent)
                .forEveryone()
                .build();
        }
        // startUri is set only inside the share branch, so this null check turns a missing link
        // into the exception, whose message carries the incoming ci URI.
        if (startUri == null) {
            throw new CareDroidException("Failed to resolve ciurl for sending referral: " + ciUri);
        }
        return startUri;
    }

    @Override
    public void postResolveCiUri(BaseActivity activity, Uri uri, Uri moduleUri, Result result) {
        // NOOP
    }

    /**
     * Returns false with no side effects.
     */
    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri uri) {
        // NOOP
        return false;
    }
}
