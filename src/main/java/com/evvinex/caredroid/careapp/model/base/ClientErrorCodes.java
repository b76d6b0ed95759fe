/*
 * Distinct integer codes for client-side Google auth and sign-up failures.
 */
package com.evvinex.caredroid.careapp.model.base;

public interface ClientErrorCodes {

    int GOOGLE_AUTH_RESOLUTION_REQUIRED = 1;

    int GOOGLE_AUTH_FAILED_API_ISSUE = 2;

    int SIGN_UP_ATTEMPT_ACCOUNT_EXISTS = 3;

}
