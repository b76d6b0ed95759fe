/*
 * Holds one shipment record read from a GraphQL response and can write it back out, as a tree of
 * immutable value objects. The outer object carries a status, a scheduled arrival date, an
 * optional item list and shipping details, and the shipping details in turn carry an address and
 * tracking. Each type pairs a static $responseFields array with a Mapper that reads fields in
 * array order through a ResponseReader, and a marshaller() that writes them in the same order
 * through a ResponseWriter. Parent mappers hold one child mapper per nested type and call it from
 * reader callbacks, so reading descends from Mapper.map down to the leaves. Constructors reject
 * null for required fields, and every value type caches its toString and hashCode results in
 * volatile fields after first use.
 */
package com.evvinex.caredroid.chimera.fragment;

import com.apollographql.apollo.api.internal.Utils;

import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.evvinex.caredroid.chimera.type.CustomType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

/**
 * Instances come either from Mapper.map or straight from the constructor. All data fields are
 * final, which is what lets the toString and hashCode results below be computed once and reused.
 */
public class PharmacyShipmentFields {

    public static final ResponseField[] $responseFields = {
            ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
            ResponseField.forObject("status", "status", null, false, Collections.emptyList()),
            ResponseField.forCustomType("scheduledArrivalDate", "scheduledArrivalDate", null, false, CustomType.DATE, Collections.emptyList()),
            ResponseField.forList("items", "items", null, true, Collections.emptyList()),
            ResponseField.forObject("shipping", "shipping", null, false, Collections.emptyList())
    };

    /**
     * It takes part in equals and hashCode, so two shipments with identical data but different
     * type names are unequal.
     */
    @NotNull
    public final String __typename;

    public String __typename() {
        return this.__typename;
    }

    @NotNull
    public final Status status;

    public Status status() {
        return this.status;
    }

    /**
     * Required, and read at index 2 through the DATE custom type; a null here is rejected by the
     * constructor.
     */
    @NotNull
    public final LocalDate scheduledArrivalDate;

    public LocalDate scheduledArrivalDate() {
        return this.scheduledArrivalDate;
    }

    /**
     * Null means the list was absent from the response. equals and hashCode treat that as
     * different from an empty list: null hashes as 0, while an empty List hashes as 1.
     */
    @Nullable
    public final List<Item> items;

    public List<Item> items() {
        return this.items;
    }

    @NotNull
    public final Shipping shipping;

    public Shipping shipping() {
        return this.shipping;
    }

    /**
     * Checks the required arguments in parameter order before assigning each one, so the first
     * null decides the message raised, such as "status == null". items is stored as the same
     * reference it was given.
     */
    public PharmacyShipmentFields(@NotNull String __typename, @NotNull Status status, @NotNull LocalDate scheduledArrivalDate, @Nullable List<Item> items, @NotNull Shipping shipping) {
        Utils.checkNotNull(__typename, "__typename == null");
        this.__typename = __typename;
        Utils.checkNotNull(status, "status == null");
        this.status = status;
        Utils.checkNotNull(scheduledArrivalDate, "scheduledArrivalDate == null");
        this.scheduledArrivalDate = scheduledArrivalDate;
        this.items = items;
        Utils.checkNotNull(shipping, "shipping == null");
        this.shipping = shipping;
    }

