package com.evvinex.caredroid.careapp.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility class to help with platform checks.
 */
@SuppressWarnings({"deprecation", "WeakerAccess"})
public class PlatformUtils {

    public static final String TAG = PlatformUtils.class.getSimpleName();
    // Shared counter starting at 1; AtomicInteger keeps increments consistent across threads.
    public static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static final String MANUFACTURER_SAMSUNG = "samsung";
    public static final String HTC_POWERSAVER_KEY = "user_powersaver_enable";
    public static final String SAMSUNG_POWERSAVER_KEY = "psm_switch";
    public static final String SAMSUNG_POWERSAVER_KEY_2 = "powersaving_switch";

    /**
     * Report a prevented camera crash, along with the power saving settings of the device.
     *
     * @param context Global application {@link Context}.
     * @param e       {@link Exception} that triggered this method to be called.
     */
    public static void cameraLogStartPreviewCrash(@NonNull Context context, @NonNull Exception e) {
        // The three system settings below are read only for the report text; on devices without
        // them each value comes back null and prints as "null".
        ContentResolver contentResolver = context.getContentResolver();

        String psmSwitch = Settings.System.getString(contentResolver, SAMSUNG_POWERSAVER_KEY);
        String powersavingSwitch = Settings.System.getString(contentResolver, SAMSUNG_POWERSAVER_KEY_2);
        String userPowersaverEnable = Settings.System.getString(contentResolver, HTC_POWERSAVER_KEY);
        String s = "Prevented camera crash caused by: " + e.getMessage() + ". psm_switch: " + psmSwitch
                + " | powersaving_switch: " + powersavingSwitch + " | user_powersaver_enable: "
                + userPowersaverEnable;

        // Wrapped in a new RuntimeException so the report carries the settings in its message; the
        // original exception contributes only its message, not its stack.
        CareDroidBugReport.report(new RuntimeException(s));
    }

    /**
     * Check for a camera hardware / hard feature.
     *
     * @param context The application context, for features.
     * @return The availability of the camera.
     */
    public static boolean checkCameraHardware(@NonNull Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Collect and return relevant information of the device.<br>
     * Useful, for example, for debug files and/or report.
     *
     * @return Information on the device.
     */
    @NonNull
    public static DeviceInfo collectDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        info.mBoard = Build.BOARD;
        info.mBrand = Build.BRAND;
        info.mCpuAbi = Build.CPU_ABI;
        info.mDevice = Build.DEVICE;
        info.mDisplay = Build.DISPLAY;
        info.mFingerprint = Build.FINGERPRINT;
        info.mHost = Build.HOST;
        info.mId = Build.ID;
        info.mManufacturer = Build.MANUFACTURER;
        info.mModel = Build.MODEL;
        info.mSdkInt = Build.VERSION.SDK_INT;
        info.mProduct = Build.PRODUCT;
        info.mTags = Build.TAGS;
        info.mTime = Build.TIME;
        info.mType = Build.TYPE;
        info.mUser = Build.USER;
        info.mCodeName = Build.VERSION.CODENAME;
        info.mIncremental = Build.VERSION.INCREMENTAL;
        info.mRelease = Build.VERSION.RELEASE;
        return info;
    }

    /**
     * Collect and return relevant information of the device.<br>
     * Useful, for example, for debug files and/or report.
     *
     * @return Information on the device.
     */
    @NonNull
    public static String collectDeviceInfos() {
        // Initial capacity of 1000 chars avoids repeated growth for the nineteen lines appended
        // below.
        StringBuilder sb = new StringBuilder(1000);
        sb.append("BOARD=").append(Build.BOARD).append('\n');
        sb.append("BRAND=").append(Build.BRAND).append('\n');
        sb.append("CPU_ABI=").append(Build.CPU_ABI).append('\n');
        sb.append("DEVICE=").append(Build.DEVICE).append('\n');
        sb.append("DISPLAY=").append(Build.DISPLAY).append('\n');
        sb.append("FINGERPRINT=").append(Build.FINGERPRINT).append('\n');
        sb.append("HOST=").append(Build.HOST).append('\n');
        sb.append("ID=").append(Build.ID).append('\n');
        sb.append("MANUFACTURER=").append(Build.MANUFACTURER).append('\n');
        sb.append("MODEL=").append(Build.MODEL).append('\n');
        sb.append("PRODUCT=").append(Build.PRODUCT).append('\n');
        sb.append("TAGS=").append(Build.TAGS).append('\n');
        sb.append("TIME=").append(Build.TIME).append('\n');
        sb.append("TYPE=").append(Build.TYPE).append('\n');
        sb.append("USER=").append(Build.USER).append('\n');
        sb.append("VERSION.CODENAME=").append(Build.VERSION.CODENAME).append('\n');
        sb.append("VERSION.INCREMENTAL=").append(Build.VERSION.INCREMENTAL).append('\n');
        sb.append("VERSION.RELEASE=").append(Build.VERSION.RELEASE).append('\n');
        sb.append("VERSION.SDK_INT=").append(Build.VERSION.SDK_INT).append('\n');
        return sb.toString();
    }

