package com.evvinex.caredroid.chimera.fragment;

import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.internal.response.RealResponseWriter;

import java.util.List;

/**
 * Writes a MutationFields back in the same field order the Mapper reads it.
 */
public class MutationFieldsMarshaller implements ResponseFieldMarshaller {
    public final MutationFields mutationFields;

    public MutationFieldsMarshaller(MutationFields mutationFields) {
        this.mutationFields = mutationFields;
    }

    @Override
    public void marshal(ResponseWriter writer) {
        // Assumes a RealResponseWriter, so other writer implementations throw ClassCastException.
        RealResponseWriter realWriter = (RealResponseWriter) writer;
        realWriter.writeScalarFieldValue(MutationFields.$responseFields[0], mutationFields.__typename);
        realWriter.writeScalarFieldValue(MutationFields.$responseFields[1], mutationFields.targetObjectId);
        realWriter.writeScalarFieldValue(MutationFields.$responseFields[2], mutationFields.requestId);
        realWriter.writeList(MutationFields.$responseFields[3], mutationFields.requestErrors, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
                // Casts each item to String, matching the List<String> element type of
                // requestErrors.
                for (Object item : items) {
                    ((RealResponseWriter.ListItemWriter) listItemWriter).accumulator.add((String) item);
                }
            }
        });
        // Enums are written as their rawValue, so a status parsed as $UNKNOWN is written back as
        // the literal "$UNKNOWN", not the server's original string.
        realWriter.writeScalarFieldValue(MutationFields.$responseFields[4], mutationFields.status.rawValue);
        realWriter.writeScalarFieldValue(MutationFields.$responseFields[5], mutationFields.type.rawValue);
    }
}
