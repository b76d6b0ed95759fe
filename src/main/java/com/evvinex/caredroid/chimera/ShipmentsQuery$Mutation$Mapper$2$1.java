/*
 * Reads one element of the pending list by passing the reader to the pendingFieldMapper of the
 * mutation mapper given at construction. It returns the Pending that mapper builds.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseReader;

public class ShipmentsQuery$Mutation$Mapper$2$1 implements ResponseReader.ObjectReader<ShipmentsQuery.Pending> {

    public final ShipmentsQuery.Mutation.Mapper listReader;

    public ShipmentsQuery$Mutation$Mapper$2$1(ShipmentsQuery.Mutation.Mapper listReader) {
        this.listReader = listReader;
    }

    @Override
    public ShipmentsQuery.Pending read(ResponseReader reader) {
        return listReader.pendingFieldMapper.map(reader);
    }

}
