package com.evvinex.caredroid.chimera.fragment;

import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;

/**
 * Writes the three required Status strings in the order of Status.$responseFields.
 */
public class PharmacyShipmentFields$Status$1 implements ResponseFieldMarshaller {

    /**
     * The {@link PharmacyShipmentFields.Status} object that requires marshalling.
     */
    public final PharmacyShipmentFields.Status status;

    // region Lifecycle -------------------------------------------------------------------------------------------------------------------------

    /**
     * Creates a marshaller for the given status.
     *
     * @param status The object that requires marshalling.
     */
    public PharmacyShipmentFields$Status$1(PharmacyShipmentFields.Status status) {
        this.status = status;
    }

    // endregion --------------------------------------------------------------------------------------------------------------------------------

    // region Marshallable Contract -------------------------------------------------------------------------------------------------------------

    @Override
    public void marshal(final ResponseWriter writer) {
        // Indices 0 to 2 correspond to __typename, code and text; changing Status.$responseFields
        // means updating these too.
        writer.writeString(PharmacyShipmentFields.Status.$responseFields[0], status.__typename);
        writer.writeString(PharmacyShipmentFields.Status.$responseFields[1], status.code);
        writer.writeString(PharmacyShipmentFields.Status.$responseFields[2], status.text);
    }

    // endregion --------------------------------------------------------------------------------------------------------------------------------
}
