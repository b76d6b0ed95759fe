package com.evvinex.caredroid.chimera.fragment;

import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;

/**
 * Writes Tracking. Both optional values may be null and are handed to the writer unchanged.
 */
public class PharmacyShipmentFields$Tracking$1 implements ResponseFieldMarshaller {

    /**
     * The {@link PharmacyShipmentFields.Tracking} object that requires marshalling.
     */
    public final PharmacyShipmentFields.Tracking tracking;

    // region Lifecycle -------------------------------------------------------------------------------------------------------------------------

    /**
     * Creates a marshaller for the given tracking.
     *
     * @param tracking The object that requires marshalling.
     */
    public PharmacyShipmentFields$Tracking$1(PharmacyShipmentFields.Tracking tracking) {
        this.tracking = tracking;
    }

    // endregion --------------------------------------------------------------------------------------------------------------------------------

    // region Marshallable Contract -------------------------------------------------------------------------------------------------------------

    @Override
    public void marshal(final ResponseWriter writer) {
        writer.writeString(PharmacyShipmentFields.Tracking.$responseFields[0], tracking.__typename);
        // The cast holds because Tracking entry 1 was declared with forCustomType as a DATE.
        writer.writeCustom((ResponseField.CustomTypeField) PharmacyShipmentFields.Tracking.$responseFields[1], tracking.actualArrivalDate);
        writer.writeString(PharmacyShipmentFields.Tracking.$responseFields[2], tracking.trackingUrl);
    }

    // endregion --------------------------------------------------------------------------------------------------------------------------------
}
