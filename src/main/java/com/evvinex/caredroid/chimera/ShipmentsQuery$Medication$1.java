/*
 * Writes a medication into a response writer: type name, consumption and delivery-due dates as
 * custom scalars, display name, dosage, the fill type as a string, and then a nested status
 * object. All scalar fields are written before the status, each with the descriptor at the
 * matching index of Medication.$responseFields.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.internal.response.RealResponseWriter;

public class ShipmentsQuery$Medication$1 implements ResponseFieldMarshaller {
    public final ShipmentsQuery.Medication medication;

    public ShipmentsQuery$Medication$1(ShipmentsQuery.Medication medication) {
        this.medication = medication;
    }

    @Override
    public void marshal(ResponseWriter writer) {
        RealResponseWriter realWriter = (RealResponseWriter) writer;
        realWriter.writeString(ShipmentsQuery.Medication.$responseFields[0], medication.__typename);
        // Slots 1 and 2 are cast to CustomTypeField because writeCustom requires that type. The
        // date values are passed on as they are.
        realWriter.writeCustom((ResponseField.CustomTypeField) ShipmentsQuery.Medication.$responseFields[1], medication.consumptionDate);
        realWriter.writeCustom((ResponseField.CustomTypeField) ShipmentsQuery.Medication.$responseFields[2], medication.deliveryDueDate);
        realWriter.writeString(ShipmentsQuery.Medication.$responseFields[3], medication.displayName);
        realWriter.writeString(ShipmentsQuery.Medication.$responseFields[4], medication.dosage);
        // The fill type is flattened to its rawValue string. fillType is dereferenced directly, so
        // it must be non-null here.
        realWriter.writeString(ShipmentsQuery.Medication.$responseFields[5], medication.fillType.rawValue);
        // The status goes through its own marshaller, so its fields nest under slot 6.
        realWriter.writeObject(ShipmentsQuery.Medication.$responseFields[6], new ShipmentsQuery$Status$1(medication.status));
    }
}
