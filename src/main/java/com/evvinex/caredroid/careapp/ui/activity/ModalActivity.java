/*
 * Shows a module URI in a transparent modal window. createIntent packs the uri, the return
 * animation options and a bottom-navigation flag; onCreate checks them and sizes the window, and
 * onPostCreate loads the uri into the view host fragment. When opened with bottom navigation, the
 * height is capped above the bar, and a touch released below the cap finishes the modal with its
 * coordinates as the result. Results from child activities end the modal with the same result
 * unless a sub-module is active.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.ActivityAnimationOptions;
import com.evvinex.caredroid.careapp.ui.modules.ModuleHostFragment;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class ModalActivity extends BaseActivity {
    // ===========================================================================================
    // CONSTS
    // ===========================================================================================

    public static final String TAG = ModalActivity.class.getSimpleName();

    /**
     * Also used as the result code when the modal is closed by a tap outside it.
     */
    public static final int MODULE_REQUEST_ID = Authorities.createRequestId(TAG, "module");
    public static final String EXTRA_WITH_BOTTOM_NAV = Authorities.createExtraConst("bottomNav");
    public static final String MODULE_REQUEST_END_CLICK_DATA = Authorities.createExtraConst("module_request_end_click_data");

    // ===========================================================================================
    // MEMBERS
    // ===========================================================================================

    public boolean mMaxHeightOverriden;
    public ActivityAnimationOptions mReturnActivityOptions = null;
    public int mMaxHeight = 0;

    // ================================================================================================
    // METHODS
    // ================================================================================================

    @LayoutRes
    @Override
    public int getLayoutId() {
        return R.layout.activity_module;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window is transparent from the first layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onCreate(savedInstanceState);
        // Without a navigation uri there is nothing to load, so the modal toasts and finishes; the
        // return skips all further setup.
        if (getIntent().getParcelableExtra(BaseActivity.EXTRA_NAVIGATION_URI) == null) {
            Toast.makeText(this, "Sender did not pass in a uri to load", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The options are stored as a parcelable inside a bundle extra under the same key; finish
        // uses them for the closing transition.
        mReturnActivityOptions = getIntent().getBundleExtra(BaseActivity.EXTRA_RETURN_ACTIVITY_OPTIONS)
                .getParcelable(BaseActivity.EXTRA_RETURN_ACTIVITY_OPTIONS);

        setFinishOnTouchOutside(false);
        // Runs before the host fragments are attached, so they start in a container that already
        // has its capped height.
        setupMaxHeight();

        attachHostFragments();
    }

    public static Intent createIntent(Context context, Uri uri, Bundle returnActivityOpts, boolean withBottomNav) {
        final Intent intent = new Intent(context, ModalActivity.class);
        // Records the caller's class along with the other extras.
        intent.putExtra(BaseActivity.EXTRA_FROM, context.getClass());
        intent.putExtra(BaseActivity.EXTRA_NAVIGATION_URI, uri);
        intent.putExtra(BaseActivity.EXTRA_RETURN_ACTIVITY_OPTIONS, returnActivityOpts);
        intent.putExtra(EXTRA_WITH_BOTTOM_NAV, withBottomNav);
        return intent;
    }

    @Override
    public int getHeightPixels() {
        // Callers get the capped height when one is set, and the base height otherwise.
        return (mMaxHeight > 0) ? mMaxHeight : super.getHeightPixels();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputed on configuration changes, because the display height changes, for example on
        // rotation.
        setupMaxHeight();
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        //Load content inline as soon as possible
        loadInline(getUri(), mModuleHostViewFragment);
    }

    @Override
    public void onModuleEndAsked() {
        // Close modal
        if (mModuleHostDetailsFragment != null && mModuleHostDetailsFragment.getUri() != Uri.EMPTY) {
            unloadInline(mModuleHostDetailsFragment);
        } else {
            super.onModuleEndAsked();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // While a sub-module is active, the modal stays open; otherwise any child result,
        // including a cancel, is passed to the caller.
        if (!mSubModuleActive) {
            //Return whatever result we got
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the return options set the closing animation.
        if (mReturnActivityOptions != null) {
            overridePendingTransition(mReturnActivityOptions.getEnterAnimResId(), mReturnActivityOptions.getExitAnimResId());
        }
    }

    /**
     * Session events need no handling in the modal, so these callbacks are left empty.
     */
    @Override
    public void onSessionLoginStarted() {

    }

    @Override
    public void onSessionLoginFailed(CareDroidException ex) {

    }

    @Override
    public void onSessionLoginFinished() {

    }

    @Override
    public void onSessionLogoutStarted() {

    }

    @Override
    public void onSessionLogoutFailed(CareDroidException ex) {

    }

    @Override
    public void onSessionLogoutFinished() {

    }

    /**
     * Limits the modal height to the space above the bottom navigation when it is shown
     */
    private void setupMaxHeight() {
        // Bottom nav module details
        boolean hasBottomNavigation = getIntent().getBooleanExtra(EXTRA_WITH_BOTTOM_NAV, false);
        if (mCoordinatorLayout != null && hasBottomNavigation) {
            // Example: a 1920px display with a 168px navigation bar and a 72px status bar gives a
            // cap of 1680px.
            mMaxHeight = getResources().getDisplayMetrics().heightPixels - ViewUtils.getNavigationViewHeight(this) - ViewUtils.getStatusBarHeight(this);
            mCoordinatorLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mMaxHeight));
            // Turns on the outside-tap check in onTouchEvent; without bottom navigation it stays
            // false.
            mMaxHeightOverriden = true;
        } else {
            // Bottom sheet max height
            mMaxHeight = 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //Handle onClick outside modal
        if (event.getAction() == MotionEvent.ACTION_UP && mMaxHeightOverriden) {
            // Only the release of a touch counts, and only below the cap; with a 1680px cap, a
            // release at y=1700 closes the modal, while one at y=1600 does not.
            if (event.getY() > mMaxHeight) {
                //Send click coordinates if any to calling activity
                Intent returnIntent = new Intent();
                returnIntent.putExtra(MODULE_REQUEST_END_CLICK_DATA, ModuleRequestEndClickData.point(event.getX(), event.getY()));

                // Returns MODULE_REQUEST_ID as the result code, not RESULT_OK, so the caller can
                // tell a tap outside from other results.
                setResult(MODULE_REQUEST_ID, returnIntent);
                finish();
            }
        }

        return super.onTouchEvent(event);
    }
}
