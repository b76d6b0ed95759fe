/*
 * Writes a StopFillFailure into a response writer. It writes __typename, then delegates to
 * MutationFieldsMarshaller on the same writer, so the fragment's fields join this object's fields.
 * A null fragments holder throws NullPointerException, and a null mutationFields writes only
 * __typename.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.internal.response.RealResponseWriter;
import com.evvinex.caredroid.chimera.fragment.MutationFields;
import com.evvinex.caredroid.chimera.fragment.MutationFieldsMarshaller;

public class ShipmentsQuery$StopFillFailure$1 implements ResponseFieldMarshaller {
    public final ShipmentsQuery.StopFillFailure this$0;

    public ShipmentsQuery$StopFillFailure$1(ShipmentsQuery.StopFillFailure this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void marshal(ResponseWriter writer) {
        ((RealResponseWriter) writer).writeString(ShipmentsQuery.StopFillFailure.$responseFields[0], this$0.__typename);
        ShipmentsQuery.StopFillFailure.Fragments fragments = this$0.fragments;
        // throw null throws NullPointerException, so a StopFillFailure built without a fragments
        // holder cannot be marshalled.
        if (fragments == null) {
            throw null;
        }
        MutationFields mutationFields = fragments.mutationFields;
        if (mutationFields != null) {
            new MutationFieldsMarshaller(mutationFields).marshal(writer);
        }
    }
}
