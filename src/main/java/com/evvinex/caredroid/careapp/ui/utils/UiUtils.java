package com.evvinex.caredroid.careapp.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

import java.lang.reflect.Method;

/**
 * UI functional utils specific for the project
 */
public final class UiUtils {

    //============================================================
    // SYSTEM BAR
    //============================================================

    @SuppressWarnings("deprecation")
    public static void applyStatusBarBackground(Window window, int color) {
        // Any failure, such as missing window methods on older platforms, is ignored and the
        // status bar stays unchanged.
        try {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } catch (Exception ignored) {
        }
    }

    public static void applyLightSystemUiBar(Activity activity) {
        if (PlatformUtils.hasMarshmallow()) {
            View decor = activity.getWindow().getDecorView();
            // This replaces all system UI visibility flags with this single one instead of
            // combining them.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    //============================================================
    // NAVIGATION BAR
    //============================================================

    public static void applyLightSystemUiNavigationBar(Activity activity) {
        if (PlatformUtils.hasOreo()) {
            View decor = activity.getWindow().getDecorView();
            // This also replaces any existing flags, including a light status bar set by
            // applyLightSystemUiBar.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    //============================================================
    // NETWORK UI UTILS
    //============================================================

    /**
     * Helper to toast user about the fact that he's trying to do actions without being connected
     * to network.
     *
     * @param context application context
     */
    public static void toastNoInternet(final Context context) {
        // Posted to the main looper so callers on background threads can show the toast.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                CareDroidToast.makeText(context, R.string.error_no_internet, CareDroidToast.Style.ALERT).show();
            }
        });
    }

    /**
     * Helper to know if it's allowed to make changes in the model
     *
     * @return true if edition allowed, false otherwise
     */
    public static boolean allowNetworkEdition() {
        // Editing is allowed when signed out or online; a signed-in offline user is blocked.
        SessionController sessionController = SessionController.getInstance();

        boolean sessionActive = sessionController.isSessionActive();
        boolean networkAvailable = NetworkController.getInstance().isOnline();

        return !sessionActive || networkAvailable;
    }

    /**
     * Checks if editon is allowed according to the edited object
     *
     * @param model model to edit
     * @return true if edition allowed
     */
    public static <T extends BaseCachedModel> boolean allowEdition(T model) {
        // New models can be edited offline because they have not yet been stored on the server.
        return allowNetworkEdition() || model.isNew();
    }

    //============================================================
    // SYNC UTILS
    //============================================================

    /**
     * Fires a full sync for all content for all registered persons
     *
     * @param context the context
     * @return always true
     */
    public static boolean fullSync(Context context) {
        // Person id 0 is ignored on the full path.
        return sync(context, 0L, true);
    }

    /**
     * Fires a full sync for all content for selected person
     *
     * @param context  the context
     * @param personId the id of the person for which we want to sync
     * @return always true
     */
    public static boolean sync(Context context, long personId) {
        return sync(context, personId, false);
    }

    /**
     * Fires a full sync for selected type of data
     *
     *
     * @param context         the context
     * @param contentTypeList the types of content to sync
     * @return always true
     */
    public static boolean syncWithContentType(Context context, Integer... contentTypeList) {
        // The null is cast as the arguments parameter, so this selects the content-type overload
        // with arguments.
        return sync(context, null, contentTypeList);
    }

    /**
     * Fires a full sync for all registered persons or for the selected person
     *
     * @param context  the context
     * @param personId the id of the person for which we want to sync
     * @param full     true to enforce a full sync, false otherwise
     * @return always true
     */
    public static boolean sync(final Context context, long personId, boolean full) {
        // When offline, the sync is skipped and only signed-in users are told why; the return
        // value is true in every case.
        if (NetworkController.getInstance().isOnline()) {
            if (full) {
                SyncService.syncFull(context);
            } else {
                SyncService.syncFullForPerson(context, personId);
            }
        } else if (SessionController.getInstance().isSessionActive()){
            toastNoInternet(context);
        }
        return true;
    }

    /**
     * Fires a partial sync for selected id and selected types of data
     *
     * @param context         the context
     * @param personId        the id of the person for which we want to sync
     * @param contentTypeList the types of content to sync
     * @return always true
     */
    public static boolean sync(Context context, long personId, Integer... contentTypeList) {
        // Offline with no session: nothing happens and nothing is shown.
        if (NetworkController.getInstance().isOnline()) {
            SyncService.syncPartialForPerson(context, personId, contentTypeList);
        } else if (SessionController.getInstance().isSessionActive()){
            toastNoInternet(context);
        }
        return true;
    }
    /**
     * Fires a partial sync for selected id and selected type of data with additional arguments.
     *
     * @param context             the context
     * @param personId            the id of the person for which we want to sync
     * @param contentType         the type of content to sync
     * @param syncArgs             to add
     * @return always true
     */
    public static boolean sync(Context context, long personId, int contentType, SyncParameters.Argument syncArgs) {
        if (NetworkController.getInstance().isOnline()) {
            SyncService.syncPartialForPersonWithArguments(context, personId, contentType, syncArgs);
        } else if (SessionController.getInstance().isSessionActive()){
            toastNoInternet(context);
        }
        return true;
    }

    /**
     * Fires a full sync for selected types of data with additional arguments.
     *
     * @param context             the context
     * @param syncArgs             to add
     * @param contentTypeList         the types of content to sync
     * @return always true
     */
    public static boolean sync(Context context, SyncParameters.Argument syncArgs, Integer... contentTypeList) {
        if (NetworkController.getInstance().isOnline()) {
            SyncService.syncFullForContentWithArguments(context, syncArgs, contentTypeList);
        } else if (SessionController.getInstance().isSessionActive()){
            toastNoInternet(context);
        }
        return true;
    }

    //============================================================
    // SCREEN INFO HELPER
    //============================================================

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static DisplayMetrics getRealDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics.setTo(context.getResources().getDisplayMetrics());
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Keep the usable size, then read the real size into the same metrics object.
        int rw1 = displayMetrics.widthPixels;
        int rh1 = displayMetrics.heightPixels;
        display.getRealMetrics(displayMetrics);
        int realWidth = displayMetrics.widthPixels;
        int realHeight = displayMetrics.heightPixels;
        // Both dimensions changed: the real metrics are rotated, so swap them back
        boolean isLandscape = rw1 != displayMetrics.widthPixels && rh1 != displayMetrics.heightPixels;
        // If both dimensions differ, the real metrics are taken as rotated relative to the usable
        // size, and the real values are used swapped.
        displayMetrics.heightPixels = isLandscape ? realWidth : realHeight;
        displayMetrics.widthPixels = isLandscape ? realHeight : realWidth;
        return displayMetrics;
    }

    //============================================================
    // Members
    //============================================================

    public static Method mRawWidth;
    /**
     * Not read or written by any of the methods here.
     */
    public static Method mRawHeight;
    public static final Handler sHandler = new Handler(Looper.getMainLooper());
}