    /**
     * Delete the cache files of the application.
     *
     * @param context Application context used. Cannot be null.
     */
    public static void deleteCacheFiles(@NonNull Context context) {
        Log.d(TAG, "deleteCacheFiles()");

        boolean success;
        try {
            File cacheDir = context.getCacheDir();
            // The second argument is passed as false; a false result is only logged, while a
            // thrown exception is both logged and reported.
            success = FileUtilsExt.deleteFiles(cacheDir, false);
            if (!success) {
                Log.d(TAG, "Failed to delete cache folders");
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteCacheFiles exception", e);
            CareDroidBugReport.report("deleteCacheFiles exception", e);
        }
    }

    public static void dumpBundle(@Nullable Bundle bundle) {
        if (bundle != null) {
            Iterator<String> iterator = bundle.keySet().iterator();
            // Logged at error level so the dump shows under the usual error filter; it prints
            // nothing when the bundle is null.
            Log.e(TAG, "Dumping Bundle start");
            while (iterator.hasNext()) {
                String key = iterator.next();
                Log.e(TAG, "[" + key + "=" + bundle.get(key) + "]");
            }
            Log.e(TAG, "Dumping Bundle end");
        }
    }

    public static void dumpIntent(@Nullable Intent intent) {
        if (intent != null) {
            Log.e(TAG, "Dumping Intent start");
            Log.e(TAG, intent.toString());
            PlatformUtils.dumpBundle(intent.getExtras());
            Log.e(TAG, "Dumping Intent end");
        }
    }

    /**
     * Enable the strict mode, allowing developer to spot error at very low level (disk access, network access, etc.)
     */
    @SuppressWarnings("deprecation")
    public static void enableStrictMode() {
        StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder();
        threadPolicyBuilder.detectAll();
        threadPolicyBuilder.penaltyLog();
        // The screen flash makes violations visible while testing; call this only in debug setups.
        threadPolicyBuilder.penaltyFlashScreen();

        StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder();
        vmPolicyBuilder.detectAll();
        vmPolicyBuilder.penaltyLog();

        StrictMode.setThreadPolicy(threadPolicyBuilder.build());
        StrictMode.setVmPolicy(vmPolicyBuilder.build());
    }

    /**
     * Get the advertising ID of the device, or null when ad tracking is limited or the ID cannot be read.
     */
    @Nullable
    public static String getAdvertisingId(Context context) {
        String advertisingId = null;
        try {
            // This call blocks on I/O and must not run on the main thread; any failure, including
            // that, makes this method return null.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // When the user limits ad tracking the ID is left null rather than returned.
            if (info != null && !info.isLimitAdTrackingEnabled()) {
                advertisingId = info.getId();
            }
        } catch (Exception ignore) {
            // If any error, returns null
        }
        return advertisingId;
    }

    /**
     * Return the first install time of the application.
     *
     * @param context Application context.
     *
     * @return The time of the first install of the application.
     */
    public static long getFirstInstallTime(@NonNull Context context) throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getApplicationContext().getPackageManager();
        return manager.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
    }

    @NonNull
    public static String getGooglePlayLink(@NonNull Activity activity) {
        return getGooglePlayLink(activity, activity.getPackageName());
    }

    /**
     * Return version of the Google Play Services
     *
     * @param context Application context.
     * @return 0 if not identify
     */
    public static int getPlayServicesApiVersion(@NonNull Context context) {
        int playServicesApiVersion = 0;
        try {
            PackageManager pm = context.getPackageManager();

            // Looks up the Play services package directly; if it is absent the lookup throws and
            // the method returns 0.
            PackageInfo packageInfo = pm.getPackageInfo("com.google.android.gms", 0);
            if (packageInfo != null) {
                playServicesApiVersion = packageInfo.versionCode;
            }
        } catch (Exception ignore) {
            // Hmmm, won't get Google Play Service version.
        }

        return playServicesApiVersion;
    }

