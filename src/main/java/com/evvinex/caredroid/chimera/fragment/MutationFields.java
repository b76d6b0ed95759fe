/*
 * Holds the outcome of a mutation request taken from a GraphQL response: its ids, an optional list
 * of error strings, a status and the mutation kind. The Mapper reads six fields through
 * $responseFields, turns the status and type strings into enum constants with safeValueOf, and
 * calls the constructor. The constructor rejects null for __typename, requestId, status and type.
 * MutationFieldsMarshaller writes the same fields back by the same indexes. toString and hashCode
 * cache their first result in transient fields.
 */
package com.evvinex.caredroid.chimera.fragment;

import com.apollographql.apollo.api.internal.Utils;

import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.internal.response.RealResponseReader;
import com.evvinex.caredroid.chimera.type.AvailableMutation;
import com.evvinex.caredroid.chimera.type.MutationRequestStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MutationFields {

    /**
     * This index order is shared with the Mapper and MutationFieldsMarshaller. Entries 1 and 3 are
     * flagged optional. Entry 3 is a list, while status and type travel as plain strings.
     */
    public static final ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
            ResponseField.forString("targetObjectId", "targetObjectId", null, true, Collections.emptyList()),
            ResponseField.forString("requestId", "requestId", null, false, Collections.emptyList()),
            ResponseField.forList("requestErrors", "requestErrors", null, true, Collections.emptyList()),
            ResponseField.forString("status", "status", null, false, Collections.emptyList()),
            ResponseField.forString("type", "type", null, false, Collections.emptyList())
    };

    public static final List<String> POSSIBLE_TYPES = Collections.unmodifiableList(Arrays.asList(
            "MutationRequest"
    ));

    public final String __typename;

    public String __typename() {
        return this.__typename;
    }

    public final String targetObjectId;

    public String targetObjectId() {
        return this.targetObjectId;
    }

    public final String requestId;

    public String requestId() {
        return this.requestId;
    }

    /**
     * May be null. The reference is stored exactly as passed, so holders of this object share the
     * list the Mapper built.
     */
    public final List<String> requestErrors;

    public List<String> requestErrors() {
        return this.requestErrors;
    }

    /**
     * Holds an enum constant, not the raw string. When built by the Mapper, a status the enum does
     * not define becomes MutationRequestStatus.$UNKNOWN.
     */
    public final MutationRequestStatus status;

    public MutationRequestStatus status() {
        return this.status;
    }

    public final AvailableMutation type;

    public AvailableMutation type() {
        return this.type;
    }
    public transient volatile String $toString;

    public transient volatile int $hashCode;

    public transient volatile boolean $hashCodeMemoized;

    /**
     * Checks the four required arguments. targetObjectId and requestErrors accept null, which is
     * why equals and hashCode give null branches to only those two fields.
     */
    public MutationFields(String __typename, String targetObjectId, String requestId, List<String> requestErrors, MutationRequestStatus status, AvailableMutation type) {
        Utils.checkNotNull(__typename, "__typename == null");
        this.__typename = __typename;
        this.targetObjectId = targetObjectId;
        Utils.checkNotNull(requestId, "requestId == null");
        this.requestId = requestId;
        this.requestErrors = requestErrors;
        Utils.checkNotNull(status, "status == null");
        this.status = status;
        Utils.checkNotNull(type, "type == null");
        this.type = type;
    }

    @Override
    public String toString() {
        if (this.$toString == null) {
            // String concatenation prints a missing targetObjectId or requestErrors as null, and
            // prints the list through its own toString.
            this.$toString = "MutationFields{"
                    + "__typename=" + this.__typename + ", "
                    + "targetObjectId=" + this.targetObjectId + ", "
                    + "requestId=" + this.requestId + ", "
                    + "requestErrors=" + this.requestErrors + ", "
                    + "status=" + this.status + ", "
                    + "type=" + this.type
                    + "}";
        }
        return this.$toString;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MutationFields) {
            MutationFields that = (MutationFields) o;
            return this.__typename.equals(that.__typename)
                    && ((this.targetObjectId == null) ? (that.targetObjectId == null) : this.targetObjectId.equals(that.targetObjectId))
                    && this.requestId.equals(that.requestId)
                    && ((this.requestErrors == null) ? (that.requestErrors == null) : this.requestErrors.equals(that.requestErrors))
                    && this.status.equals(that.status)
                    && this.type.equals(that.type);
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (!$hashCodeMemoized) {
            int h = 1;
            h *= 1000003;
            h ^= this.__typename.hashCode();
            h *= 1000003;
            // A null optional field contributes 0 after the multiply. For example, with both
            // targetObjectId and requestErrors null, those two rounds only multiply h by 1000003.
            h ^= (targetObjectId == null) ? 0 : targetObjectId.hashCode();
            h *= 1000003;
            h ^= this.requestId.hashCode();
            h *= 1000003;
            h ^= (requestErrors == null) ? 0 : requestErrors.hashCode();
            h *= 1000003;
            h ^= this.status.hashCode();
            h *= 1000003;
            h ^= this.type.hashCode();
            $hashCode = h;
            $hashCodeMemoized = true;
        }
        return $hashCode;
    }

    /**
     * Delegates to a separate marshaller class that holds this instance and reads its public
     * fields directly.
     */
    public ResponseFieldMarshaller marshaller() {
        return new MutationFieldsMarshaller(this);
    }

    public static final class Mapper implements ResponseFieldMapper<MutationFields> {
        @Override
        public MutationFields map(ResponseReader reader) {
            // The cast requires a RealResponseReader; any other implementation throws
            // ClassCastException.
            RealResponseReader realReader = (RealResponseReader) reader;
            final String __typename = realReader.readString($responseFields[0]);
            final String targetObjectId = realReader.readString($responseFields[1]);
            final String requestId = realReader.readString($responseFields[2]);
            // The anonymous ListReader reads each list element as a plain string.
            final List<String> requestErrors = realReader.readList($responseFields[3], new ResponseReader.ListReader<String>() {
                @Override
                public String read(ResponseReader.ListItemReader reader) {
                    return reader.readString();
                }
            });
            final String status = realReader.readString($responseFields[4]);
            final String type = realReader.readString($responseFields[5]);
            // A status string that matches no constant, such as "CANCELLED", maps to
            // MutationRequestStatus.$UNKNOWN instead of failing. A null status or type stays null,
            // and the constructor then throws.
            return new MutationFields(__typename, targetObjectId, requestId, requestErrors,
                    status != null ? MutationRequestStatus.safeValueOf(status) : null, type != null ? AvailableMutation.safeValueOf(type) : null);
        }
    }
}
