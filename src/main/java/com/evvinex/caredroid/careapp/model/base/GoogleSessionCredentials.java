/*
 * Specializes external credentials for Google: create fixes the source to google and stores the
 * given googleId as the external authentication token.
 */
package com.evvinex.caredroid.careapp.model.base;

public class GoogleSessionCredentials extends ExternalSessionCredentials {

    public static final String  GOOGLE_OAUTH_SOURCE       = "google";

    public static GoogleSessionCredentials create(String email, String googleId) {
        return new GoogleSessionCredentials(email, googleId, GOOGLE_OAUTH_SOURCE);
    }

    public GoogleSessionCredentials(String email, String idToken, String source) {
        super(email, idToken, source);
    }
}
