package com.evvinex.caredroid.chimera.fragment;

import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;

/**
 * Writes a ShippingAddress, flattening the optional AddressFields fragment into the same object,
 * which mirrors how the Mapper reads it.
 */
public class PharmacyShipmentFields$ShippingAddress$1 implements ResponseFieldMarshaller {

    /**
     * The {@link PharmacyShipmentFields.ShippingAddress} object that requires marshalling.
     */
    public final PharmacyShipmentFields.ShippingAddress address;

    // region Lifecycle -------------------------------------------------------------------------------------------------------------------------

    /**
     * Creates a marshaller for the given shipping address.
     *
     * @param address The object that requires marshalling.
     */
    public PharmacyShipmentFields$ShippingAddress$1(PharmacyShipmentFields.ShippingAddress address) {
        this.address = address;
    }

    // endregion --------------------------------------------------------------------------------------------------------------------------------

    // region Marshallable Contract -------------------------------------------------------------------------------------------------------------

    @Override
    public void marshal(final ResponseWriter writer) {
        writer.writeString(PharmacyShipmentFields.ShippingAddress.$responseFields[0], address.__typename);
        // The address fragment is written inline into the same object, when present.
        final AddressFields addressFields = address.fragments.addressFields;
        // When the type did not match the fragment, only __typename is written and the address
        // keys are left out entirely.
        if (addressFields != null) {
            // This writes AddressFields' own __typename entry as well, using AddressFields'
            // indices 0 to 5. Those must stay in step with that class's field array.
            writer.writeString(AddressFields.$responseFields[0], addressFields.__typename);
            writer.writeString(AddressFields.$responseFields[1], addressFields.addressLine1);
            writer.writeString(AddressFields.$responseFields[2], addressFields.addressLine2);
            writer.writeString(AddressFields.$responseFields[3], addressFields.city);
            writer.writeString(AddressFields.$responseFields[4], addressFields.state);
            writer.writeString(AddressFields.$responseFields[5], addressFields.postalCode);
        }
    }

    // endregion --------------------------------------------------------------------------------------------------------------------------------
}
