/*
 * Holds the URL path segments used for Braintree payment calls on people, plus the Gson-mapped
 * shapes of the client-token and store-nonce responses.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.google.gson.annotations.SerializedName;

public class BraintreeServicesContract
{
    public static final String ENTITY_PATH_PEOPLE = "people";
    public static final String ENTITY_PATH_BRAINTREE_CLIENT_TOKEN = "braintree_client_token";
    public static final String ENTITY_PATH_STORE_NONCE = "store_braintree_nonce";
    public static final String ENTITY_PATH_PAYMENT_METHODS = "payment_methods";
    public static final String ENTITY_PATH_DEFAULT = "default";

    public static class ClientTokenResponse
    {
        /**
         * The client-token path string doubles as the JSON key that holds the token value.
         */
        @SerializedName(ENTITY_PATH_BRAINTREE_CLIENT_TOKEN)
        public String mToken;
    }

    public static class StoreNonceResponse
    {
        public static final String TAG_MESSAGES = "messages";

        @SerializedName(TAG_MESSAGES)
        public String mMessages;
    }
}
