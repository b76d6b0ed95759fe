package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.internal.response.RealResponseWriter;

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
        RealResponseWriter realWriter = (RealResponseWriter) writer;
        realWriter.writeScalarFieldValue(StopFillMutation.StopFill.$responseFields[0], this$0.__typename);
        realWriter.writeScalarFieldValue(StopFillMutation.StopFill.$responseFields[1], this$0.requestId);
        realWriter.writeScalarFieldValue(StopFillMutation.StopFill.$responseFields[2], this$0.targetObjectId);
        realWriter.writeList(StopFillMutation.StopFill.$responseFields[3], this$0.requestErrors, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
                // Each error string is added straight to the item writer's accumulator; a null
                // element is added as null and does not throw.
                for (String item : (List<String>) items) {
                    ((RealResponseWriter.ListItemWriter) listItemWriter).accumulator.add(item);
                }
            }
        });
    }
}
