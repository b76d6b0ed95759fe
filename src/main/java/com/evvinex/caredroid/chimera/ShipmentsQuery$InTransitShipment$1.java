/*
 * Writes an in-transit shipment into a response writer: type name, delayed flag, earliest
 * consumption date as a custom scalar, and then the pharmacy shipment fragment fields. The three
 * descriptors come by index from InTransitShipment.$responseFields, and the fragment's fields are
 * appended after them.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.internal.response.RealResponseWriter;
import com.evvinex.caredroid.chimera.fragment.PharmacyShipmentFields;

public class ShipmentsQuery$InTransitShipment$1 implements ResponseFieldMarshaller {
    public final ShipmentsQuery.InTransitShipment inTransitShipment;

    public ShipmentsQuery$InTransitShipment$1(ShipmentsQuery.InTransitShipment inTransitShipment) {
        this.inTransitShipment = inTransitShipment;
    }

    @Override
    public void marshal(ResponseWriter writer) {
        RealResponseWriter realWriter = (RealResponseWriter) writer;
        realWriter.writeString(ShipmentsQuery.InTransitShipment.$responseFields[0], inTransitShipment.__typename);
        realWriter.writeBoolean(ShipmentsQuery.InTransitShipment.$responseFields[1], inTransitShipment.delayed);
        // Slot 2 must be a custom-type descriptor, because writeCustom requires a CustomTypeField
        // and the cast fails otherwise.
        realWriter.writeCustom((ResponseField.CustomTypeField) ShipmentsQuery.InTransitShipment.$responseFields[2], inTransitShipment.earliestConsumptionDate);
        // The fragment fields are written into the same object, only when present
        PharmacyShipmentFields pharmacyShipmentFields = inTransitShipment.fragments.pharmacyShipmentFields;
        if (pharmacyShipmentFields != null) {
            // The fragment marshaller writes into the same writer after the fields above, so its
            // fields share this object's level.
            pharmacyShipmentFields.marshaller().marshal(writer);
        }
    }
}
