/*
 * Reads the customer object of the query data by passing the reader to the
 * customerByPersonIdFieldMapper of the data mapper given at construction. It returns whatever that
 * mapper builds.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseReader;

public class ShipmentsQuery$Data$Mapper$1 implements ResponseReader.ObjectReader<ShipmentsQuery.CustomerByPersonId> {

    public final ShipmentsQuery.Data.Mapper mapper;

    public ShipmentsQuery$Data$Mapper$1(ShipmentsQuery.Data.Mapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public ShipmentsQuery.CustomerByPersonId read(ResponseReader reader) {
        return mapper.customerByPersonIdFieldMapper.map(reader);
    }

}
