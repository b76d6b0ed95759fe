/*
 * Writes a customer record into a response writer: its type name, its list of stop-fill failures
 * and its optional pharmacy. Each nested value is wrapped in the marshaller for its own type, so
 * the writer recurses into each child object through that marshaller.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.internal.response.RealResponseWriter;

import java.util.List;

public class ShipmentsQuery$CustomerByPersonId$1 implements ResponseFieldMarshaller {
    public final ShipmentsQuery.CustomerByPersonId customerByPersonId;

    public ShipmentsQuery$CustomerByPersonId$1(ShipmentsQuery.CustomerByPersonId customerByPersonId) {
        this.customerByPersonId = customerByPersonId;
    }

    @Override
    public void marshal(ResponseWriter writer) {
        RealResponseWriter realWriter = (RealResponseWriter) writer;
        realWriter.writeString(ShipmentsQuery.CustomerByPersonId.$responseFields[0], customerByPersonId.__typename);
        // The ListWriter callback runs once the writer walks the list. Each element is cast to
        // StopFillFailure and wrapped in a new marshaller, and an element of any other type raises
        // ClassCastException here.
        realWriter.writeList(ShipmentsQuery.CustomerByPersonId.$responseFields[1], customerByPersonId.stopFillFailures, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
                for (Object item : items) {
                    listItemWriter.writeObject(new ShipmentsQuery$StopFillFailure$1((ShipmentsQuery.StopFillFailure) item));
                }
            }
        });
        // A null pharmacy is passed as a null object rather than wrapped, so no marshaller is
        // created for an absent pharmacy.
        realWriter.writeObject(ShipmentsQuery.CustomerByPersonId.$responseFields[2], customerByPersonId.pharmacy != null ? new ShipmentsQuery$Pharmacy$1(customerByPersonId.pharmacy) : null);
    }
}
