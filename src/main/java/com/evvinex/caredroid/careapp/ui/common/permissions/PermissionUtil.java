/*
 * Wraps Android runtime permission checks: it tests whether permissions are held, asks for one
 * only when it is missing, and tells a denial that can still be asked about apart from a permanent
 * one. A permanent denial is derived by combining hasPermissions with the rationale query: not
 * granted, and no rationale to show.
 */
package com.evvinex.caredroid.careapp.ui.common.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    public static final String TAG = "PermissionUtil";

    /**
     * Returns true only if every permission is granted, and stops at the first one that is not.
     * With no permissions passed the loop never runs, so the result is true.
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasContactsReadPermission(@NonNull Context context) {
        return hasPermissions(context, Manifest.permission.READ_CONTACTS);
    }

    // Prompt user for runtime permission
    public static void requestPermission(@NonNull Activity activity, @NonNull String permission, int requestCode) {
        // Skips the request when the permission is already held, so no system prompt is shown.
        // Otherwise the result comes back to the activity under requestCode.
        if (!hasPermissions(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public static boolean permissionGranted(int result) {
        // Any result other than PERMISSION_DENIED counts as granted.
        return result != PackageManager.PERMISSION_DENIED;
    }

    public static boolean allPermissionsPermanentlyDenied(@NonNull final Activity activity,
                                                          @NonNull final String... permissions) {
        // Starts at true, so an empty list yields true; once one permission fails, the
        // short-circuit && skips the remaining checks. With CAMERA permanently denied and
        // READ_CONTACTS granted, the result is false.
        boolean permanentlyDenied = true;
        for (final String permission : permissions) {
            permanentlyDenied = permanentlyDenied && permissionPermanentlyDenied(activity, permission);
        }

        return permanentlyDenied;
    }

    public static boolean permissionPermanentlyDenied(@NonNull final Activity activity, @NonNull String permission) {
        // Before a permission has ever been requested, the rationale query also returns false, so
        // a permission that was never asked for reads as permanently denied here.
        return !hasPermissions(activity, permission)
                && !shouldShowRequestPermissionRationale(activity, permission);
    }

    public static boolean shouldShowRequestPermissionRationale(@NonNull final Object object,
                                                               @NonNull final String permission) {
        // Takes an Object so that an Activity or a framework android.app.Fragment can be passed;
        // any other object throws.
        if (object instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) object, permission);
        } else if (object instanceof Fragment) {
            // Fragment.shouldShowRequestPermissionRationale exists only from API 23 (M), so older
            // devices get an exception instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                throw new IllegalArgumentException(("Target SDK needs to be greater than 23 if caller " +
                                                    "is android.app.Fragment"));
            }
            return ((Fragment) object).shouldShowRequestPermissionRationale(permission);
        } else {
            throw new IllegalArgumentException("Object was neither an Activity nor a Fragment.");
        }
    }
}
