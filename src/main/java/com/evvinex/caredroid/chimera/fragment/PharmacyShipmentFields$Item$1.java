package com.evvinex.caredroid.chimera.fragment;

import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;

/**
 * Writes one Item. consumptionDate may be null and is passed through as-is to the custom writer.
 */
public class PharmacyShipmentFields$Item$1 implements ResponseFieldMarshaller {

    /**
     * The {@link PharmacyShipmentFields.Item} object that requires marshalling.
     */
    public final PharmacyShipmentFields.Item item;

    // region Lifecycle -------------------------------------------------------------------------------------------------------------------------

    /**
     * Creates a marshaller for the given item.
     *
     * @param item The object that requires marshalling.
     */
    public PharmacyShipmentFields$Item$1(PharmacyShipmentFields.Item item) {
        this.item = item;
    }

    // endregion --------------------------------------------------------------------------------------------------------------------------------

    // region Marshallable Contract -------------------------------------------------------------------------------------------------------------

    @Override
    public void marshal(final ResponseWriter writer) {
        writer.writeString(PharmacyShipmentFields.Item.$responseFields[0], item.__typename);
        writer.writeString(PharmacyShipmentFields.Item.$responseFields[1], item.name);
        // The cast holds because Item entry 2 was declared with forCustomType.
        writer.writeCustom((ResponseField.CustomTypeField) PharmacyShipmentFields.Item.$responseFields[2], item.consumptionDate);
    }

    // endregion --------------------------------------------------------------------------------------------------------------------------------
}
