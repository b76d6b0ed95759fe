package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.internal.response.RealResponseWriter;
import com.evvinex.caredroid.chimera.fragment.AddressFields;

/**
 * Writes a ShippingAddress back out: __typename first, then the AddressFields fragment's scalars
 * in the order of AddressFields.$responseFields.
 */
public class ShipmentsQuery$ShippingAddress$1 implements ResponseFieldMarshaller {
    public final ShipmentsQuery.ShippingAddress this$0;

    public ShipmentsQuery$ShippingAddress$1(ShipmentsQuery.ShippingAddress this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void marshal(ResponseWriter writer) {
        RealResponseWriter realWriter = (RealResponseWriter) writer;
        realWriter.writeScalarFieldValue(ShipmentsQuery.ShippingAddress.$responseFields[0], this$0.__typename);
        ShipmentsQuery.ShippingAddress.Fragments fragments = this$0.fragments;
        // A null fragments holder throws a NullPointerException here, before any address field is
        // written.
        if (fragments == null) {
            throw null;
        }
        AddressFields addressFields = fragments.addressFields;
        // With no AddressFields fragment only __typename is written and the address scalars are
        // left out.
        if (addressFields != null) {
            realWriter.writeScalarFieldValue(AddressFields.$responseFields[0], addressFields.__typename);
            realWriter.writeScalarFieldValue(AddressFields.$responseFields[1], addressFields.addressLine1);
            realWriter.writeScalarFieldValue(AddressFields.$responseFields[2], addressFields.addressLine2);
            realWriter.writeScalarFieldValue(AddressFields.$responseFields[3], addressFields.city);
            realWriter.writeScalarFieldValue(AddressFields.$responseFields[4], addressFields.state);
            realWriter.writeScalarFieldValue(AddressFields.$responseFields[5], addressFields.postalCode);
        }
    }
}
