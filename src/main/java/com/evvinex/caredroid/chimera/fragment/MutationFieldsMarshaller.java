/*
 * Writes a MutationFields instance into a ResponseWriter using the same $responseFields indexes
 * the Mapper reads. requestErrors is emitted element by element, and the enums are written as
 * their raw strings.
 */
package com.evvinex.caredroid.chimera.fragment;

import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;

import java.util.List;

public class MutationFieldsMarshaller implements ResponseFieldMarshaller {
    public final MutationFields mutationFields;

    public MutationFieldsMarshaller(MutationFields mutationFields) {
        this.mutationFields = mutationFields;
    }

    @Override
    public void marshal(ResponseWriter writer) {
        writer.writeString(MutationFields.$responseFields[0], mutationFields.__typename);
        writer.writeString(MutationFields.$responseFields[1], mutationFields.targetObjectId);
        writer.writeString(MutationFields.$responseFields[2], mutationFields.requestId);
        // Each element is cast to String because ListWriter hands over an untyped List.
        writer.writeList(MutationFields.$responseFields[3], mutationFields.requestErrors, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
                for (Object item : items) {
                    listItemWriter.writeString((String) item);
                }
            }
        });
        // Enum constants are written as rawValue, so a status mapped to $UNKNOWN goes out as the
        // string $UNKNOWN, not the value first received.
        writer.writeString(MutationFields.$responseFields[4], mutationFields.status.rawValue);
        writer.writeString(MutationFields.$responseFields[5], mutationFields.type.rawValue);
    }
}
