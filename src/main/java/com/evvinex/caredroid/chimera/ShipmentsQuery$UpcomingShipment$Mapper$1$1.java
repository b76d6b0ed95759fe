/*
 * Adapts the enclosing UpcomingShipment mapper's itemFieldMapper to the ObjectReader callback, so
 * each list element read is mapped by that one shared mapper instance.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseReader;

public class ShipmentsQuery$UpcomingShipment$Mapper$1$1 implements ResponseReader.ObjectReader {
    public final ShipmentsQuery.UpcomingShipment.Mapper this$1;

    public ShipmentsQuery$UpcomingShipment$Mapper$1$1(ShipmentsQuery.UpcomingShipment.Mapper this$1) {
        this.this$1 = this$1;
    }

    @Override
    public Object read(ResponseReader reader) {
        return this.this$1.itemFieldMapper.map(reader);
    }
}
