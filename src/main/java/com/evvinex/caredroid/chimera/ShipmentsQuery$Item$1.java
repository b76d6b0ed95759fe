/*
 * Writes an item into a response writer: its type name and id as strings, then its mutation and
 * medication as nested objects through their own marshallers. Either child may be null. A null
 * child is written as a null object, and no marshaller is created for it.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.internal.response.RealResponseWriter;

public class ShipmentsQuery$Item$1 implements ResponseFieldMarshaller {
    public final ShipmentsQuery.Item item;

    public ShipmentsQuery$Item$1(ShipmentsQuery.Item item) {
        this.item = item;
    }

    @Override
    public void marshal(ResponseWriter writer) {
        RealResponseWriter realWriter = (RealResponseWriter) writer;
        realWriter.writeString(ShipmentsQuery.Item.$responseFields[0], item.__typename);
        realWriter.writeString(ShipmentsQuery.Item.$responseFields[1], item.id);
        realWriter.writeObject(ShipmentsQuery.Item.$responseFields[2], item.mutation != null ? new ShipmentsQuery$Mutation$1(item.mutation) : null);
        realWriter.writeObject(ShipmentsQuery.Item.$responseFields[3], item.medication != null ? new ShipmentsQuery$Medication$1(item.medication) : null);
    }
}
