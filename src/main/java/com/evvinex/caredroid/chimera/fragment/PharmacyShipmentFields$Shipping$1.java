package com.evvinex.caredroid.chimera.fragment;

import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;

/**
 * Writes Shipping by delegating its two required nested objects to their own marshallers, in
 * $responseFields order.
 */
public class PharmacyShipmentFields$Shipping$1 implements ResponseFieldMarshaller {

    /**
     * The {@link PharmacyShipmentFields.Shipping} object that requires marshalling.
     */
    public final PharmacyShipmentFields.Shipping shipping;

    // region Lifecycle -------------------------------------------------------------------------------------------------------------------------

    /**
     * Creates a marshaller for the given shipping.
     *
     * @param shipping The object that requires marshalling.
     */
    public PharmacyShipmentFields$Shipping$1(PharmacyShipmentFields.Shipping shipping) {
        this.shipping = shipping;
    }

    // endregion --------------------------------------------------------------------------------------------------------------------------------

    // region Marshallable Contract -------------------------------------------------------------------------------------------------------------

    @Override
    public void marshal(final ResponseWriter writer) {
        writer.writeString(PharmacyShipmentFields.Shipping.$responseFields[0], shipping.__typename);
        // shippingAddress and tracking are non-null by construction, so the nested marshallers
        // always receive an object.
        writer.writeObject(PharmacyShipmentFields.Shipping.$responseFields[1], new PharmacyShipmentFields$ShippingAddress$1(shipping.shippingAddress));
        writer.writeObject(PharmacyShipmentFields.Shipping.$responseFields[2], new PharmacyShipmentFields$Tracking$1(shipping.tracking));
    }

    // endregion --------------------------------------------------------------------------------------------------------------------------------
}
