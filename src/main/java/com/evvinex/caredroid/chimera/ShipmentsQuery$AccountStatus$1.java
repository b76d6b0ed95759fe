/*
 * Writes an account status into a response writer as five strings: type name, category code, and
 * the customer-facing code, text and description. Each value pairs with the descriptor at the same
 * index of AccountStatus.$responseFields, so reordering either the array or the writes would put
 * values under the wrong field names.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.internal.response.RealResponseWriter;

public class ShipmentsQuery$AccountStatus$1 implements ResponseFieldMarshaller {
    /**
     * The status whose values are read when marshal runs. It is held from construction onward.
     */
    public final ShipmentsQuery.AccountStatus accountStatus;

    public ShipmentsQuery$AccountStatus$1(ShipmentsQuery.AccountStatus accountStatus) {
        this.accountStatus = accountStatus;
    }

    @Override
    public void marshal(ResponseWriter writer) {
        RealResponseWriter realWriter = (RealResponseWriter) writer;
        realWriter.writeString(ShipmentsQuery.AccountStatus.$responseFields[0], accountStatus.__typename);
        realWriter.writeString(ShipmentsQuery.AccountStatus.$responseFields[1], accountStatus.statusCategoryCode);
        realWriter.writeString(ShipmentsQuery.AccountStatus.$responseFields[2], accountStatus.customerFacingStatusCode);
        realWriter.writeString(ShipmentsQuery.AccountStatus.$responseFields[3], accountStatus.customerFacingStatusText);
        realWriter.writeString(ShipmentsQuery.AccountStatus.$responseFields[4], accountStatus.customerFacingStatusDescription);
    }
}
