package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseReader;

/**
 * Reads the stopFill object by passing the reader to the Data mapper's stopFillFieldMapper.
 */
public class StopFillMutation$Data$Mapper$1 implements ResponseReader.ObjectReader {
    public final StopFillMutation.Data.Mapper this$0;

    public StopFillMutation$Data$Mapper$1(StopFillMutation.Data.Mapper this$0) {
        this.this$0 = this$0;
    }

    @Override
    public Object read(ResponseReader reader) {
        return this.this$0.stopFillFieldMapper.map(reader);
    }
}
