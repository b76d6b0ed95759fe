/*
 * Reads one delivered shipment list element by handing the reader to the
 * deliveredShipmentFieldMapper of the pharmacy mapper given at construction. List parsing thus
 * reuses that single-object mapper.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseReader;

public class ShipmentsQuery$Pharmacy$Mapper$2$1 implements ResponseReader.ObjectReader<ShipmentsQuery.DeliveredShipment> {

    public final ShipmentsQuery.Pharmacy.Mapper listReader;

    public ShipmentsQuery$Pharmacy$Mapper$2$1(ShipmentsQuery.Pharmacy.Mapper listReader) {
        this.listReader = listReader;
    }

    @Override
    public ShipmentsQuery.DeliveredShipment read(ResponseReader reader) {
        return listReader.deliveredShipmentFieldMapper.map(reader);
    }

}
