/*
 * Writes a Status value into a response writer, field by field, in the index order of
 * Status.$responseFields. That order is the __typename, the four customer-facing status strings
 * and the integer statusReasonPriority. Every value is written as held, so a null string or
 * Integer is passed to the writer unchanged.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.internal.response.RealResponseWriter;

import java.math.BigDecimal;

public class ShipmentsQuery$Status$1 implements ResponseFieldMarshaller {
    public final ShipmentsQuery.Status this$0;

    public ShipmentsQuery$Status$1(ShipmentsQuery.Status this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void marshal(ResponseWriter writer) {
        // The cast needs the runtime writer to be a RealResponseWriter.
        RealResponseWriter realWriter = (RealResponseWriter) writer;
        realWriter.writeString(ShipmentsQuery.Status.$responseFields[0], this$0.__typename);
        realWriter.writeString(ShipmentsQuery.Status.$responseFields[1], this$0.customerFacingStatusDescription);
        realWriter.writeString(ShipmentsQuery.Status.$responseFields[2], this$0.customerFacingStatusReasonCode);
        realWriter.writeString(ShipmentsQuery.Status.$responseFields[3], this$0.customerFacingStatusReasonDescription);
        realWriter.writeString(ShipmentsQuery.Status.$responseFields[4], this$0.customerFacingStatusReasonText);
        Integer statusReasonPriority = this$0.statusReasonPriority;
        // statusReasonPriority is a boxed Integer, so a null here is handed to writeInt as null
        // and is not turned into zero.
        realWriter.writeInt(ShipmentsQuery.Status.$responseFields[5], statusReasonPriority);
    }
}
