package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;

import java.util.List;

/**
 * Writes a StopFill in the same field order the Mapper reads: __typename, requestId,
 * targetObjectId, requestErrors.
 */
public class StopFillMutation$StopFill$1 implements ResponseFieldMarshaller {
    public final StopFillMutation.StopFill this$0;

    public StopFillMutation$StopFill$1(StopFillMutation.StopFill this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void marshal(ResponseWriter writer) {
        writer.writeString(StopFillMutation.StopFill.$responseFields[0], this$0.__typename);
        writer.writeString(StopFillMutation.StopFill.$responseFields[1], this$0.requestId);
        writer.writeString(StopFillMutation.StopFill.$responseFields[2], this$0.targetObjectId);
        writer.writeList(StopFillMutation.StopFill.$responseFields[3], this$0.requestErrors, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
                // A null element is written as null and does not throw.
                for (String item : (List<String>) items) {
                    listItemWriter.writeString(item);
                }
            }
        });
    }
}
