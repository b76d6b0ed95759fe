/*
 * Writes a delivered shipment into a response writer: first its type name, then its earliest
 * consumption date as a custom scalar, and then the fields of its pharmacy shipment fragment.
 * Descriptors are taken by position from DeliveredShipment.$responseFields.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.internal.response.RealResponseWriter;
import com.evvinex.caredroid.chimera.fragment.PharmacyShipmentFields;

public class ShipmentsQuery$DeliveredShipment$1 implements ResponseFieldMarshaller {
    public final ShipmentsQuery.DeliveredShipment deliveredShipment;

    public ShipmentsQuery$DeliveredShipment$1(ShipmentsQuery.DeliveredShipment deliveredShipment) {
        this.deliveredShipment = deliveredShipment;
    }

    @Override
    public void marshal(ResponseWriter writer) {
        RealResponseWriter realWriter = (RealResponseWriter) writer;
        realWriter.writeString(ShipmentsQuery.DeliveredShipment.$responseFields[0], deliveredShipment.__typename);
        // writeCustom takes a CustomTypeField, so slot 1 must hold a custom-type descriptor or
        // this cast fails. The date value itself is passed on unchanged.
        realWriter.writeCustom((ResponseField.CustomTypeField) ShipmentsQuery.DeliveredShipment.$responseFields[1], deliveredShipment.earliestConsumptionDate);
        // The fragment fields are written into the same object, only when present
        PharmacyShipmentFields pharmacyShipmentFields = deliveredShipment.fragments.pharmacyShipmentFields;
        if (pharmacyShipmentFields != null) {
            // The writer given to marshal is handed on, so the fragment's fields follow the
            // shipment's own fields at the same level and not in a nested object.
            pharmacyShipmentFields.marshaller().marshal(writer);
        }
    }
}
