/*
 * Names the path segments and query parameter keys for order requests. Also defines the response
 * whose "orders" array Gson maps into `mOrderList`.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.Order;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderContract {

    public static final String ENTITY_PATH_ORDERS = "orders";

    public static final String ENTITY_PATH_RESUME = "resume";

    public static final String QUERY_PARAM_BELOVED_ID = "beloved_id";

    public static final String QUERY_PARAM_OFFER_NAME = "offer_name";

    public static class Response {
        public static final String TAG_ORDERS = "orders";

        /**
         * No default is applied, so this stays null when the key is missing.
         */
        @SerializedName(TAG_ORDERS)
        public List<Order> mOrderList;
    }
}
