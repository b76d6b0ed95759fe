/*
 * Builds the app's legal and policy link strings once, from string resources, and exposes them as
 * public fields. Most templates are formatted with an authority name and the app's version code;
 * the notices link takes no arguments. A single instance is made by createInstance, and
 * getInstance throws until it exists.
 */
package com.evvinex.caredroid.careapp.controller;

import android.content.Context;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

public class LinksController {

    private static Object sLock = new Object();
    private static LinksController sInstance;
    private final Context mContext;
    public final String mNotices;
    public String mCopyrightPolicy;
    public String mPharmacyTermsOfService;
    public String mPharmacyNonDiscrimination;
    public String mSecurity;
    public String mPrivacyPolicy;
    public String mTermsOfService;

    private LinksController(Context context) {

        mContext = context;

        // The literal has its slash stripped before it is passed as the first format argument of
        // each link template.
        final String mDefaultAuthority = "CareDroidMedications/".replace("/", "");
        final int versionCode = PlatformUtils.getVersionCodeSilently(mContext);
        mTermsOfService = mContext.getString(R.string.link_cz_terms_of_service, mDefaultAuthority, versionCode);
        mPrivacyPolicy = mContext.getString(R.string.link_cz_privacy_policy, mDefaultAuthority, versionCode);
        mCopyrightPolicy = mContext.getString(R.string.link_cz_copyright_policy, mDefaultAuthority, versionCode);
        mPharmacyTermsOfService = mContext.getString(R.string.link_cz_pharm_tos, mDefaultAuthority, versionCode);
        mPharmacyNonDiscrimination = mContext.getString(R.string.link_cz_pharm_non_discrimination, mDefaultAuthority, versionCode);
        mSecurity = mContext.getString(R.string.link_cz_security_policy, mDefaultAuthority, versionCode);
        // Unlike the other links, this resource is read without format arguments.
        mNotices = mContext.getString(R.string.link_cz_app_notices);
    }

    /**
     * Only the first call's context is kept; later calls return the same instance.
     */
    public static synchronized LinksController createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LinksController(context);
        }
        return sInstance;
    }

    public static LinksController getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("LinksController instance invalid");
            }
            return sInstance;
        }
    }
}
