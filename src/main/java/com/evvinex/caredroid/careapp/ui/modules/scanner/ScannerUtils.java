/*
 * Builds the intents that start scanning. One opens the app's CaptureActivity and carries the
 * return URI, the previous orientation and the scanner type. The other opens the card.io credit
 * card screen. The card.io overload without a flag uses the camera permission to decide whether
 * card.io may scan with the camera or must offer manual entry only.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.activity.CaptureActivity;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

import io.card.payment.CardIOActivity;

public class ScannerUtils {

    public static Intent createCaptureIntent(Context context, Uri returnUri, int previousOrientation, ScannerParameters parameters) {
        final Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra(BaseActivity.EXTRA_NAVIGATION_URI, returnUri);
        intent.putExtra(CaptureActivity.EXTRA_PREVIOUS_ORIENTATION, previousOrientation);
        if (parameters != null) {
            // Only the type's ordinal is sent, so the order of the ScannerType constants must
            // match what CaptureActivity decodes. showScanInformation is not passed, and with null
            // parameters no type extra is set.
            intent.putExtra(CaptureActivity.KEY_SCANNER_TYPE, parameters.mScannerType.ordinal());
        }
        return intent;
    }

    public static Intent createCaptureCreditCardIntent(Context context, boolean suppressScan) {
        // -- Configure card scanner
        final Intent intent = new Intent(context, CardIOActivity.class);
        intent.putExtra("io.card.payment.requireExpiry", true);
        intent.putExtra("io.card.payment.requireCVV", true);
        intent.putExtra("io.card.payment.requirePostalCode", true);
        intent.putExtra("io.card.payment.suppressScan", suppressScan);
        intent.putExtra("io.card.payment.hideLogo", true);
        intent.putExtra("io.card.payment.restrictPostalCodeToNumericOnly", true);

        return intent;
    }

    public static Intent createCaptureCreditCardIntent(Context context) {
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        // Scanning is suppressed only when PlatformUtils.hasMarshmallow() is true and the camera
        // permission is not granted; in that case suppressScan is true and card.io opens for
        // manual entry.
        boolean suppressScan = PlatformUtils.hasMarshmallow() && permission != PackageManager.PERMISSION_GRANTED;

        return createCaptureCreditCardIntent(context, suppressScan);
    }
}
