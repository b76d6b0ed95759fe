/*
 * Adapts the enclosing Pharmacy mapper's upcomingShipmentFieldMapper to the ObjectReader callback,
 * so each nested object read is handed to that one shared mapper instance.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseReader;

public class ShipmentsQuery$Pharmacy$Mapper$3$1 implements ResponseReader.ObjectReader {
    public final ShipmentsQuery.Pharmacy.Mapper this$1;

    public ShipmentsQuery$Pharmacy$Mapper$3$1(ShipmentsQuery.Pharmacy.Mapper this$1) {
        this.this$1 = this$1;
    }

    @Override
    public Object read(ResponseReader reader) {
        return this.this$1.upcomingShipmentFieldMapper.map(reader);
    }
}