    @Override
    public String toString() {
        // Built once and kept in $toString; later calls return that cached string. Nested objects
        // contribute their own cached toString, so the text covers the whole tree.
        if ($toString == null) {
            $toString = "PharmacyShipmentFields{"
                    + "__typename=" + __typename + ", "
                    + "status=" + status + ", "
                    + "scheduledArrivalDate=" + scheduledArrivalDate + ", "
                    + "items=" + items + ", "
                    + "shipping=" + shipping
                    + "}";
        }
        return $toString;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PharmacyShipmentFields) {
            PharmacyShipmentFields that = (PharmacyShipmentFields) o;
            // Required fields are compared directly because the constructor guarantees they are
            // non-null; only items needs the null-aware comparison.
            return this.__typename.equals(that.__typename)
                    && this.status.equals(that.status)
                    && this.scheduledArrivalDate.equals(that.scheduledArrivalDate)
                    && ((this.items == null) ? (that.items == null) : this.items.equals(that.items))
                    && this.shipping.equals(that.shipping);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field in declaration order multiplies by 1000003 and XORs in
        // that field's hash, with null counting as 0. For example, a first field hashing to 5
        // turns 1000003 into 1000003 ^ 5 = 1000006. Int overflow simply wraps around.
        if (!$hashCodeMemoized) {
            int h = 1;
            h *= 1000003;
            h ^= __typename.hashCode();
            h *= 1000003;
            h ^= status.hashCode();
            h *= 1000003;
            h ^= scheduledArrivalDate.hashCode();
            h *= 1000003;
            h ^= (items == null) ? 0 : items.hashCode();
            h *= 1000003;
            h ^= shipping.hashCode();
            // $hashCode is stored before the flag. By volatile ordering, a thread that sees the
            // flag true also sees the stored hash.
            $hashCode = h;
            $hashCodeMemoized = true;
        }
        return $hashCode;
    }

    /**
     * Filled lazily by toString. It is transient, so it is left out of Java serialization, and
     * volatile, so a string stored by one thread is visible to others.
     */
    public transient volatile String $toString;

    public transient volatile int $hashCode;

    /**
     * Set to true only after $hashCode is written. The flag, rather than the value, marks
     * completion, so a computed hash of 0 is still cached.
     */
    public transient volatile boolean $hashCodeMemoized;

    /**
     * Names of the concrete types this fragment applies to, in the same role that
     * AddressFields.POSSIBLE_TYPES plays in ShippingAddress.Mapper. The wrapper makes any attempt
     * to change the list throw UnsupportedOperationException.
     */
    public static final List<String> POSSIBLE_TYPES = Collections.unmodifiableList(Arrays.asList("PharmacyShipment"));

