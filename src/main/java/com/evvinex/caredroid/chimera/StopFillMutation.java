/*
 * Defines the StopFill GraphQL mutation for the Apollo client. A caller builds it from a personId
 * and an itemId, either directly or through builder(). The constructor wraps them in Variables,
 * whose valueMap and marshaller supply the values for the $personId and $itemId placeholders in
 * queryDocument(). The response is parsed by Data.Mapper, which reads the optional stopFill object
 * through a StopFill.Mapper. wrapData hands Data back unchanged. Data and StopFill are immutable
 * values whose toString and hashCode are computed once and then cached in volatile fields.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.internal.Utils;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.internal.response.RealResponseReader;
import com.apollographql.apollo.internal.response.RealResponseWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util.SharedHelpers;

public final class StopFillMutation implements Mutation<StopFillMutation.Data, StopFillMutation.Data, StopFillMutation.Variables> {
    /**
     * A single shared instance, returned by every call to name().
     */
    public static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "StopFill";
        }
    };
    /**
     * Built once in the constructor from two non-null strings and never reassigned.
     */
    public final StopFillMutation.Variables variables;

    /**
     * Result payload of the stopFill field. Field positions in $responseFields drive both Mapper
     * and marshaller, so the constructor arguments, the reads and the writes all follow the same
     * order.
     */
    public static class StopFill {
        /**
         * Index 0 is __typename, 1 requestId, 2 targetObjectId and 3 requestErrors. The optional
         * flag is false for the first two, which matches the constructor's null checks, and true
         * for the last two.
         */
        public static final ResponseField[] $responseFields = {ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()), ResponseField.forString("requestId", "requestId", null, false, Collections.emptyList()), ResponseField.forString("targetObjectId", "targetObjectId", null, true, Collections.emptyList()), ResponseField.forList("requestErrors", "requestErrors", null, true, Collections.emptyList())};
        public final String __typename;

        public String __typename() {
            return this.__typename;
        }
        /**
         * Cache for hashCode. The flag is only set after $hashCode is written, so any thread that
         * sees the flag as true also sees the stored hash.
         */
        public transient volatile int $hashCode;
        public transient volatile boolean $hashCodeMemoized;
        public final List<String> requestErrors;

        public List<String> requestErrors() {
            return this.requestErrors;
        }
        public final String requestId;

        public String requestId() {
            return this.requestId;
        }
        /**
         * Cache for toString, filled on first call and reused afterwards.
         */
        public transient volatile String $toString;
        public final String targetObjectId;

        public String targetObjectId() {
            return this.targetObjectId;
        }

        /**
         * Reads the four fields in index order and passes them to the constructor, so a response
         * missing __typename or requestId fails at construction.
         */
        public static final class Mapper implements ResponseFieldMapper<StopFill> {
            @Override
            public StopFill map(ResponseReader responseReader) {
                RealResponseReader reader = (RealResponseReader) responseReader;
                return new StopFill(reader.readString($responseFields[0]), reader.readString($responseFields[1]), reader.readString($responseFields[2]), reader.readList($responseFields[3], new ResponseReader.ListReader() {
                    @Override
                    public Object read(ResponseReader.ListItemReader listItemReader) {
                        // Each list element is read as a plain string.
                        return listItemReader.readString();
                    }
                }));
            }
        }

        /**
         * Writes the four fields back in the same index order the Mapper reads them, so a written
         * response can be read back into an equal StopFill.
         */
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], __typename);
                    writer.writeString($responseFields[1], requestId);
                    writer.writeString($responseFields[2], targetObjectId);
                    writer.writeList($responseFields[3], requestErrors, new ResponseWriter.ListWriter() {
                        @Override
                        public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
                            // A null element is written as null and does not throw.
                            for (String item : (List<String>) items) {
                                listItemWriter.writeString(item);
                            }
                        }
                    });
                }
            };
        }

        /**
         * __typename and requestId are required and checked for null. targetObjectId and
         * requestErrors may be null and are stored as given.
         */
        public StopFill(String typename, String requestId, String targetObjectId, List<String> requestErrors) {
            Utils.checkNotNull(typename, "__typename == null");
            this.__typename = typename;
            Utils.checkNotNull(requestId, "requestId == null");
            this.requestId = requestId;
            this.targetObjectId = targetObjectId;
            this.requestErrors = requestErrors;
        }

        @Override
        public String toString() {
            // Built on first call only. The result is stored, so later changes to a mutable
            // requestErrors list are not reflected in the string.
            if (this.$toString == null) {
                this.$toString = SharedHelpers.appendListString(SharedHelpers.newBuilderFrom("StopFill{__typename=").append(this.__typename).append(", requestId=").append(this.requestId).append(", targetObjectId=").append(this.targetObjectId).append(", requestErrors="), this.requestErrors, "}");
            }
            return this.$toString;
        }

        @Override
        public boolean equals(Object obj) {
            boolean equal = true;
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof StopFill)) {
                return false;
            }
            StopFill stopFill = (StopFill) obj;
            // __typename and requestId are dereferenced directly because the constructor forbids
            // nulls. targetObjectId uses a null-aware comparison.
            if (!this.__typename.equals(stopFill.__typename) || !this.requestId.equals(stopFill.requestId) || (this.targetObjectId != null ? !this.targetObjectId.equals(stopFill.targetObjectId) : stopFill.targetObjectId != null)) {
                return false;
            }
            // Two null lists are equal, a null and a non-null list are not, and otherwise
            // List.equals compares elements in order.
            if (this.requestErrors != null) {
                if (!this.requestErrors.equals(stopFill.requestErrors)) {
                    equal = false;
                }
            } else if (stopFill.requestErrors != null) {
                equal = false;
            }
            return equal;
        }

        @Override
        public int hashCode() {
            if (!this.$hashCodeMemoized) {
                int requestErrorsHash = 0;
                // Each field's hash is XORed in and multiplied by 1000003, with null fields
                // counting as 0. For example, the first step is __typename.hashCode() ^ 1000003,
                // then times 1000003. The products overflow and wrap around in int arithmetic,
                // which still gives a deterministic hash.
                int hashCode = (((((this.__typename.hashCode() ^ 1000003) * 1000003) ^ this.requestId.hashCode()) * 1000003) ^ (this.targetObjectId == null ? 0 : this.targetObjectId.hashCode())) * 1000003;
                if (this.requestErrors != null) {
                    requestErrorsHash = this.requestErrors.hashCode();
                }
                this.$hashCode = hashCode ^ requestErrorsHash;
                // Set after $hashCode so a reader that sees true never reads the default 0 by
                // mistake.
                this.$hashCodeMemoized = true;
            }
            return this.$hashCode;
        }
    }

    /**
     * Root of the mutation response. It holds the one stopFill field, which may be null.
     */
    public static class Data implements Operation.Data {
        public static final ResponseField[] $responseFields;
        public transient volatile int $hashCode;
        public transient volatile boolean $hashCodeMemoized;
        public final StopFill stopFill;

        public StopFill stopFill() {
            return this.stopFill;
        }
        public transient volatile String $toString;

        static {
            // Builds the stopFill field's arguments to mirror the query document. The input object
            // carries personIdFormat as the literal OBSCURED. personId and
            // upcomingPharmacyShipmentItemId are maps with kind Variable, which refer to the named
            // operation variables rather than holding literal values.
            ResponseField[] fields = new ResponseField[1];
            Map<String, Object> arguments = new HashMap<>(1);
            Map<String, Object> input = new HashMap<>(3);
            Map<String, Object> personIdVariable = new HashMap<>(2);
            personIdVariable.put("kind", "Variable");
            personIdVariable.put("variableName", "personId");
            input.put("personId", Collections.unmodifiableMap(personIdVariable));
            input.put("personIdFormat", "OBSCURED");
            Map<String, Object> itemIdVariable = new HashMap<>(2);
            itemIdVariable.put("kind", "Variable");
            itemIdVariable.put("variableName", "itemId");
            input.put("upcomingPharmacyShipmentItemId", Collections.unmodifiableMap(itemIdVariable));
            arguments.put("input", Collections.unmodifiableMap(input));
            // Marked optional (true), consistent with Data accepting and marshalling a null
            // stopFill.
            fields[0] = ResponseField.forObject("stopFill", "stopFill", Collections.unmodifiableMap(arguments), true, Collections.emptyList());
            $responseFields = fields;
        }

        /**
         * Raw type, so map returns Object; responseFieldMapper() exposes it as a
         * ResponseFieldMapper of Data.
         */
        public static final class Mapper implements ResponseFieldMapper {
            /**
             * One StopFill.Mapper per Data.Mapper, reused for every nested read this mapper
             * performs.
             */
            public final StopFill.Mapper stopFillFieldMapper = new StopFill.Mapper();

            @Override
            public Object map(ResponseReader responseReader) {
                // The cast needs a RealResponseReader; the nested object is mapped by the
                // anonymous reader delegating to stopFillFieldMapper.
                return new Data((StopFill) ((RealResponseReader) responseReader).readObject($responseFields[0], new ResponseReader.ObjectReader() {
                    @Override
                    public Object read(ResponseReader reader) {
                        return stopFillFieldMapper.map(reader);
                    }
                }));
            }
        }

        public Data(StopFill stopFill) {
            this.stopFill = stopFill;
        }

        @Override
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter responseWriter) {
                    ((RealResponseWriter) responseWriter).writeObject($responseFields[0], stopFill != null ? stopFill.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            if (this.$toString == null) {
                this.$toString = SharedHelpers.newBuilderFrom("Data{stopFill=").append(this.stopFill).append("}").toString();
            }
            return this.$toString;
        }

        @Override
        public boolean equals(Object obj) {
            boolean equal = true;
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Data)) {
                return false;
            }
            Data data = (Data) obj;
            if (this.stopFill != null) {
                if (!this.stopFill.equals(data.stopFill)) {
                    equal = false;
                }
            } else if (data.stopFill != null) {
                equal = false;
            }
            return equal;
        }

        @Override
        public int hashCode() {
            if (!this.$hashCodeMemoized) {
                // A null stopFill hashes to 0 ^ 1000003 = 1000003.
                this.$hashCode = (this.stopFill == null ? 0 : this.stopFill.hashCode()) ^ 1000003;
                this.$hashCodeMemoized = true;
            }
            return this.$hashCode;
        }
    }

    /**
     * Holds values without checks; nulls are only rejected when build() calls the constructor. For
     * example, builder().personId("p").build() throws because itemId is still null.
     */
    public static final class Builder {
        public String itemId;
        public String personId;

        public Builder personId(String personId) {
            this.personId = personId;
            return this;
        }

        public Builder itemId(String itemId) {
            this.itemId = itemId;
            return this;
        }

        public StopFillMutation build() {
            return new StopFillMutation(personId, itemId);
        }
    }

    public static final class Variables extends Operation.Variables {
        /**
         * LinkedHashMap keeps insertion order, so valueMap lists personId before itemId. It is
         * transient, so Java serialization skips it.
         */
        public final transient Map<String, Object> valueMap = new LinkedHashMap();
        public final String itemId;

        public String itemId() {
            return this.itemId;
        }
        public final String personId;

        public String personId() {
            return this.personId;
        }

        /**
         * Keys must match the $personId and $itemId variable names declared in queryDocument().
         */
        public Variables(String personId, String itemId) {
            this.personId = personId;
            this.itemId = itemId;
            this.valueMap.put("personId", personId);
            this.valueMap.put("itemId", itemId);
        }

        @Override
        public Map<String, Object> valueMap() {
            // Returns an unmodifiable view, so callers cannot change the variables held by this
            // operation.
            return Collections.unmodifiableMap(this.valueMap);
        }

        @Override
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                @Override
                public void marshal(InputFieldWriter inputFieldWriter) throws IOException {
                    // Writes both variables as strings under the same names used in valueMap and
                    // the query document.
                    inputFieldWriter.writeString("personId", Variables.this.personId);
                    inputFieldWriter.writeString("itemId", Variables.this.itemId);
                }
            };
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Rejects a null personId or itemId before Variables is built, matching the String!
     * declarations in the query.
     */
    public StopFillMutation(String personId, String itemId) {
        Utils.checkNotNull(personId, "personId == null");
        Utils.checkNotNull(itemId, "itemId == null");
        this.variables = new Variables(personId, itemId);
    }

    @Override
    public String operationId() {
        return "95df36fb0b541eff10ad14ff0e384711d8e4f7f9a8329ab95b659e295c4c3e2f";
    }

    @Override
    public String queryDocument() {
        // Declares both variables as non-null strings. It selects exactly the four fields listed
        // in StopFill.$responseFields, which the Mapper relies on.
        return "mutation StopFill($personId: String!, $itemId: String!) {\n  stopFill(input: {personId: $personId, personIdFormat: OBSCURED, upcomingPharmacyShipmentItemId: $itemId}) {\n    __typename\n    requestId\n    targetObjectId\n    requestErrors\n  }\n}";
    }

    @Override
    public StopFillMutation.Variables variables() {
        return this.variables;
    }

    @Override
    public ResponseFieldMapper<Data> responseFieldMapper() {
        return new Data.Mapper();
    }

    @Override
    public Data wrapData(Data data) {
        return data;
    }

    @Override
    public OperationName name() {
        return OPERATION_NAME;
    }
}
