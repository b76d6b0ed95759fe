package com.evvinex.caredroid.careapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.share.ShareWithSomeoneEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.share.ShareWithSomeoneEditFragment$Callback;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

/**
 * Screen that invites a helper by e-mail for the person of its Uri, the e-mail prefilled from
 * KEY_BELOVED_EMAIL; it finishes once the invitation is stored and asks for its sync.
 */
public class SharedWithHelperActivity extends BaseActivity implements ShareWithSomeoneEditFragment$Callback {


    /**
     * DEBUG
     */
    public static final String TAG = SharedWithHelperActivity.class.getSimpleName();


    /* ********************************** */
    /* STATIC                             */
    /* ********************************** */


    public static final String KEY_BELOVED_EMAIL = Authorities.createExtraConst("belovedEmail");


    /* ********************************** */
    /* ACCESSORS                          */
    /* ********************************** */


    public static Intent createOpenSharedWithHelperIntent(Context context, Uri uri, String email) {
        return new Intent(context, SharedWithHelperActivity.class).putExtra(EXTRA_NAVIGATION_URI, uri).putExtra(KEY_BELOVED_EMAIL, email);
    }


    /* ********************************** */
    /* OVERRIDES                          */
    /* ********************************** */


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create or restore fragment
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(ShareWithSomeoneEditFragment.TAG) == null) {
            final ShareWithSomeoneEditFragment fragment = ShareWithSomeoneEditFragment.newInstance(getUri(), getIntent().getStringExtra(KEY_BELOVED_EMAIL));
            fragmentManager.beginTransaction().add(R.id.content_coordinator_root, fragment, ShareWithSomeoneEditFragment.TAG).commit();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_module;
    }


    @Override
    public void onSessionLoginStarted() {
        // Not used for this activity.
    }


    @Override
    public void onSessionLoginFailed(CareDroidException exception) {
        // Not used for this activity.
    }


    @Override
    public void onSessionLoginFinished() {
        // Not used for this activity.
    }


    @Override
    public void onSessionLogoutStarted() {
        // Not used for this activity.
    }


    @Override
    public void onSessionLogoutFailed(CareDroidException exception) {
        // Not used for this activity.
    }


    @Override
    public void onSessionLogoutFinished() {
        // Not used for this activity.
    }


    /* ********************************** */
    /* CALLBACK                           */
    /* ********************************** */


    @Override
    public void onBelovedHelperSomeoneEndAsked(EditState state) {
        if (state == EditState.SEND) {
            CareDroidToast.showText(this, getString(R.string.module_helpers_invitation_sent), CareDroidToast.Style.INFO, 0);
            // Content type 7, as the share module syncs its invitations.
            UiUtils.sync(this, ModuleUri.getPersonId(getUri()), new Integer[]{7});
            setResult(RESULT_OK);
            finish();
        } else {
            // The form stays open so the user can retry.
            CareDroidToast.showText(this, getString(R.string.error_something_went_wrong), CareDroidToast.Style.ALERT, 0);
        }
    }
}