    /**
     * Returns a callback that writes nothing until marshal is called. It then emits the five
     * fields in $responseFields order and hands each nested object to that object's own
     * marshaller. The captured fields are final, so repeated calls write the same data.
     */
    public ResponseFieldMarshaller marshaller() {
        return new ResponseFieldMarshaller() {
            @Override
            public void marshal(final ResponseWriter writer) {
                writer.writeString(PharmacyShipmentFields.$responseFields[0], __typename);
                writer.writeObject(PharmacyShipmentFields.$responseFields[1], status.marshaller());
                writer.writeCustom((ResponseField.CustomTypeField) PharmacyShipmentFields.$responseFields[2], scheduledArrivalDate);
                // items may be null; the list writer callback is only meaningful for a present
                // list. Each element is written as a nested object by its own marshaller.
                writer.writeList(PharmacyShipmentFields.$responseFields[3], items, new ResponseWriter.ListWriter() {
                    @Override
                    public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
                        // The ListWriter receives the list as a raw List. This unchecked cast
                        // relies on it being the same items list passed to writeList just above.
                        for (PharmacyShipmentFields.Item item : (List<PharmacyShipmentFields.Item>) items) {
                            listItemWriter.writeObject(item.marshaller());
                        }
                    }
                });
                writer.writeObject(PharmacyShipmentFields.$responseFields[4], shipping.marshaller());
            }
        };
    }

    /**
     * Builds a PharmacyShipmentFields from a ResponseReader. The three child mappers are created
     * once per Mapper instance and reused for every nested read, and none of them keeps state
     * between calls.
     */
    public static final class Mapper implements ResponseFieldMapper<PharmacyShipmentFields> {

        /**
         * Used only inside the status read callback; Status.Mapper has no fields of its own.
         */
        public final PharmacyShipmentFields.Status.Mapper statusFieldMapper = new PharmacyShipmentFields.Status.Mapper();

        /**
         * Shared by every element of the items list, so one instance maps all items in turn.
         */
        public final PharmacyShipmentFields.Item.Mapper itemFieldMapper = new PharmacyShipmentFields.Item.Mapper();

        public final PharmacyShipmentFields.Shipping.Mapper shippingFieldMapper = new PharmacyShipmentFields.Shipping.Mapper();

        @Override
        public PharmacyShipmentFields map(ResponseReader reader) {
            // Reads go strictly through indexes 0 to 4. Any null returned for a required field is
            // passed on, and the constructor at the end rejects it.
            final String __typename = reader.readString($responseFields[0]);
            // The nested status object gets its own reader scope, and statusFieldMapper reads its
            // three strings from that scope.
            final PharmacyShipmentFields.Status status = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<PharmacyShipmentFields.Status>() {
                @Override
                public PharmacyShipmentFields.Status read(ResponseReader reader) {
                    return statusFieldMapper.map(reader);
                }
            });
            // The generic result type is inferred from the LocalDate target. If the DATE scalar
            // produces another class, the assignment fails with ClassCastException.
            final LocalDate scheduledArrivalDate = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[2]);
            // Stays null when the list is absent. Otherwise each element is read as an object and
            // handed to the shared itemFieldMapper.
            final List<Item> items = reader.readList($responseFields[3], new ResponseReader.ListReader<Item>() {

                @Override
                public Item read(ResponseReader.ListItemReader reader) {
                    return reader.readObject(new ResponseReader.ObjectReader<Item>() {

                        @Override
                        public Item read(ResponseReader reader) {
                            return itemFieldMapper.map(reader);
                        }
                    });
                }
            });
            final PharmacyShipmentFields.Shipping shipping = reader.readObject($responseFields[4], new ResponseReader.ObjectReader<PharmacyShipmentFields.Shipping>() {
                @Override
                public PharmacyShipmentFields.Shipping read(ResponseReader reader) {
                    return shippingFieldMapper.map(reader);
                }
            });
            // Only this point checks nulls, so a failure surfaces after all five reads have run.
            return new PharmacyShipmentFields(__typename, status, scheduledArrivalDate, items, shipping);
        }
    }

    /**
     * A status made of three strings that must all be present. It has no nested objects, so its
     * mapper needs no child mappers.
     */
    public static class Status {

        public static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
                ResponseField.forString("code", "code", null, false, Collections.emptyList()),
                ResponseField.forString("text", "text", null, false, Collections.emptyList())
        };

        @NotNull
        public final String __typename;

        public String __typename() {
            return this.__typename;
        }

        @NotNull
        public final String code;

        public String code() {
            return this.code;
        }

        @NotNull
        public final String text;

        public String text() {
            return this.text;
        }

        /**
         * Rejects null in parameter order. For example, if both code and text are null, the
         * message raised names code.
         */
        public Status(@NotNull String __typename, @NotNull String code, @NotNull String text) {
            Utils.checkNotNull(__typename, "__typename == null");
            this.__typename = __typename;
            Utils.checkNotNull(code, "code == null");
            this.code = code;
            Utils.checkNotNull(text, "text == null");
            this.text = text;
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Status{"
                        + "__typename=" + __typename + ", "
                        + "code=" + code + ", "
                        + "text=" + text
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof PharmacyShipmentFields.Status) {
                PharmacyShipmentFields.Status that = (PharmacyShipmentFields.Status) o;
                // All three strings are required, so no null checks are needed before calling
                // equals.
                return this.__typename.equals(that.__typename)
                        && this.code.equals(that.code)
                        && this.text.equals(that.text);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Uses the same multiply-then-XOR scheme as the outer type, over __typename, code and
            // text in that order.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= code.hashCode();
                h *= 1000003;
                h ^= text.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public transient volatile String $toString;

        public transient volatile int $hashCode;

        public transient volatile boolean $hashCodeMemoized;

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(final ResponseWriter writer) {
                    // Writes in descriptor order 0, 1, 2, mirroring the reads in Status.Mapper.
                    writer.writeString(PharmacyShipmentFields.Status.$responseFields[0], __typename);
                    writer.writeString(PharmacyShipmentFields.Status.$responseFields[1], code);
                    writer.writeString(PharmacyShipmentFields.Status.$responseFields[2], text);
                }
            };
        }

        /**
         * Reads the three strings by index and leaves null checking to the Status constructor.
         */
        public static final class Mapper implements ResponseFieldMapper<Status> {
            @Override
            public Status map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                final String code = reader.readString($responseFields[1]);
                final String text = reader.readString($responseFields[2]);
                return new Status(__typename, code, text);
            }
        }
    }

    /**
     * One list entry. It has a required name, plus an optional consumption date at descriptor
     * index 2, marked optional by the true flag.
     */
    public static class Item {

        public static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
                ResponseField.forString("name", "name", null, false, Collections.emptyList()),
                ResponseField.forCustomType("consumptionDate", "consumptionDate", null, true, CustomType.DATE, Collections.emptyList())
        };

        @NotNull
        public final String __typename;

        public String __typename() {
            return this.__typename;
        }

        @NotNull
        public final String name;

        public String name() {
            return this.name;
        }

        @Nullable
        public final LocalDate consumptionDate;

        public LocalDate consumptionDate() {
            return this.consumptionDate;
        }

        /**
         * consumptionDate may be null and is stored unchecked; only __typename and name are
         * verified.
         */
        public Item(@NotNull String __typename, @NotNull String name, @Nullable LocalDate consumptionDate) {
            Utils.checkNotNull(__typename, "__typename == null");
            this.__typename = __typename;
            Utils.checkNotNull(name, "name == null");
            this.name = name;
            this.consumptionDate = consumptionDate;
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Item{"
                        + "__typename=" + __typename + ", "
                        + "name=" + name + ", "
                        + "consumptionDate=" + consumptionDate
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof PharmacyShipmentFields.Item) {
                PharmacyShipmentFields.Item that = (PharmacyShipmentFields.Item) o;
                // The date is compared null-aware, so two items that both lack a date are equal if
                // their type name and name match.
                return this.__typename.equals(that.__typename)
                        && this.name.equals(that.name)
                        && ((this.consumptionDate == null) ? (that.consumptionDate == null) : this.consumptionDate.equals(that.consumptionDate));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // A missing date contributes 0. An item without a date therefore hashes as ((1000003 ^
            // typenameHash) * 1000003 ^ nameHash) * 1000003.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= name.hashCode();
                h *= 1000003;
                h ^= (consumptionDate == null) ? 0 : consumptionDate.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public transient volatile String $toString;

        public transient volatile int $hashCode;

        public transient volatile boolean $hashCodeMemoized;

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(final ResponseWriter writer) {
                    writer.writeString(PharmacyShipmentFields.Item.$responseFields[0], __typename);
                    writer.writeString(PharmacyShipmentFields.Item.$responseFields[1], name);
                    // The date is passed through even when null; the DATE custom type descriptor
                    // at index 2 decides how it is encoded.
                    writer.writeCustom((ResponseField.CustomTypeField) PharmacyShipmentFields.Item.$responseFields[2], consumptionDate);
                }
            };
        }

        /**
         * Reads name and date by index. The date's type is inferred from the LocalDate target in
         * the same way as the outer scheduledArrivalDate.
         */
        public static final class Mapper implements ResponseFieldMapper<Item> {
            @Override
            public Item map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                final String name = reader.readString($responseFields[1]);
                final LocalDate consumptionDate = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[2]);
                return new Item(__typename, name, consumptionDate);
            }
        }
    }

    /**
     * Groups the required address and tracking objects. Each one is written and read as a nested
     * object through its own marshaller and mapper.
     */
    public static class Shipping {

        public static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
                ResponseField.forObject("shippingAddress", "shippingAddress", null, false, Collections.emptyList()),
                ResponseField.forObject("tracking", "tracking", null, false, Collections.emptyList())
        };

        @NotNull
        public final String __typename;

        public String __typename() {
            return this.__typename;
        }

        @NotNull
        public final ShippingAddress shippingAddress;

        public ShippingAddress shippingAddress() {
            return this.shippingAddress;
        }

        @NotNull
        public final Tracking tracking;

        public Tracking tracking() {
            return this.tracking;
        }

        /**
         * Both nested objects are mandatory, so a shipping block missing either one cannot be
         * constructed.
         */
        public Shipping(@NotNull String __typename, @NotNull ShippingAddress shippingAddress, @NotNull Tracking tracking) {
            Utils.checkNotNull(__typename, "__typename == null");
            this.__typename = __typename;
            Utils.checkNotNull(shippingAddress, "shippingAddress == null");
            this.shippingAddress = shippingAddress;
            Utils.checkNotNull(tracking, "tracking == null");
            this.tracking = tracking;
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Shipping{"
                        + "__typename=" + __typename + ", "
                        + "shippingAddress=" + shippingAddress + ", "
                        + "tracking=" + tracking
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof PharmacyShipmentFields.Shipping) {
                PharmacyShipmentFields.Shipping that = (PharmacyShipmentFields.Shipping) o;
                // Delegates to the nested equals methods, so equality here depends on the address
                // fragment and the tracking values all the way down.
                return this.__typename.equals(that.__typename)
                        && this.shippingAddress.equals(that.shippingAddress)
                        && this.tracking.equals(that.tracking);
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= shippingAddress.hashCode();
                h *= 1000003;
                h ^= tracking.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public transient volatile String $toString;

        public transient volatile int $hashCode;

        public transient volatile boolean $hashCodeMemoized;

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(final ResponseWriter writer) {
                    // Writes the type name, then each nested object through its own marshaller, in
                    // descriptor order 0, 1, 2.
                    writer.writeString(PharmacyShipmentFields.Shipping.$responseFields[0], __typename);
                    writer.writeObject(PharmacyShipmentFields.Shipping.$responseFields[1], shippingAddress.marshaller());
                    writer.writeObject(PharmacyShipmentFields.Shipping.$responseFields[2], tracking.marshaller());
                }
            };
        }

        /**
         * Holds one mapper each for the address and tracking objects, created once and reused on
         * every map call.
         */
        public static final class Mapper implements ResponseFieldMapper<Shipping> {

            public final PharmacyShipmentFields.ShippingAddress.Mapper shippingAddressFieldMapper = new PharmacyShipmentFields.ShippingAddress.Mapper();

            public final PharmacyShipmentFields.Tracking.Mapper trackingFieldMapper = new PharmacyShipmentFields.Tracking.Mapper();

            @Override
            public Shipping map(ResponseReader reader) {
                // Reads index 0, then the two nested objects in order, each within its own reader
                // scope.
                final String __typename = reader.readString($responseFields[0]);
                final ShippingAddress shippingAddress = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<PharmacyShipmentFields.ShippingAddress>() {
                    @Override
                    public PharmacyShipmentFields.ShippingAddress read(ResponseReader reader) {
                        return shippingAddressFieldMapper.map(reader);
                    }
                });
                final Tracking tracking = reader.readObject($responseFields[2], new ResponseReader.ObjectReader<PharmacyShipmentFields.Tracking>() {
                    @Override
                    public PharmacyShipmentFields.Tracking read(ResponseReader reader) {
                        return trackingFieldMapper.map(reader);
                    }
                });
                return new Shipping(__typename, shippingAddress, tracking);
            }
        }
    }

    /**
     * Carries its address data through a fragment rather than through direct fields. Descriptor
     * index 1 is a fragment entry whose type conditions are ShippedAddress and Address, and the
     * mapped data ends up in Fragments.addressFields.
     */
    public static class ShippingAddress {

        /**
         * The second entry reuses the __typename name because a fragment entry has no value of its
         * own; readConditional uses it to learn the concrete type.
         */
        public static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
                ResponseField.forFragment("__typename", "__typename", Arrays.asList("ShippedAddress", "Address"))
        };

        @NotNull
        public final String __typename;

        public String __typename() {
            return this.__typename;
        }

        @NotNull
        public final Fragments fragments;

        public Fragments fragments() {
            return this.fragments;
        }

        /**
         * fragments itself is required, but the address inside it may be null; see Fragments.
         */
        public ShippingAddress(@NotNull String __typename, @NotNull Fragments fragments) {
            Utils.checkNotNull(__typename, "__typename == null");
            this.__typename = __typename;
            Utils.checkNotNull(fragments, "fragments == null");
            this.fragments = fragments;
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "ShippingAddress{"
                        + "__typename=" + __typename + ", "
                        + "fragments=" + fragments
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof PharmacyShipmentFields.ShippingAddress) {
                PharmacyShipmentFields.ShippingAddress that = (PharmacyShipmentFields.ShippingAddress) o;
                return this.__typename.equals(that.__typename)
                        && this.fragments.equals(that.fragments);
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= fragments.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public transient volatile String $toString;

        public transient volatile int $hashCode;

        public transient volatile boolean $hashCodeMemoized;

        /**
         * Wrapper for fragment results. The reader callback creates it even when the concrete type
         * does not match, leaving addressFields null in that case.
         */
        public static class Fragments {

            @Nullable
            public final AddressFields addressFields;

            public AddressFields addressFields() {
                return this.addressFields;
            }

            public Fragments(@Nullable AddressFields addressFields) {
                this.addressFields = addressFields;
            }

            @Override
            public String toString() {
                if ($toString == null) {
                    $toString = "Fragments{"
                            + "addressFields=" + addressFields
                            + "}";
                }
                return $toString;
            }

            @Override
            public boolean equals(Object o) {
                if (o == this) {
                    return true;
                }
                if (o instanceof PharmacyShipmentFields.ShippingAddress.Fragments) {
                    PharmacyShipmentFields.ShippingAddress.Fragments that = (PharmacyShipmentFields.ShippingAddress.Fragments) o;
                    // Two wrappers with no address fragment compare equal.
                    return (this.addressFields == null) ? (that.addressFields == null) : this.addressFields.equals(that.addressFields);
                }
                return false;
            }

            @Override
            public int hashCode() {
                // With no address fragment, the hash works out to 1 * 1000003 ^ 0 = 1000003.
                if (!$hashCodeMemoized) {
                    int h = 1;
                    h *= 1000003;
                    h ^= (addressFields == null) ? 0 : addressFields.hashCode();
                    $hashCode = h;
                    $hashCodeMemoized = true;
                }
                return $hashCode;
            }

            public transient volatile String $toString;

            public transient volatile int $hashCode;

            public transient volatile boolean $hashCodeMemoized;

            /**
             * This is not a ResponseFieldMapper. It only holds the AddressFields mapper that
             * ShippingAddress.Mapper calls once the type condition matches.
             */
            public static final class Mapper {

                public final AddressFields.Mapper addressFieldsFieldMapper = new AddressFields.Mapper();
            }
        }

        /**
         * Writes this object's type name, then the fragment's values directly into the same object
         * rather than as a nested object.
         */
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(final ResponseWriter writer) {
                    writer.writeString(PharmacyShipmentFields.ShippingAddress.$responseFields[0], __typename);
                    // The address fragment is written inline into the same object, when present.
                    final AddressFields addressFields = fragments.addressFields;
                    if (addressFields != null) {
                        // These six writes use indexes 0 to 5 of AddressFields.$responseFields, so
                        // this block must follow that array's order.
                        writer.writeString(AddressFields.$responseFields[0], addressFields.__typename);
                        writer.writeString(AddressFields.$responseFields[1], addressFields.addressLine1);
                        writer.writeString(AddressFields.$responseFields[2], addressFields.addressLine2);
                        writer.writeString(AddressFields.$responseFields[3], addressFields.city);
                        writer.writeString(AddressFields.$responseFields[4], addressFields.state);
                        writer.writeString(AddressFields.$responseFields[5], addressFields.postalCode);
                    }
                }
            };
        }

        /**
         * Maps the type name, then the fragment through readConditional. The fragments mapper is
         * kept as a field so that its AddressFields mapper is reused across calls.
         */
        public static final class Mapper implements ResponseFieldMapper<ShippingAddress> {

            public final PharmacyShipmentFields.ShippingAddress.Fragments.Mapper fragmentsFieldMapper = new PharmacyShipmentFields.ShippingAddress.Fragments.Mapper();

            @Override
            public ShippingAddress map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                // readConditional gives the callback the concrete type name along with the same
                // reader. The callback picks which fragment mappers to run against that reader.
                final Fragments fragments = reader.readConditional($responseFields[1], new ResponseReader.ConditionalTypeReader<PharmacyShipmentFields.ShippingAddress.Fragments>() {
                    @Override
                    public PharmacyShipmentFields.ShippingAddress.Fragments read(String conditionalType, ResponseReader reader) {
                        // Address fields are only read when the concrete type supports that fragment.
                        AddressFields addressFields = null;
                        if (AddressFields.POSSIBLE_TYPES.contains(conditionalType)) {
                            addressFields = fragmentsFieldMapper.addressFieldsFieldMapper.map(reader);
                        }
                        // Always returns a Fragments object, so the non-null check in the
                        // ShippingAddress constructor holds whether or not the type matched.
                        return new Fragments(addressFields);
                    }
                });
                return new ShippingAddress(__typename, fragments);
            }
        }
    }

    /**
     * Only __typename is required. The actual arrival date and the tracking URL are both optional,
     * as the true flags at descriptor indexes 1 and 2 show.
     */
    public static class Tracking {

        public static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()),
                ResponseField.forCustomType("actualArrivalDate", "actualArrivalDate", null, true, CustomType.DATE, Collections.emptyList()),
                ResponseField.forString("trackingUrl", "trackingUrl", null, true, Collections.emptyList())
        };

        @NotNull
        public final String __typename;

        public String __typename() {
            return this.__typename;
        }

        @Nullable
        public final LocalDate actualArrivalDate;

        public LocalDate actualArrivalDate() {
            return this.actualArrivalDate;
        }

        @Nullable
        public final String trackingUrl;

        public String trackingUrl() {
            return this.trackingUrl;
        }

        /**
         * Only __typename is checked; the two optional values are stored as given, null included.
         */
        public Tracking(@NotNull String __typename, @Nullable LocalDate actualArrivalDate, @Nullable String trackingUrl) {
            Utils.checkNotNull(__typename, "__typename == null");
            this.__typename = __typename;
            this.actualArrivalDate = actualArrivalDate;
            this.trackingUrl = trackingUrl;
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Tracking{"
                        + "__typename=" + __typename + ", "
                        + "actualArrivalDate=" + actualArrivalDate + ", "
                        + "trackingUrl=" + trackingUrl
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof PharmacyShipmentFields.Tracking) {
                PharmacyShipmentFields.Tracking that = (PharmacyShipmentFields.Tracking) o;
                // Both optional fields use the null-aware comparison, so a Tracking with neither
                // value equals another with neither, provided their type names match.
                return this.__typename.equals(that.__typename)
                        && ((this.actualArrivalDate == null) ? (that.actualArrivalDate == null) : this.actualArrivalDate.equals(that.actualArrivalDate))
                        && ((this.trackingUrl == null) ? (that.trackingUrl == null) : this.trackingUrl.equals(that.trackingUrl));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Each missing optional value contributes 0. With neither present, the hash is
            // ((1000003 ^ typenameHash) * 1000003) * 1000003.
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= (actualArrivalDate == null) ? 0 : actualArrivalDate.hashCode();
                h *= 1000003;
                h ^= (trackingUrl == null) ? 0 : trackingUrl.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public transient volatile String $toString;

        public transient volatile int $hashCode;

        public transient volatile boolean $hashCodeMemoized;

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(final ResponseWriter writer) {
                    writer.writeString(PharmacyShipmentFields.Tracking.$responseFields[0], __typename);
                    // The date may be null here. It goes through the DATE custom type descriptor
                    // just as the other dates in this file do.
                    writer.writeCustom((ResponseField.CustomTypeField) PharmacyShipmentFields.Tracking.$responseFields[1], actualArrivalDate);
                    writer.writeString(PharmacyShipmentFields.Tracking.$responseFields[2], trackingUrl);
                }
            };
        }

        /**
         * Reads the three values by index. The date's type is inferred from the LocalDate target,
         * and nulls are allowed for both optional values.
         */
        public static final class Mapper implements ResponseFieldMapper<Tracking> {
            @Override
            public Tracking map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                final LocalDate actualArrivalDate = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
                final String trackingUrl = reader.readString($responseFields[2]);
                return new Tracking(__typename, actualArrivalDate, trackingUrl);
            }
        }
    }
}
