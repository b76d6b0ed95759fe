/*
 * Writes an internal status into a response writer as three strings: type name, code and text.
 * Each is paired with the descriptor at the same index of InternalStatus.$responseFields, so the
 * order of the writes must match that array.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.internal.response.RealResponseWriter;

public class ShipmentsQuery$InternalStatus$1 implements ResponseFieldMarshaller {
    public final ShipmentsQuery.InternalStatus internalStatus;

    public ShipmentsQuery$InternalStatus$1(ShipmentsQuery.InternalStatus internalStatus) {
        this.internalStatus = internalStatus;
    }

    @Override
    public void marshal(ResponseWriter writer) {
        RealResponseWriter realWriter = (RealResponseWriter) writer;
        realWriter.writeString(ShipmentsQuery.InternalStatus.$responseFields[0], internalStatus.__typename);
        realWriter.writeString(ShipmentsQuery.InternalStatus.$responseFields[1], internalStatus.code);
        realWriter.writeString(ShipmentsQuery.InternalStatus.$responseFields[2], internalStatus.text);
    }
}
