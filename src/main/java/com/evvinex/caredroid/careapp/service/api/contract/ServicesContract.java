/*
 * Defines the "services" path segment and the response whose array under that same key holds
 * `Service` models.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.Service;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ServicesContract {

    /**
     * @see ServicesContract.Response
     */
    public static final String ENTITY_SERVICES = "services";

    public static final class Response {
        public static final String ROOT = ENTITY_SERVICES;

        @SerializedName(ENTITY_SERVICES)
        private List<Service> mServiceList;

        /**
         * Replaces a null list with an empty one and keeps it, so callers never see null even when
         * the JSON lacks the key.
         */
        public List<Service> getServiceList() {
            if (mServiceList == null) {
                mServiceList = new ArrayList<>();
            }
            return mServiceList;
        }
    }
}
