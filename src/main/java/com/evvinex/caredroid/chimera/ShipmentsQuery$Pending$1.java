/*
 * Writes a pending request into a response writer: type name, request error strings, request id,
 * status, target object id and request type. Status and type are written as their rawValue
 * strings, so both must be non-null when marshal runs. Each value uses the descriptor at the same
 * index of Pending.$responseFields.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.internal.response.RealResponseWriter;

import java.util.List;

public class ShipmentsQuery$Pending$1 implements ResponseFieldMarshaller {
    public final ShipmentsQuery.Pending pending;

    public ShipmentsQuery$Pending$1(ShipmentsQuery.Pending pending) {
        this.pending = pending;
    }

    @Override
    public void marshal(ResponseWriter writer) {
        RealResponseWriter realWriter = (RealResponseWriter) writer;
        realWriter.writeString(ShipmentsQuery.Pending.$responseFields[0], pending.__typename);
        realWriter.writeList(ShipmentsQuery.Pending.$responseFields[1], pending.requestErrors, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
                for (Object item : items) {
                    // Each error item is cast to String and written as a plain list item, and a
                    // non-string item raises ClassCastException.
                    listItemWriter.writeString((String) item);
                }
            }
        });
        realWriter.writeString(ShipmentsQuery.Pending.$responseFields[2], pending.requestId);
        // Status is written at slot 3 and type at slot 5, both as raw strings, with the request id
        // and target id at slots 2 and 4.
        realWriter.writeString(ShipmentsQuery.Pending.$responseFields[3], pending.status.rawValue);
        realWriter.writeString(ShipmentsQuery.Pending.$responseFields[4], pending.targetObjectId);
        realWriter.writeString(ShipmentsQuery.Pending.$responseFields[5], pending.type.rawValue);
    }
}
