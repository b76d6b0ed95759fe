/*
 * Writes a ShippingAddress into a response writer. It writes __typename first, then the six
 * AddressFields fragment fields straight into the same writer, so they sit at the same level as
 * the address's own fields. A null fragments holder throws NullPointerException.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.internal.response.RealResponseWriter;
import com.evvinex.caredroid.chimera.fragment.AddressFields;

public class ShipmentsQuery$ShippingAddress$1 implements ResponseFieldMarshaller {
    public final ShipmentsQuery.ShippingAddress this$0;

    public ShipmentsQuery$ShippingAddress$1(ShipmentsQuery.ShippingAddress this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void marshal(ResponseWriter writer) {
        // The cast needs the runtime writer to be a RealResponseWriter, or a ClassCastException is
        // thrown.
        RealResponseWriter realWriter = (RealResponseWriter) writer;
        realWriter.writeString(ShipmentsQuery.ShippingAddress.$responseFields[0], this$0.__typename);
        ShipmentsQuery.ShippingAddress.Fragments fragments = this$0.fragments;
        if (fragments == null) {
            throw null;
        }
        AddressFields addressFields = fragments.addressFields;
        // With no addressFields fragment, only __typename is written for this address.
        if (addressFields != null) {
            // Indices 0 to 5 must match the order declared in AddressFields.$responseFields, or
            // values land under the wrong field.
            realWriter.writeString(AddressFields.$responseFields[0], addressFields.__typename);
            realWriter.writeString(AddressFields.$responseFields[1], addressFields.addressLine1);
            realWriter.writeString(AddressFields.$responseFields[2], addressFields.addressLine2);
            realWriter.writeString(AddressFields.$responseFields[3], addressFields.city);
            realWriter.writeString(AddressFields.$responseFields[4], addressFields.state);
            realWriter.writeString(AddressFields.$responseFields[5], addressFields.postalCode);
        }
    }
}
