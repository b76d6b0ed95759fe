/*
 * Writes one UpcomingShipment into a response writer, following the index order of
 * UpcomingShipment.$responseFields. Scalars go first: __typename, id, then two custom-typed dates.
 * Next come the item list, the optional shipping address and the internal status. Each nested
 * value is written by wrapping it in its own marshaller: ShipmentsQuery$Item$1,
 * ShipmentsQuery$ShippingAddress$1 or ShipmentsQuery$InternalStatus$1. A null list element or a
 * null internalStatus throws NullPointerException partway through, after the earlier fields have
 * already been written.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.internal.response.RealResponseWriter;

import java.util.List;

public class ShipmentsQuery$UpcomingShipment$1 implements ResponseFieldMarshaller {
    public final ShipmentsQuery.UpcomingShipment this$0;

    public ShipmentsQuery$UpcomingShipment$1(ShipmentsQuery.UpcomingShipment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void marshal(ResponseWriter writer) {
        RealResponseWriter realWriter = (RealResponseWriter) writer;
        realWriter.writeString(ShipmentsQuery.UpcomingShipment.$responseFields[0], this$0.__typename);
        realWriter.writeString(ShipmentsQuery.UpcomingShipment.$responseFields[1], this$0.id);
        // writeCustom takes a CustomTypeField, so this cast holds only while index 2, and index 3
        // below, are declared as custom-type fields.
        realWriter.writeCustom((ResponseField.CustomTypeField) ShipmentsQuery.UpcomingShipment.$responseFields[2], this$0.earliestConsumptionDate);
        realWriter.writeCustom((ResponseField.CustomTypeField) ShipmentsQuery.UpcomingShipment.$responseFields[3], this$0.scheduledArrivalDate);
        realWriter.writeList(ShipmentsQuery.UpcomingShipment.$responseFields[4], this$0.items, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
                for (ShipmentsQuery.Item item : (List<ShipmentsQuery.Item>) items) {
                    // A null element aborts the whole list write with NullPointerException instead
                    // of writing a null entry.
                    if (item == null) {
                        throw null;
                    }
                    listItemWriter.writeObject(new ShipmentsQuery$Item$1(item));
                }
            }
        });
        // A missing shipping address is written as a null object, not skipped.
        realWriter.writeObject(ShipmentsQuery.UpcomingShipment.$responseFields[5], this$0.shippingAddress != null ? new ShipmentsQuery$ShippingAddress$1(this$0.shippingAddress) : null);
        ShipmentsQuery.InternalStatus internalStatus = this$0.internalStatus;
        // Unlike the shipping address, internalStatus is treated as required here; a null throws
        // before anything is written for field 6.
        if (internalStatus == null) {
            throw null;
        }
        realWriter.writeObject(ShipmentsQuery.UpcomingShipment.$responseFields[6], new ShipmentsQuery$InternalStatus$1(internalStatus));
    }
}
