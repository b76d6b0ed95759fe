/*
 * Writes a mutation into a response writer: its type name, its available mutation kinds and its
 * pending requests. Both lists go through ListWriter callbacks, which the writer calls with the
 * list items. Each item is converted as the writer walks the list.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.internal.response.RealResponseWriter;
import com.evvinex.caredroid.chimera.type.AvailableMutation;

import java.util.List;

public class ShipmentsQuery$Mutation$1 implements ResponseFieldMarshaller {
    public final ShipmentsQuery.Mutation mutation;

    public ShipmentsQuery$Mutation$1(ShipmentsQuery.Mutation mutation) {
        this.mutation = mutation;
    }

    @Override
    public void marshal(ResponseWriter writer) {
        RealResponseWriter realWriter = (RealResponseWriter) writer;
        realWriter.writeString(ShipmentsQuery.Mutation.$responseFields[0], mutation.__typename);
        realWriter.writeList(ShipmentsQuery.Mutation.$responseFields[1], mutation.available, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
                for (Object item : items) {
                    // Each available mutation is written as its rawValue string, so the output
                    // holds the string form and not the enum constant.
                    listItemWriter.writeString(((AvailableMutation) item).rawValue);
                }
            }
        });
        realWriter.writeList(ShipmentsQuery.Mutation.$responseFields[2], mutation.pending, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
                for (Object item : items) {
                    // Pending entries are objects, so each one is wrapped in its own marshaller,
                    // which nests that request's fields under the element.
                    listItemWriter.writeObject(new ShipmentsQuery$Pending$1((ShipmentsQuery.Pending) item));
                }
            }
        });
    }
}
