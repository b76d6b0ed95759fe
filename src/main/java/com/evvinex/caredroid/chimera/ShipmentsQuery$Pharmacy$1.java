/*
 * Writes a pharmacy into a response writer: its type name, three shipment lists (in transit,
 * delivered and upcoming) in slots 1 to 3, and its account status in slot 4. Each list is written
 * through a ListWriter callback that wraps every element in the marshaller for that shipment kind,
 * so the writer recurses into each shipment. The in-transit and delivered marshallers also append
 * their pharmacy shipment fragment fields.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.internal.response.RealResponseWriter;

import java.util.List;

public class ShipmentsQuery$Pharmacy$1 implements ResponseFieldMarshaller {
    public final ShipmentsQuery.Pharmacy pharmacy;

    public ShipmentsQuery$Pharmacy$1(ShipmentsQuery.Pharmacy pharmacy) {
        this.pharmacy = pharmacy;
    }

    @Override
    public void marshal(ResponseWriter writer) {
        RealResponseWriter realWriter = (RealResponseWriter) writer;
        realWriter.writeString(ShipmentsQuery.Pharmacy.$responseFields[0], pharmacy.__typename);
        realWriter.writeList(ShipmentsQuery.Pharmacy.$responseFields[1], pharmacy.inTransitShipments, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
                for (Object item : items) {
                    // Elements are cast to InTransitShipment, so an element of another type raises
                    // ClassCastException here.
                    listItemWriter.writeObject(new ShipmentsQuery$InTransitShipment$1((ShipmentsQuery.InTransitShipment) item));
                }
            }
        });
        realWriter.writeList(ShipmentsQuery.Pharmacy.$responseFields[2], pharmacy.deliveredShipments, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
                for (Object item : items) {
                    // Delivered shipments get their own marshaller, which writes their type name
                    // and date and then any fragment fields.
                    listItemWriter.writeObject(new ShipmentsQuery$DeliveredShipment$1((ShipmentsQuery.DeliveredShipment) item));
                }
            }
        });
        realWriter.writeList(ShipmentsQuery.Pharmacy.$responseFields[3], pharmacy.upcomingShipments, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
                for (Object item : items) {
                    listItemWriter.writeObject(new ShipmentsQuery$UpcomingShipment$1((ShipmentsQuery.UpcomingShipment) item));
                }
            }
        });
        // The account status is written last, as a nested object of five strings through
        // ShipmentsQuery$AccountStatus$1.
        realWriter.writeObject(ShipmentsQuery.Pharmacy.$responseFields[4], new ShipmentsQuery$AccountStatus$1(pharmacy.accountStatus));
    }
}
