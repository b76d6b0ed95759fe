/*
 * Holds one address read from a GraphQL response and converts it in both directions. The Mapper
 * reads six string fields through the shared $responseFields table and builds an immutable
 * instance. marshaller() writes those fields back through the same table, so the index order of
 * that table is what both directions depend on. Only addressLine2 may be null; the constructor
 * rejects null for the other five. toString and hashCode cache their first result in transient
 * fields.
 */
package com.evvinex.caredroid.chimera.fragment;

import com.apollographql.apollo.api.internal.Utils;

import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.internal.response.RealResponseReader;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AddressFields {

    /**
     * Field descriptors at indexes 0 to 5. The fourth argument marks whether the value may be
     * absent, and only addressLine2 is optional. Reordering entries changes what both the Mapper
     * and the marshaller read and write.
     */
    public static final ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
            ResponseField.forString("addressLine1", "addressLine1", null, false, Collections.emptyList()),
            ResponseField.forString("addressLine2", "addressLine2", null, true, Collections.emptyList()),
            ResponseField.forString("city", "city", null, false, Collections.emptyList()),
            ResponseField.forString("state", "state", null, false, Collections.emptyList()),
            ResponseField.forString("postalCode", "postalCode", null, false, Collections.emptyList())
    };

    public static final List<String> POSSIBLE_TYPES = Collections.unmodifiableList(Arrays.asList(
            "ShippedAddress",
            "Address"
    ));

    public final String __typename;

    public String __typename() {
        return this.__typename;
    }

    public final String addressLine1;

    public String addressLine1() {
        return this.addressLine1;
    }

    public final String addressLine2;

    public String addressLine2() {
        return this.addressLine2;
    }

    public final String city;

    public String city() {
        return this.city;
    }

    public final String state;

    public String state() {
        return this.state;
    }

    public final String postalCode;

    public String postalCode() {
        return this.postalCode;
    }
    /**
     * Cached toString result. It stays null until the first call builds it, and transient keeps it
     * out of Java serialization.
     */
    public transient volatile String $toString;

    public transient volatile int $hashCode;

    /**
     * Marks that $hashCode holds a computed value. A separate flag is needed because 0 could
     * itself be a real hash and cannot serve as the marker.
     */
    public transient volatile boolean $hashCodeMemoized;

    /**
     * Utils.checkNotNull fails fast on the five required fields. Because of this, equals and
     * hashCode can call methods on those fields without null checks.
     */
    public AddressFields(String __typename, String addressLine1, String addressLine2, String city, String state, String postalCode) {
        Utils.checkNotNull(__typename, "__typename == null");
        this.__typename = __typename;
        Utils.checkNotNull(addressLine1, "addressLine1 == null");
        this.addressLine1 = addressLine1;
        // No check here: null is allowed, matching the optional flag on $responseFields[2].
        this.addressLine2 = addressLine2;
        Utils.checkNotNull(city, "city == null");
        this.city = city;
        Utils.checkNotNull(state, "state == null");
        this.state = state;
        Utils.checkNotNull(postalCode, "postalCode == null");
        this.postalCode = postalCode;
    }

    @Override
    public String toString() {
        // Builds the string only once. Two threads may both build it, but they produce the same
        // text because every field is final.
        if (this.$toString == null) {
            this.$toString = "AddressFields{"
                    + "__typename=" + this.__typename + ", "
                    + "addressLine1=" + this.addressLine1 + ", "
                    + "addressLine2=" + this.addressLine2 + ", "
                    + "city=" + this.city + ", "
                    + "state=" + this.state + ", "
                    + "postalCode=" + this.postalCode
                    + "}";
        }
        return this.$toString;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof AddressFields) {
            AddressFields that = (AddressFields) o;
            // Compares field by field. Only addressLine2 takes the null-aware branch, so an
            // address with a null second line and one with an empty second line are unequal.
            return this.__typename.equals(that.__typename)
                    && this.addressLine1.equals(that.addressLine1)
                    && ((this.addressLine2 == null) ? (that.addressLine2 == null) : this.addressLine2.equals(that.addressLine2))
                    && this.city.equals(that.city)
                    && this.state.equals(that.state)
                    && this.postalCode.equals(that.postalCode);
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (!$hashCodeMemoized) {
            int h = 1;
            // Multiplies by 1000003 before mixing in each field, letting int overflow wrap.
            // Starting from 1, the first round gives 1000003 XOR the __typename hash.
            h *= 1000003;
            h ^= this.__typename.hashCode();
            h *= 1000003;
            h ^= this.addressLine1.hashCode();
            h *= 1000003;
            // A null addressLine2 contributes 0, so this round reduces to the multiplication
            // alone. This matches equals, which treats two nulls as equal.
            h ^= (addressLine2 == null) ? 0 : addressLine2.hashCode();
            h *= 1000003;
            h ^= this.city.hashCode();
            h *= 1000003;
            h ^= this.state.hashCode();
            h *= 1000003;
            h ^= this.postalCode.hashCode();
            $hashCode = h;
            $hashCodeMemoized = true;
        }
        return $hashCode;
    }

    /**
     * Writes the fields back in the order the Mapper reads them.
     */
    public ResponseFieldMarshaller marshaller() {
        // The anonymous marshaller captures this instance and reads its fields when marshal runs.
        // The nullable addressLine2 is passed to the writer unchanged.
        return new ResponseFieldMarshaller() {
            @Override
            public void marshal(ResponseWriter writer) {
                writer.writeString($responseFields[0], __typename);
                writer.writeString($responseFields[1], addressLine1);
                writer.writeString($responseFields[2], addressLine2);
                writer.writeString($responseFields[3], city);
                writer.writeString($responseFields[4], state);
                writer.writeString($responseFields[5], postalCode);
            }
        };
    }

    public static final class Mapper implements ResponseFieldMapper<AddressFields> {
        @Override
        public AddressFields map(ResponseReader reader) {
            // The caller must pass a RealResponseReader; any other ResponseReader implementation
            // makes this cast throw ClassCastException.
            RealResponseReader realReader = (RealResponseReader) reader;
            final String __typename = realReader.readString($responseFields[0]);
            final String addressLine1 = realReader.readString($responseFields[1]);
            final String addressLine2 = realReader.readString($responseFields[2]);
            final String city = realReader.readString($responseFields[3]);
            final String state = realReader.readString($responseFields[4]);
            final String postalCode = realReader.readString($responseFields[5]);
            // A null read for any required field makes the constructor throw, so a mapped instance
            // always carries those five values.
            return new AddressFields(__typename, addressLine1, addressLine2, city, state, postalCode);
        }
    }
}
