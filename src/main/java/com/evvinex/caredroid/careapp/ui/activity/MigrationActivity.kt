/*
 * Serves as a screen-less handoff point. When another app starts it for a result, it fingerprints
 * the caller's signing certificates. Only if the caller's package name matches and it has exactly
 * one certificate with the expected fingerprint does it return the session's auth token and email;
 * otherwise it returns a cancel result. onCreate runs the whole flow and finishes at once.
 */
package com.evvinex.caredroid.careapp.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.evvinex.caredroid.careapp.utils.StringExt
import java.security.MessageDigest

@JvmField
val LOGGING_ENABLED = false

class MigrationActivity : AppCompatActivity() {

    @JvmField
    val TAG: String = getTagId()

    private fun getCallingPackageCerts(): List<String> {
        val supportedCertsSHA256 = ArrayList<String>()
        try {
            // API 28 and later report signers through GET_SIGNING_CERTIFICATES, while older
            // releases fill only signatures, so the same version test chooses which field is read
            // below.
            val flags = if (PlatformUtils.hasPie()) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES
            whenLoggable("calling package - $callingPackage")
            // callingPackage is null unless the activity was started for a result; a null value or
            // failed lookup throws, the catch swallows it and an empty list comes back, which then
            // fails the size check.
            val packageInfo = packageManager.getPackageInfo(callingPackage!!, flags)
            val signersList = if (PlatformUtils.hasPie()) {
                packageInfo.signingInfo.apkContentsSigners
            } else {
                packageInfo.signatures
            }
            for (sig in signersList) {
                val messageDigest = MessageDigest.getInstance("SHA-256")
                messageDigest.update(sig.toByteArray())
                // Lowercased so it compares equal to the lowercased constant in onCreate.
                val certFingerprint = StringExt.byteArrayToPrintableString(messageDigest.digest())
                    .toLowerCase()
                whenLoggable("fingerprint - $certFingerprint")
                supportedCertsSHA256.add(certFingerprint)
            }
        } catch (e: Exception) {
            whenLoggable("error - $e")
        }
        return supportedCertsSHA256
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val supportedFingerprint = "F3:CF:E9:B2:7C:F7:7A:41:40:51:73:4B:6A:07:42:2E:D8:B8:ED:71:DE:02:E0:D1:E8:A3:69:94:C1:5A:17:A2"
            .toLowerCase()

        whenLoggable("supported fingerprint - $supportedFingerprint")

        val callingPackageCerts = getCallingPackageCerts()

        // Requiring exactly one signer means a package signed by two certificates is refused even
        // if one of them matches.
        if ("com.walmart.caredroid" == callingPackage &&
            callingPackageCerts.size == 1 &&
            callingPackageCerts[0] == supportedFingerprint) {
            val result = Intent().apply {
                val token = SessionController.getInstance().authToken
                val email = SessionController.getInstance().email
                putExtra("token", token)
                putExtra("email", email)
            }
            setResult(Activity.RESULT_OK, result)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        // Finishing immediately hands the result back without showing any UI.
        finish()
    }

    // Only reads the logging flag; the message itself is not written anywhere.
    private fun whenLoggable(message: String) {
        @Suppress("UNUSED_VARIABLE")
        val loggingEnabled = LOGGING_ENABLED
    }
}