    /**
     * Return a shareable {@link android.net.Uri} from an {@link java.io.File} path.
     *
     * @param context  Application context.
     * @param filePath File path.
     *
     * @return An {@link android.net.Uri} representing the {@link java.io.File}
     */
    @Nullable
    public static Uri getShareUri(@NonNull Context context, @NonNull String filePath) {
        return getShareUri(context, new File(filePath));
    }

    @Nullable
    public static Uri getShareUri(@NonNull Context context, @NonNull File file) {
        // The authority string must match the FileProvider declared for the app, and the file must
        // lie under one of its configured paths or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getString(R.string.cz_authority_file), file);
    }

    @Nullable
    public static String getSupportedOpenGlVersion(@NonNull Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String openGlVersion = null;
        if (activityManager != null) {
            final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
            if (configurationInfo != null) {
                openGlVersion = configurationInfo.getGlEsVersion();
            }
        }
        return openGlVersion;
    }

    /**
     * Return the version code of the application (used internally) or throws an exception.
     *
     * @param context Application context.
     *
     * @return Version code of the application.
     */
    public static int getVersionCode(@NonNull Context context) throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getApplicationContext().getPackageManager();
        // versionCode is the int field; large long version codes are not read here.
        return manager.getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    /**
     * Return the version code of the application, or '-1' when it cannot.
     *
     * @param context Application context.
     *
     * @return Version code of the application.
     */
    public static int getVersionCodeSilently(@NonNull Context context) {
        // -1 marks failure and can never be a real version code, since those are positive.
        int appVersionCode = -1;
        try {
            appVersionCode = getVersionCode(context);
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "Error while get the application version", exception);
        }
        return appVersionCode;
    }

    /**
     * Return the version name of the application (to display) or throws an exception.
     *
     * @param context Application context.
     *
     * @return Version name of the application.
     */
    @Nullable
    public static String getVersionName(@NonNull Context context) throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getApplicationContext().getPackageManager();
        return manager.getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * Return the version name of the application (to display), or 'null' if cannot get it.
     *
     * @param context Application context.
     *
     * @return Version name of the application.
     */
    @Nullable
    public static String getVersionNameSilently(@NonNull Context context) {
        String appVersionName = null;
        try {
            appVersionName = getVersionName(context);
        } catch (PackageManager.NameNotFoundException ignore) {
            // No impact, let's just return 'null'
        }
        return appVersionName;
    }

    /**
     * {@link Build.VERSION_CODES#LOLLIPOP_MR1}
     */
    public static boolean hasLollipopMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * {@link Build.VERSION_CODES#M}
     */
    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * {@link Build.VERSION_CODES#N}
     */
    public static boolean hasNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * {@link Build.VERSION_CODES#O}
     */
    public static boolean hasOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * {@link Build.VERSION_CODES#P}
     */
    public static boolean hasPie() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Return if the application is installed on the sd-card
     *
     * @param context Application context.
     *
     * @return If the application is installed on the sd-card
     */
    public static boolean isAppInstalledOnSdCard(@NonNull Context context) {
        boolean isInstalledOnSdCard = false;
        try {
            final PackageManager packageManager = context.getApplicationContext().getPackageManager();
            final ApplicationInfo appInfo = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo;
            // FLAG_EXTERNAL_STORAGE is a bit flag, so it is tested by mask; any failure reports
            // false.
            if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                isInstalledOnSdCard = true;
            }
        } catch (Exception ignore) {
            // Won't know if installed on the sdcard
        }
        return isInstalledOnSdCard;
    }

    public static boolean isDeviceSamsung() {
        return Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_SAMSUNG);
    }

    @CheckResult
    public static boolean isEmulator() {
        // Heuristic only: matches "generic" in the device name or a Genymotion manufacturer; other
        // emulators can slip through.
        return Build.DEVICE.contains("generic") || Build.MANUFACTURER.equalsIgnoreCase("Genymotion");
    }

    @CheckResult
    public static boolean isGooglePlayServicesAvailable(@NonNull Context context) {
        // Only SUCCESS counts as available; states such as update required yield false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == ConnectionResult.SUCCESS;
    }

    public static boolean isGooglePlayServicesEnabled() {
        // Always true regardless of device; use isGooglePlayServicesAvailable for a real check.
        return true;
    }

    /**
     * Checks whether auto time setting is enabled.
     */
    public static boolean isNetworkTimeEnabled(@NonNull Context context) {
        boolean autoTime = false;
        try {
            // AUTO_TIME holds 1 when enabled; any other value counts as disabled, and a missing
            // setting is reported and treated as disabled.
            autoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME) == 1;
        } catch (Settings.SettingNotFoundException exception) {
            CareDroidBugReport.report("Unable to get network automatic time sync enabled.", exception);
        }
        return autoTime;
    }

    /**
     * Print a file, located on the device (on disk). If the file cannot be written to the printer, displays a
     * message to user about it.
     *
     * @param activity Host activity
     * @param jobName  Printing job name.
     * @param filePath File path.
     */
    public static void printDocument(@NonNull final Activity activity, final String jobName, final String filePath, final String fileMimeType) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printDocumentAdapter = new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes printAttributes, PrintAttributes printAttributes2,
                                 CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle bundle) {
                // Honour a cancel before building the document info, as the print framework
                // expects exactly one callback per layout.
                if (cancellationSignal.isCanceled()) {
                    layoutResultCallback.onLayoutCancelled();
                    return;
                }

                // The file path doubles as the document name; passing true tells the framework the
                // layout changed so it will call onWrite.
                PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(filePath)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .build();
                layoutResultCallback.onLayoutFinished(pdi, true);
            }

            @Override
            public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal,
                                WriteResultCallback writeResultCallback) {
                FileInputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    inputStream = new FileInputStream(filePath);
                    outputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());

                    // The whole file is copied regardless of the requested page ranges, which is
                    // why ALL_PAGES is reported below.
                    org.apache.commons.io.IOUtils.copy(inputStream, outputStream);

                    // All good, write is finished
                    writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception exception) {
                    // Tell the user that the document could not be printed
                    String message = activity.getString(R.string.module_medication_share_error, jobName);
                    // On failure the write is reported as failed and the user sees a toast naming
                    // the job.
                    CareDroidToast.showText(activity, message, CareDroidToast.Style.ALERT, 0);
                    writeResultCallback.onWriteFailed(message);
                } finally {
                    // Closed in finally so both descriptors are released on success and failure;
                    // closeQuietly tolerates a null stream that was never opened.
                    org.apache.commons.io.IOUtils.closeQuietly(inputStream);
                    org.apache.commons.io.IOUtils.closeQuietly(outputStream);
                }
            }
        };

        printManager.print(jobName, printDocumentAdapter, null);
    }

    /**
     * Set an exact alarm, also allowed while idle from Marshmallow on.
     *
     * @param alarmManager Alarm manager to use.
     * @param type         Type of alarm (elapsed/rtc, wake up or not, etc...)
     * @param triggerAtMillis Time in milliseconds which represents the trigger time.
     * @param pendingIntent Pending intent to execute.
     */
    public static void setAlarm(AlarmManager alarmManager,
                                int type,
                                long triggerAtMillis,
                                PendingIntent pendingIntent) {
        if (PlatformUtils.hasMarshmallow()) {
            // From Marshmallow on, plain setExact can be deferred in Doze; the allow-while-idle
            // variant still fires.
            alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, pendingIntent);
        } else {
            alarmManager.setExact(type, triggerAtMillis, pendingIntent);
        }
    }

    public static void sleepQuietly(long milliseconds) {
        try {
            // Interruption is swallowed and the interrupt flag is not restored, so the sleep may
            // end early and callers cannot tell.
            Thread.sleep(milliseconds);
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * This class contains the information related to a device
     */
    public static class DeviceInfo {
        /**
         * Serialized names are the JSON keys; renaming them changes the wire format, not the
         * fields.
         */
        @SerializedName("board")
        public String mBoard;

        @SerializedName("brand")
        public String mBrand;

        @SerializedName("cpu_abi")
        public String mCpuAbi;

        @SerializedName("device")
        public String mDevice;

        @SerializedName("display")
        public String mDisplay;

        @SerializedName("fingerprint")
        public String mFingerprint;

        @SerializedName("host")
        public String mHost;

        @SerializedName("id")
        public String mId;

        @SerializedName("manufacturer")
        public String mManufacturer;

        @SerializedName("model")
        public String mModel;

        @SerializedName("product")
        public String mProduct;

        @SerializedName("tags")
        public String mTags;

        @SerializedName("time")
        public long mTime;

        @SerializedName("type")
        public String mType;

        @SerializedName("user")
        public String mUser;

        @SerializedName("codename")
        public String mCodeName;

        @SerializedName("incremental")
        public String mIncremental;

        @SerializedName("release")
        public String mRelease;

        @SerializedName("sdk_int")
        public int mSdkInt;
    }

    @NonNull
    public static String getGooglePlayLink(@NonNull Activity activity, String applicationId) {
        // The market URL format string takes the application ID as its single argument.
        return activity.getString(R.string.link_market_base_url, applicationId);
    }
}
