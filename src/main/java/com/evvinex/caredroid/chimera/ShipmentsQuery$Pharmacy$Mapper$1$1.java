/*
 * Reads one in-transit shipment list element by handing the reader to the
 * inTransitShipmentFieldMapper of the pharmacy mapper given at construction. List parsing thus
 * reuses that single-object mapper.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseReader;

public class ShipmentsQuery$Pharmacy$Mapper$1$1 implements ResponseReader.ObjectReader<ShipmentsQuery.InTransitShipment> {

    public final ShipmentsQuery.Pharmacy.Mapper listReader;

    public ShipmentsQuery$Pharmacy$Mapper$1$1(ShipmentsQuery.Pharmacy.Mapper listReader) {
        this.listReader = listReader;
    }

    @Override
    public ShipmentsQuery.InTransitShipment read(ResponseReader reader) {
        return listReader.inTransitShipmentFieldMapper.map(reader);
    }

}
