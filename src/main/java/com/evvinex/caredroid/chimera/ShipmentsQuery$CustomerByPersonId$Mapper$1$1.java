/*
 * Reads one stop-fill failure list element by handing the reader to the stopFillFailureFieldMapper
 * of the customer mapper given at construction. List parsing therefore reuses that mapper's
 * single-object logic.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseReader;

public class ShipmentsQuery$CustomerByPersonId$Mapper$1$1 implements ResponseReader.ObjectReader<ShipmentsQuery.StopFillFailure> {

    public final ShipmentsQuery.CustomerByPersonId.Mapper listReader;

    public ShipmentsQuery$CustomerByPersonId$Mapper$1$1(ShipmentsQuery.CustomerByPersonId.Mapper listReader) {
        this.listReader = listReader;
    }

    @Override
    public ShipmentsQuery.StopFillFailure read(ResponseReader reader) {
        return listReader.stopFillFailureFieldMapper.map(reader);
    }

}
