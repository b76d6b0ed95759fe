package com.evvinex.caredroid.careapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Patterns;

import android.telephony.PhoneNumberUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.activity.WelcomeActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment;

public final class IntentUtils {

    /**
     * Extra holding the firstLaunch flag set by createRestartAppIntent().
     */
    public static final String KEY_FIRST_LAUNCH = Authorities.createKeyConst(IntentUtils.class.getCanonicalName(), "firstLaunch");

    private IntentUtils() {
        // Utility class, not instantiable
    }

    /**
     * Create a dialer intent.
     *
     * @param uri the uri type
     * @return the intent
     */
    public static Intent createDialerIntent(final Uri uri) {
        // ACTION_VIEW on a tel: URI opens the dialer without placing the call.
        final Intent callIntent = new Intent(Intent.ACTION_VIEW);
        callIntent.setData(uri);
        return callIntent;
    }

    /**
     * Create a dialer intent.
     *
     * @param number the phone number
     * @return the intent
     */
    public static Intent createDialerIntent(final String number) {
        final String cleanedNumber = PhoneNumberUtils.normalizeNumber(number);
        // The URI is "tel:" followed by the normalized number.
        final String formattedNumber = new StringBuilder("tel:").append(cleanedNumber).toString();
        final Uri uri = Uri.parse(formattedNumber);
        return createDialerIntent(uri);
    }

    /**
     * Create a insert intent.
     *
     * @param person the person to insert
     * @return the intent
     */
    public static Intent createInsertContactIntent(final Person person) {

        // Returns null for a null person, a null contact or a contact with no name.
        if (person == null) {
            return null;
        }

        // Creates a new Intent to insert a contact
        final Intent intent = new Intent(Intent.ACTION_INSERT);

        // Sets the MIME type to standard contact MIME type
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        final Contact contact = person.getContact();
        if (contact == null) {
            return null;
        }

        // Name precedence is full name, then best name, then company name.
        if (contact.getFullName() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getFullName());
        } else if (contact.getBestName() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getBestName());
        } else if (contact.getCompanyName() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getCompanyName());
        }

        // At most one email is set, with work before home. Phones follow the order work, home,
        // cell, fax.
        if (contact.getEmailAddressWork() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contact.getEmailAddressWork());
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        } else if (contact.getEmailAddressHome() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contact.getEmailAddressHome());
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
        }

        if (contact.getPhoneNumberWork() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getPhoneNumberWork());
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        } else if (contact.getPhoneNumberHome() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getPhoneNumberHome());
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
        } else if (contact.getPhoneNumberCell() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getPhoneNumberCell());
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        } else if (contact.getPhoneNumberFax() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getPhoneNumberFax());
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
        }

        // Postal and notes are always put, even when null, so getExtras() below is never null.
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, contact.getFormattedAddress());
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, contact.getRemarks());

        // Contacts without a name are not inserted.
        if (!intent.getExtras().containsKey(ContactsContract.Intents.Insert.NAME)) {
            return null;
        }

        return intent;
    }

    /**
     * Create a open app intent.
     *
     * @param context the context
     * @param activity the activity to launch
     * @return the intent
     */
    public static Intent createOpenAppIntent(final Context context, final Class<? extends Activity> activity) {
        final Intent intent = new Intent(context, activity);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }

    /**
     * Create a restart app intent.
     *
     * @param context the context
     * @param activity the activity to launch
     * @return the intent
     */
    public static Intent createRestartAppIntent(final Context context, final Class<? extends Activity> activity) {
        // Same as the four-argument form with isDemo and firstLaunch false.
        return createRestartAppIntent(context, activity, false);
    }

    /**
     * Create a restart app intent.
     *
     * @param context the context
     * @param activity the activity to launch
     * @param firstLaunch true if this is the first launch, false otherwise
     * @return the intent
     */
    public static Intent createRestartAppIntent(final Context context, final Class<? extends Activity> activity, final boolean firstLaunch) {
        // isDemo is always false here.
        return createRestartAppIntent(context, activity, false, firstLaunch);
    }

    /**
     * Create a restart app intent.
     *
     * @param context the context
     * @param activity the activity to launch
     * @param isDemo true to also clear the current task, false otherwise
     * @param firstLaunch true if this is the first launch, false otherwise
     * @return the intent
     */
    public static Intent createRestartAppIntent(final Context context, final Class<? extends Activity> activity, final boolean isDemo, final boolean firstLaunch) {
        final Intent intent = new Intent(context, activity);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // CLEAR_TOP reuses an existing instance of the target activity and finishes activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (isDemo) {
            // CLEAR_TASK clears the whole task and takes effect only together with NEW_TASK, which
            // is added below.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // NEW_TASK also lets this intent start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(KEY_FIRST_LAUNCH, firstLaunch);
        return intent;
    }

    /**
     * Create a welcome intent.
     *
     * @param context the context
     * @return the intent
     */
    public static Intent createWelcomeIntent(final Context context) {
        return new Intent(context, WelcomeActivity.class);
    }

    /**
     * Test if the given intent is supported.
     *
     * @param context the context
     * @param intent the intent
     * @return true if supported intent, false otherwise
     */
    public static boolean isIntentSupported(final Context context, final Intent intent) {
        // A null context or intent counts as unsupported.
        if ((context == null) || (intent == null)) {
            return false;
        }
        // check if the intent is supported
        final PackageManager packageManager = context.getPackageManager();
        // True when at least one activity resolves the intent.
        return packageManager.resolveActivity(intent, 0) != null;
    }

    /**
     * Launch the browser intent
     *
     * @param context the context
     * @param url the url to launch
     */
    public static void launchBrowserIntent(final Context context, final String url) {
        // The url must not be null. Anything that is not a web URL is ignored without notice.
        final boolean isWebUrl = Patterns.WEB_URL.matcher(url).matches();
        if (isWebUrl) {
            final Uri uri = Uri.parse(url);

            // first try a VIEW intent:
            // it could launch a compatible browser
            final Intent openIntent = new Intent(Intent.ACTION_VIEW, uri);
            final boolean isOpenIntentSupported = isIntentSupported(context, openIntent);
            if (isOpenIntentSupported) {
                context.startActivity(openIntent);
            } else {
                // Otherwise open the url in the in-app web view
                if (context instanceof BaseActivity) {
                    final Uri moduleUri = ModuleUri.performActionView("open_bottom_sheet")
                                                         .withParcelableArgument(WebViewFragment.KEY_URL, uri)
                                                         .forEveryone()
                                                         .on("web_view")
                                                         .build();
                    final BaseActivity baseActivity = (BaseActivity) context;
                    baseActivity.onModuleActionAsked(moduleUri);
                }
            }
        }
    }
}
