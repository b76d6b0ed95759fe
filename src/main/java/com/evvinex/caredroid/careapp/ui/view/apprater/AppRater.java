/*
 * Decides when to ask the user to rate the app by storing a launch count and a first-launch time
 * in a private SharedPreferences file. Each launch bumps the count, and once both the launch and
 * the day thresholds are met it shows a three-button dialog that reuses the same editor. Rate and
 * No thanks set the stop flag, while Later restarts the day wait. Rating opens the URI of the
 * shared Market, and each click is reported to analytics.
 */
package com.evvinex.caredroid.careapp.ui.view.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRater {
    private final static String TAG = AppRater.class.getSimpleName();

    // Preferences fields
    private final static String PREF_NAME = "com.evvinex.caredroid.carecore.prefs." + TAG;
    /**
     * The launch count is stored as a long, and PREF_FIRST_LAUNCHED holds epoch milliseconds, with
     * 0 meaning not yet recorded.
     */
    private final static String PREF_LAUNCH_COUNT = Authorities.createKeyConst(TAG, "launchCount");
    final static String PREF_FIRST_LAUNCHED = Authorities.createKeyConst(TAG, "firstLaunch");
    final static String PREF_DONT_SHOW_AGAIN = Authorities.createKeyConst(TAG, "dontShowAgain");

    // Triggers
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    /**
     * Shared by every call in the process; it starts as GoogleMarket, and setMarket replaces it
     * for all later rateNow calls.
     */
    private static Market mMarket = new GoogleMarket();


    /**
     * Registers an app launch for the Rate it popup trigger.
     */
    public static void onAppLaunched(Context context) {
        onAppLaunched(context, DAYS_UNTIL_PROMPT, LAUNCHES_UNTIL_PROMPT);
    }

    /**
     * Re-enables the Rate it popup when the second value equals 34000.
     */
    public static void onAppUpdate(Context context, int minDaysUntilPrompt, int minLaunchesUntilPrompt) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        // The stop flag is cleared only when the launch minimum passed in is exactly 34000; any
        // other value writes nothing. The launch count and first-launch time are left unchanged
        // either way.
        if (minLaunchesUntilPrompt == 34000) {
            editor.putBoolean(PREF_DONT_SHOW_AGAIN, false);
            editor.commit();
        }
    }

    private static void onAppLaunched(Context context, int minDaysUntilPrompt, int minLaunchesUntilPrompt){
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, 0);
        // After Rate or No thanks, launches are no longer counted and nothing is written.
        if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter every time the application is launched
        long launchCount = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
        editor.putLong(PREF_LAUNCH_COUNT, launchCount);

        // Get date of first launch
        long date_firstLaunch = prefs.getLong(PREF_FIRST_LAUNCHED, 0);
        // Zero means no first launch was stored, so the current time becomes the start of the
        // wait.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREF_FIRST_LAUNCHED, date_firstLaunch);
        }

        // Wait at least n launches and at least n days (in milliseconds) before opening the dialog
        if (launchCount >= minLaunchesUntilPrompt && System.currentTimeMillis() >= date_firstLaunch + (minDaysUntilPrompt * 86400000L)) {
            showRateAlertDialog(context, editor);
        }

        // show() does not block, so the new count and date are committed here before the user
        // answers; the button handlers later write through this same editor.
        editor.commit();
    }

    /**
     * Call this method to forcibly show the Rate the app dialog
     */
    public static void showRateDialog(Context context) {
        // With no editor, none of the buttons stores anything, so a forced dialog never stops or
        // delays the automatic one.
        showRateAlertDialog(context, null);
    }

    /**
     * Call this method to directly open the app page on the default market
     */
    public static void rateNow(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, mMarket.getMarketURI(context)));
    }

    public static Market getMarket() {
        return mMarket;
    }

    public static void setMarket(Market pMarket) {
        mMarket = pMarket;
    }

    /**
     * Show the Rate the app dialog
     */
    private static void showRateAlertDialog(final Context context, final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(String.format(context.getString(R.string.apprater_dialog_title), context.getString(context.getApplicationInfo().labelRes)));
        builder.setMessage(context.getString(R.string.apprater_rate_message));

        builder.setPositiveButton(context.getString(R.string.apprater_button_rate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                trackButtonClicked(which);

                if (editor != null) {
                    editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
                    editor.apply();
                }
                rateNow(context);
                dialog.dismiss();
            }
        });

        builder.setNeutralButton(context.getString(R.string.apprater_button_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                trackButtonClicked(which);

                // Later keeps the launch count, which is already past its threshold, and restarts
                // the clock. With the defaults, the dialog returns on the first launch at least 3
                // days after this click.
                if (editor != null) {
                    long date_firstLaunch = System.currentTimeMillis();
                    editor.putLong(PREF_FIRST_LAUNCHED, date_firstLaunch);
                    editor.apply();
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(context.getString(R.string.apprater_button_no_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                trackButtonClicked(which);

                if (editor != null) {
                    editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
                    editor.apply();
                }
                dialog.dismiss();
            }
        });

        // Back presses cannot dismiss the dialog, so it closes only through one of the three
        // buttons, and each button is tracked.
        builder.setCancelable(false);
        builder.show();
    }

    static void trackButtonClicked(int which) {
        String clickedElementText;
        // Maps the dialog button constant to the answer text; any other value returns without
        // sending an event.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                clickedElementText = "Rate app";
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                clickedElementText = "Remind me later";
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                clickedElementText = "No thanks";
                break;
            default:
                return;
        }

        JSONObject payload = new JSONObject();
        try {
            payload.put("Name", "Refer us");
            payload.put("Answer", clickedElementText);
        }catch (JSONException denied) {
            //Discard
        }
        // If a put above failed, the event is still sent with whatever fields the payload holds.
        Analytics.getInstance().trackEvent("Survey taken", payload);
    }
}
