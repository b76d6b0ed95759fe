/*
 * Describes one GraphQL query that fetches a person's customer record and turns the response into
 * a tree of value classes with final fields. The customer record holds failed stop-fill mutation
 * requests and the pharmacy's in-transit, delivered and upcoming shipments plus its account
 * status. ShipmentsQuery holds the single personId variable and gives Apollo's runtime the query
 * text, a fixed operation id and the root Data mapper. Each nested class pairs a $responseFields
 * table, whose order and aliases mirror the selections in queryDocument, with a Mapper that reads
 * those entries by index and a marshaller that writes them back in the same order. Mappers chain
 * downward from Data through CustomerByPersonId and Pharmacy to Pending and Status, and fragment
 * spreads are resolved against __typename through small Fragments holders. Every response class
 * caches its toString and hashCode in volatile fields after first use.
 */
package com.evvinex.caredroid.chimera;

import com.apollographql.apollo.api.internal.Utils;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.evvinex.caredroid.chimera.fragment.AddressFields;
import com.evvinex.caredroid.chimera.fragment.MutationFields;
import com.evvinex.caredroid.chimera.fragment.PharmacyShipmentFields;
import com.evvinex.caredroid.chimera.type.AvailableMutation;
import com.evvinex.caredroid.chimera.type.CustomType;
import com.evvinex.caredroid.chimera.type.FillType;
import com.evvinex.caredroid.chimera.type.MutationRequestStatus;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

import app.util.SharedHelpers;

/**
 * Data serves as both the raw and the wrapped result type, which is why wrapData can hand its
 * argument straight back; Variables holds the one personId argument the query text declares.
 */
@SuppressWarnings({"unused", "WeakerAccess", "RedundantIfStatement"})
public final class ShipmentsQuery implements Query<ShipmentsQuery.Data, ShipmentsQuery.Data, ShipmentsQuery.Variables> {
  // Shared, stateless name object; name() returns the same text as the operation name declared at
  // the start of queryDocument.
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "ShipmentsQuery";
    }
  };

  // Set once by the constructor and returned unchanged by variables(); public and final, so
  // callers may read it directly but never replace it.
  public final ShipmentsQuery.Variables variables;

  // Rejects a null personId before any state is built, so every ShipmentsQuery holds a Variables
  // with a non-null id; the Variables constructor performs no such check itself.
  public ShipmentsQuery(String personId) {
    Utils.checkNotNull(personId, "personId == null");
    variables = new ShipmentsQuery.Variables(personId);
  }

  @Override
  public String operationId() {
    // Returns a hard-coded identifier string that does not depend on queryDocument: nothing in
    // this class recomputes it, so editing the query text leaves this value as it was.
    return "eb42036c364a914444592447185313007f520ea3a1ca9457cb7ddacdbc2c702c";
  }

  @Override
  public String queryDocument() {
    // The full request text for this operation. customerByPersonId takes the $personId variable
    // and a literal OBSCURED format. mutations is selected under the alias stopFillFailures with
    // FAILED and STOP_FILL filters, and shipments is selected twice, as inTransitShipments and
    // deliveredShipments, with opposite delivered flags. status under upcomingShipments becomes
    // internalStatus, and three fragment definitions follow. Each alias, argument and nesting has
    // a matching ResponseField entry below, and the mappers look values up by those aliases, so a
    // change here needs the same change in the field tables.
    return "query ShipmentsQuery($personId: String!) {\n  customerByPersonId(personId: $personId, personIdFormat: OBSCURED) {\n    __typename\n    stopFillFailures: mutations(status: FAILED, type: STOP_FILL) {\n      __typename\n      ...mutationFields\n    }\n    pharmacy {\n      __typename\n      inTransitShipments: shipments(delivered: false) {\n        __typename\n        delayed\n        earliestConsumptionDate\n        ...pharmacyShipmentFields\n      }\n      deliveredShipments: shipments(delivered: true) {\n        __typename\n        earliestConsumptionDate\n        ...pharmacyShipmentFields\n      }\n      upcomingShipments {\n        __typename\n        id\n        earliestConsumptionDate\n        scheduledArrivalDate\n        items {\n          __typename\n          id\n          mutation {\n            __typename\n            available\n            pending {\n              __typename\n              requestErrors\n              requestId\n              status\n              targetObjectId\n              type\n            }\n          }\n          medication {\n            __typename\n            consumptionDate\n            deliveryDueDate\n            displayName\n            dosage\n            fillType\n            status {\n              __typename\n              customerFacingStatusDescription\n              customerFacingStatusReasonCode\n              customerFacingStatusReasonDescription\n              customerFacingStatusReasonText\n              statusReasonPriority\n            }\n          }\n        }\n        shippingAddress {\n          __typename\n          ...addressFields\n        }\n        internalStatus: status {\n          __typename\n          code\n          text\n        }\n      }\n      accountStatus {\n        __typename\n        statusCategoryCode\n        customerFacingStatusCode\n        customerFacingStatusText\n        customerFacingStatusDescription\n      }\n    }\n  }\n}\nfragment mutationFields on MutationRequest {\n  __typename\n  targetObjectId\n  requestId\n  requestErrors\n  status\n  type\n}\nfragment pharmacyShipmentFields on PharmacyShipment {\n  __typename\n  status {\n    __typename\n    code\n    text\n  }\n  scheduledArrivalDate\n  items {\n    __typename\n    name\n    consumptionDate\n  }\n  shipping {\n    __typename\n    shippingAddress {\n      __typename\n      ...addressFields\n    }\n    tracking {\n      __typename\n      actualArrivalDate\n      trackingUrl\n    }\n  }\n}\nfragment addressFields on AddressInterface {\n  __typename\n  addressLine1\n  addressLine2\n  city\n  state\n  postalCode\n}";
  }

  @Override
  public ShipmentsQuery.Data wrapData(ShipmentsQuery.Data data) {
    // Identity, because the raw and wrapped types are both Data and no conversion is needed.
    return data;
  }

  @Override
  public ShipmentsQuery.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<ShipmentsQuery.Data> responseFieldMapper() {
    // Gives a fresh root mapper on each call; its field initializers build the whole chain of
    // nested mappers at once, and that one chain is then reused for every object it reads.
    return new ShipmentsQuery.Data.Mapper();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  // Lets callers set personId by name; nothing is checked until build().
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Left null until personId(String) is called; no validation happens here.
     */
    public String personId;

    /**
     * Returns this builder so calls can be chained; calling it again overwrites the earlier value.
     */
    public Builder personId(String personId) {
      this.personId = personId;
      return this;
    }

    /**
     * Delegates to the constructor, so a builder whose personId was never set, or was set to null,
     * fails here with the personId == null message.
     */
    public ShipmentsQuery build() {
      return new ShipmentsQuery(personId);
    }
  }

  // Request variables for the operation: the personId value is kept both as a typed field and
  // inside valueMap, and the marshaller writes it to the outgoing request.
  public static final class Variables extends Operation.Variables {
    /**
     * LinkedHashMap keeps entries in insertion order, so valueMap() lists keys in the order the
     * constructor adds them; transient excludes the map from Java serialization. Only the
     * constructor writes to it.
     */
    public final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    public final String personId;

    public String personId() {
      return this.personId;
    }

    /**
     * Stores personId twice: in the field the marshaller reads, and under the key personId. That
     * key is the variable name declared as $personId in queryDocument and referenced by the
     * argument map in Data. A null is stored as given, since only the outer constructor checks.
     */
    public Variables(String personId) {
      this.personId = personId;
      this.valueMap.put("personId", personId);
    }

    @Override
    public Map<String, Object> valueMap() {
      // Wraps the map in a read-only view rather than copying it, so callers cannot add or remove
      // entries through the returned map.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      // Writes the variable as a string under the name personId; the writer receives it from this
      // marshaller, separately from the valueMap() view.
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("personId", personId);
        }
      };
    }
  }

  /**
   * Data from the response after executing this GraphQL operation
   */
  public static class Data implements Operation.Data {
    /**
     * Field table for the root selection: a single entry, filled once in the static block, which
     * both Mapper and marshaller address at index zero.
     */
    public static final ResponseField[] $responseFields;

    static {
      ResponseField[] fields = new ResponseField[1];
      Map<String, Object> arguments = new HashMap<>(2);
      // The personId argument is not a literal. Its value is a map with kind Variable and
      // variableName personId, the form Apollo uses for an argument that is resolved from the
      // operation's variables at run time, so no actual id is stored in this static table.
      Map<String, Object> personIdArgument = new HashMap<>(2);
      personIdArgument.put("kind", "Variable");
      personIdArgument.put("variableName", "personId");
      arguments.put("personId", Collections.unmodifiableMap(personIdArgument));
      // A literal argument, by contrast: the enum value OBSCURED is held as a plain string and
      // matches the literal in queryDocument.
      arguments.put("personIdFormat", "OBSCURED");
      // Response name and field name are both customerByPersonId because no alias is used. The
      // true flag marks the field optional, so the response may carry null and Data then holds a
      // null customer. The argument map is wrapped read-only.
      fields[0] = ResponseField.forObject("customerByPersonId", "customerByPersonId",
          Collections.unmodifiableMap(arguments), true, Collections.<ResponseField.Condition>emptyList());
      $responseFields = fields;
    }

    /**
     * May be null because the field is declared optional; equals, hashCode and the marshaller each
     * handle that case.
     */
    public final CustomerByPersonId customerByPersonId;

    public CustomerByPersonId customerByPersonId() {
      return this.customerByPersonId;
    }

    /**
     * Cache for toString, built on first call. Volatile makes a string built by one thread visible
     * to others, and transient makes serialization skip it. Two threads racing here each build an
     * equal string, so the race only repeats work.
     */
    public transient volatile String $toString;

    /**
     * Cached hash, valid only once $hashCodeMemoized is true. It is kept apart from that flag
     * because zero is a possible hash and so cannot mark an empty cache.
     */
    public transient volatile int $hashCode;

    /**
     * Set after $hashCode is stored; because both are volatile, a thread that reads true here also
     * sees the stored hash.
     */
    public transient volatile boolean $hashCodeMemoized;

    public Data(CustomerByPersonId customerByPersonId) {
      this.customerByPersonId = customerByPersonId;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes the nested customer through its own marshaller, passing null in place of a
          // marshaller when the customer is null.
          writer.writeObject($responseFields[0], customerByPersonId != null ? customerByPersonId.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      // Builds the string only on the first call; later calls return the cached text.
      if ($toString == null) {
        $toString = SharedHelpers.newBuilderFrom("Data{customerByPersonId=").append(customerByPersonId)
          .append("}").toString();
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof ShipmentsQuery.Data) {
        ShipmentsQuery.Data that = (ShipmentsQuery.Data) o;
        // Null-safe comparison because customerByPersonId is optional; two Data objects whose
        // customers are both null are equal.
        return ((this.customerByPersonId == null) ? (that.customerByPersonId == null) : this.customerByPersonId.equals(that.customerByPersonId));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Worked example: with a null customer, h becomes 1 times 1000003, then XOR 0, so the cached
      // hash is 1000003. With a customer, that customer's hash is XORed in instead of 0.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (customerByPersonId == null) ? 0 : customerByPersonId.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<ShipmentsQuery.Data> {
      /**
       * Created once per Data.Mapper and reused for every map call, so the nested mappers are not
       * rebuilt for each response.
       */
      public final CustomerByPersonId.Mapper customerByPersonIdFieldMapper = new CustomerByPersonId.Mapper();

      @Override
      public ShipmentsQuery.Data map(ResponseReader reader) {
        // Reads the single root field through its table entry and hands the nested reader to the
        // customer mapper, which turns that object's fields into a CustomerByPersonId.
        final CustomerByPersonId customerByPersonId = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<CustomerByPersonId>() {
          @Override
          public CustomerByPersonId read(ResponseReader reader) {
            return customerByPersonIdFieldMapper.map(reader);
          }
        });
        return new ShipmentsQuery.Data(customerByPersonId);
      }
    }
  }

  // Customer node of the response, carrying its __typename, the list of failed stop-fill mutation
  // requests and the pharmacy subtree. Only __typename is required; the list and pharmacy may be
  // null.
  public static class CustomerByPersonId {
    public static final ResponseField[] $responseFields;

    static {
      // Entries are in response order: __typename, the aliased mutations list, then pharmacy.
      // Mapper and marshaller both address them by these indexes, so reordering the array needs
      // matching changes in both.
      ResponseField[] fields = new ResponseField[3];
      fields[0] = ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList());
      Map<String, Object> arguments = new HashMap<>(2);
      // Literal filter arguments for the mutations field, held as strings and matching the FAILED
      // and STOP_FILL values in queryDocument.
      arguments.put("status", "FAILED");
      arguments.put("type", "STOP_FILL");
      // Response name stopFillFailures, server field mutations: the server is asked for mutations,
      // while the reader finds the list under the alias. The field is optional, so a null list is
      // accepted.
      fields[1] = ResponseField.forList("stopFillFailures", "mutations", Collections.unmodifiableMap(arguments), true,
          Collections.<ResponseField.Condition>emptyList());
      // Optional object with no arguments; a null pharmacy is passed on unchanged.
      fields[2] = ResponseField.forObject("pharmacy", "pharmacy", null, true, Collections.<ResponseField.Condition>emptyList());
      $responseFields = fields;
    }

    public final String __typename;

    public String __typename() {
      return this.__typename;
    }

    public final List<StopFillFailure> stopFillFailures;

    public List<StopFillFailure> stopFillFailures() {
      return this.stopFillFailures;
    }

    public final Pharmacy pharmacy;

    public Pharmacy pharmacy() {
      return this.pharmacy;
    }

    public transient volatile String $toString;

    public transient volatile int $hashCode;

    public transient volatile boolean $hashCodeMemoized;

    public CustomerByPersonId(String __typename, List<StopFillFailure> stopFillFailures,
        Pharmacy pharmacy) {
      // __typename is the only required value here; the list and pharmacy are stored as given,
      // including null, and the list is not copied.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.stopFillFailures = stopFillFailures;
      this.pharmacy = pharmacy;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Writes the list under the stopFillFailures alias. The ListWriter receives it as a raw
          // List and writes each element as an object through that element's own marshaller.
          writer.writeList($responseFields[1], stopFillFailures, new ResponseWriter.ListWriter() {
            @Override
            public void write(List value, final ResponseWriter.ListItemWriter listItemWriter) {
              // Unchecked cast back to the element type; it holds because the value passed in is
              // this object's own stopFillFailures list.
              for (StopFillFailure $item : ((List<StopFillFailure>) value)) {
                listItemWriter.writeObject($item.marshaller());
              }
            }
          });
          // Pharmacy is optional, so null is passed instead of calling marshaller() on a missing
          // pharmacy.
          writer.writeObject($responseFields[2], pharmacy != null ? pharmacy.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        // Built once, including the nested list and pharmacy text. Since the list is stored as
        // given, later changes to that list are not reflected in the cached string.
        $toString = SharedHelpers.newBuilderFrom("CustomerByPersonId{__typename=").append(__typename)
          .append(", stopFillFailures=").append(stopFillFailures)
          .append(", pharmacy=").append(pharmacy)
          .append("}").toString();
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof CustomerByPersonId) {
        CustomerByPersonId that = (CustomerByPersonId) o;
        // __typename is compared directly because the constructor guarantees it is non-null. The
        // optional list and pharmacy use null-safe checks, and List.equals compares elements in
        // order.
        return this.__typename.equals(that.__typename)
         && ((this.stopFillFailures == null) ? (that.stopFillFailures == null) : this.stopFillFailures.equals(that.stopFillFailures))
         && ((this.pharmacy == null) ? (that.pharmacy == null) : this.pharmacy.equals(that.pharmacy));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Each step multiplies by 1000003 and XORs in the next field in declaration order, and int
      // overflow wraps silently. For example, with a null list and a null pharmacy, h is ((1000003
      // XOR t) times 1000003) times 1000003, where t is the __typename hash.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= (stopFillFailures == null) ? 0 : stopFillFailures.hashCode();
        h *= 1000003;
        h ^= (pharmacy == null) ? 0 : pharmacy.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<CustomerByPersonId> {
      /**
       * Child mappers live in fields, so one CustomerByPersonId.Mapper reuses them for every list
       * element and every pharmacy it reads.
       */
      public final StopFillFailure.Mapper stopFillFailureFieldMapper = new StopFillFailure.Mapper();

      public final Pharmacy.Mapper pharmacyFieldMapper = new Pharmacy.Mapper();

      @Override
      public CustomerByPersonId map(ResponseReader reader) {
        // Fields are read in table order, the same order the marshaller writes them.
        final String __typename = reader.readString($responseFields[0]);
        // The outer ListReader is called once per element; it reads each element as an object and
        // maps it with stopFillFailureFieldMapper.
        final List<StopFillFailure> stopFillFailures = reader.readList($responseFields[1], new ResponseReader.ListReader<StopFillFailure>() {
          @Override
          public StopFillFailure read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<StopFillFailure>() {
              @Override
              public StopFillFailure read(ResponseReader reader) {
                return stopFillFailureFieldMapper.map(reader);
              }
            });
          }
        });
        // Reads pharmacy through its own mapper; the constructor accepts whatever comes back,
        // including null.
        final Pharmacy pharmacy = reader.readObject($responseFields[2], new ResponseReader.ObjectReader<Pharmacy>() {
          @Override
          public Pharmacy read(ResponseReader reader) {
            return pharmacyFieldMapper.map(reader);
          }
        });
        return new CustomerByPersonId(__typename, stopFillFailures, pharmacy);
      }
    }
  }

  // One failed stop-fill mutation request. Its data lives in the mutationFields fragment, reached
  // through Fragments; the object itself only adds __typename.
  public static class StopFillFailure {
    /**
     * The second entry is a fragment spread, not a real field. It is keyed on __typename and lists
     * MutationRequest as its type condition, so the reader hands the typename to the Fragments
     * mapper for matching.
     */
    public static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forFragment("__typename", "__typename", Arrays.asList("MutationRequest"))
    };

    public final String __typename;

    public String __typename() {
      return this.__typename;
    }

    public final Fragments fragments;

    public Fragments fragments() {
      return this.fragments;
    }

    public transient volatile String $toString;

    public transient volatile int $hashCode;

    public transient volatile boolean $hashCodeMemoized;

    public StopFillFailure(String __typename, Fragments fragments) {
      // Both values are required. A response whose fragment could not be resolved never reaches
      // this point, because Fragments.Mapper throws first.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.fragments = Utils.checkNotNull(fragments, "fragments == null");
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // The fragment's fields are written straight into this object's writer, not nested under
          // a key, because a fragment spread merges its fields into the enclosing selection.
          final MutationFields $mutationFields = fragments.mutationFields;
          // Fragments rejects a null mutationFields in its constructor, so for holders built that
          // way this check always passes.
          if ($mutationFields != null) {
            $mutationFields.marshaller().marshal(writer);
          }
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = SharedHelpers.newBuilderFrom("StopFillFailure{__typename=").append(__typename)
          .append(", fragments=").append(fragments)
          .append("}").toString();
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof StopFillFailure) {
        StopFillFailure that = (StopFillFailure) o;
        // Both fields are non-null by construction, so plain equals is used on each.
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
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= this.fragments.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<StopFillFailure> {
      public final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public StopFillFailure map(final ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // readConditional passes the __typename value as conditionalType, and the Fragments mapper
        // uses it to decide which fragment fields to read.
        final Fragments fragments = reader.readConditional($responseFields[1], new ResponseReader.ConditionalTypeReader<Fragments>() {
          @Override
          public Fragments read(String conditionalType, ResponseReader reader) {
            return fragmentsFieldMapper.map(reader, conditionalType);
          }
        });
        return new StopFillFailure(__typename, fragments);
      }
    }

    /**
     * Holder for the fragment data attached to a StopFillFailure; its only member is required.
     */
    public static class Fragments {
      public final MutationFields mutationFields;

      public MutationFields mutationFields() {
        return this.mutationFields;
      }

      public transient volatile String $toString;

      public transient volatile int $hashCode;

      public transient volatile boolean $hashCodeMemoized;

      public Fragments(MutationFields mutationFields) {
        this.mutationFields = Utils.checkNotNull(mutationFields, "mutationFields == null");
      }

      @Override
      public String toString() {
        if ($toString == null) {
          $toString = SharedHelpers.newBuilderFrom("Fragments{mutationFields=").append(mutationFields)
            .append("}").toString();
        }
        return $toString;
      }

      @Override
      public boolean equals(Object o) {
        if (o == this) {
          return true;
        }
        if (o instanceof Fragments) {
          Fragments that = (Fragments) o;
          return this.mutationFields.equals(that.mutationFields);
        }
        return false;
      }

      @Override
      public int hashCode() {
        if (!$hashCodeMemoized) {
          int h = 1;
          h *= 1000003;
          h ^= this.mutationFields.hashCode();
          $hashCode = h;
          $hashCodeMemoized = true;
        }
        return $hashCode;
      }

      public static final class Mapper {
        public final MutationFields.Mapper mutationFieldsFieldMapper = new MutationFields.Mapper();

        /**
         * Reads the mutationFields fragment only when conditionalType appears in
         * MutationFields.POSSIBLE_TYPES; otherwise nothing is read from the reader.
         */
        public Fragments map(ResponseReader reader, String conditionalType) {
          MutationFields mutationFields = null;
          boolean mutationFieldsConditionalMatch = MutationFields.POSSIBLE_TYPES.contains(conditionalType);
          if (mutationFieldsConditionalMatch) {
            mutationFields = mutationFieldsFieldMapper.map(reader);
          }
          // An unmatched type leaves mutationFields null, and this check then throws with the
          // mutationFields == null message. A typename outside the fragment's possible types
          // therefore fails the whole response map rather than yielding an empty holder.
          Utils.checkNotNull(mutationFields, "mutationFields == null");
          return new Fragments(mutationFields);
        }
      }
    }
  }

  /**
   * Describes a customer's pharmacy plan.
   */
  public static class Pharmacy {
    /**
     * Five entries in response order; mapper and marshaller both depend on these positions.
     */
    public static final ResponseField[] $responseFields;

    static {
      ResponseField[] fields = new ResponseField[5];
      fields[0] = ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList());
      // Sized for its single entry. The Boolean false is the literal delivered argument, matching
      // the in-transit selection in queryDocument.
      Map<String, Object> inTransitArguments = new HashMap<>(1);
      inTransitArguments.put("delivered", false);
      // Response name inTransitShipments over server field shipments. Both shipment lists here
      // request the same field, and only their aliases let the reader keep the two results apart.
      fields[1] = ResponseField.forList("inTransitShipments", "shipments", Collections.unmodifiableMap(inTransitArguments), true,
          Collections.<ResponseField.Condition>emptyList());
      Map<String, Object> deliveredArguments = new HashMap<>(1);
      // The delivered list uses the same server field with delivered set to true; it has its own
      // argument map, so each entry keeps separate read-only arguments.
      deliveredArguments.put("delivered", true);
      fields[2] = ResponseField.forList("deliveredShipments", "shipments", Collections.unmodifiableMap(deliveredArguments),
          true, Collections.<ResponseField.Condition>emptyList());
      // No arguments and no alias, so the response and server names match; optional like the other
      // two lists.
      fields[3] = ResponseField.forList("upcomingShipments", "upcomingShipments", null, true,
          Collections.<ResponseField.Condition>emptyList());
      // The false flag marks accountStatus non-optional, the only such object here, and the
      // constructor enforces it.
      fields[4] = ResponseField.forObject("accountStatus", "accountStatus", null, false, Collections.<ResponseField.Condition>emptyList());
      $responseFields = fields;
    }

    public final String __typename;

    public String __typename() {
      return this.__typename;
    }

    public final List<InTransitShipment> inTransitShipments;

    public List<InTransitShipment> inTransitShipments() {
      return this.inTransitShipments;
    }

    public final List<DeliveredShipment> deliveredShipments;

    public List<DeliveredShipment> deliveredShipments() {
      return this.deliveredShipments;
    }

    public final List<UpcomingShipment> upcomingShipments;

    public List<UpcomingShipment> upcomingShipments() {
      return this.upcomingShipments;
    }

    public final AccountStatus accountStatus;

    public AccountStatus accountStatus() {
      return this.accountStatus;
    }

    public transient volatile String $toString;

    public transient volatile int $hashCode;

    public transient volatile boolean $hashCodeMemoized;

    /**
     * The three shipment lists may be null and are stored as given; accountStatus must be present.
     */
    public Pharmacy(String __typename, List<InTransitShipment> inTransitShipments,
        List<DeliveredShipment> deliveredShipments,
        List<UpcomingShipment> upcomingShipments, AccountStatus accountStatus) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.inTransitShipments = inTransitShipments;
      this.deliveredShipments = deliveredShipments;
      this.upcomingShipments = upcomingShipments;
      this.accountStatus = Utils.checkNotNull(accountStatus, "accountStatus == null");
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Each list is written under its alias with its own ListWriter, because the element
          // types differ; every element writes through its own marshaller.
          writer.writeList($responseFields[1], inTransitShipments, new ResponseWriter.ListWriter() {
            @Override
            public void write(List value, final ResponseWriter.ListItemWriter listItemWriter) {
              for (InTransitShipment $item : ((List<InTransitShipment>) value)) {
                listItemWriter.writeObject($item.marshaller());
              }
            }
          });
          writer.writeList($responseFields[2], deliveredShipments, new ResponseWriter.ListWriter() {
            @Override
            public void write(List value, final ResponseWriter.ListItemWriter listItemWriter) {
              for (DeliveredShipment $item : ((List<DeliveredShipment>) value)) {
                listItemWriter.writeObject($item.marshaller());
              }
            }
          });
          writer.writeList($responseFields[3], upcomingShipments, new ResponseWriter.ListWriter() {
            @Override
            public void write(List value, final ResponseWriter.ListItemWriter listItemWriter) {
              for (UpcomingShipment $item : ((List<UpcomingShipment>) value)) {
                listItemWriter.writeObject($item.marshaller());
              }
            }
          });
          // No null check is needed because the constructor has already rejected a null
          // accountStatus.
          writer.writeObject($responseFields[4], accountStatus.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        // Cached after the first call; the nested shipment lists and the account status contribute
        // their own text.
        $toString = SharedHelpers.newBuilderFrom("Pharmacy{__typename=").append(__typename)
          .append(", inTransitShipments=").append(inTransitShipments)
          .append(", deliveredShipments=").append(deliveredShipments)
          .append(", upcomingShipments=").append(upcomingShipments)
          .append(", accountStatus=").append(accountStatus)
          .append("}").toString();
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Pharmacy) {
        Pharmacy that = (Pharmacy) o;
        // Required fields compare directly. The three lists use null-safe checks, so a null list
        // equals only another null list, not an empty one.
        return this.__typename.equals(that.__typename)
         && ((this.inTransitShipments == null) ? (that.inTransitShipments == null) : this.inTransitShipments.equals(that.inTransitShipments))
         && ((this.deliveredShipments == null) ? (that.deliveredShipments == null) : this.deliveredShipments.equals(that.deliveredShipments))
         && ((this.upcomingShipments == null) ? (that.upcomingShipments == null) : this.upcomingShipments.equals(that.upcomingShipments))
         && this.accountStatus.equals(that.accountStatus);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Five fields folded in declaration order. A null list contributes 0, while an empty list
      // contributes its List.hashCode of 1, so null and empty lists give different hashes,
      // consistent with equals.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= (inTransitShipments == null) ? 0 : inTransitShipments.hashCode();
        h *= 1000003;
        h ^= (deliveredShipments == null) ? 0 : deliveredShipments.hashCode();
        h *= 1000003;
        h ^= (upcomingShipments == null) ? 0 : upcomingShipments.hashCode();
        h *= 1000003;
        h ^= this.accountStatus.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Pharmacy> {
      /**
       * Four child mappers, created once per Pharmacy.Mapper and reused for every element of every
       * list.
       */
      public final InTransitShipment.Mapper inTransitShipmentFieldMapper = new InTransitShipment.Mapper();

      public final DeliveredShipment.Mapper deliveredShipmentFieldMapper = new DeliveredShipment.Mapper();

      public final UpcomingShipment.Mapper upcomingShipmentFieldMapper = new UpcomingShipment.Mapper();

      public final AccountStatus.Mapper accountStatusFieldMapper = new AccountStatus.Mapper();

      @Override
      public Pharmacy map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Each list is read under its alias, and its elements are read as objects and passed to
        // the matching child mapper. The two shipment lists come from the same server field but
        // map to different classes, because only the in-transit selection includes delayed.
        final List<InTransitShipment> inTransitShipments = reader.readList($responseFields[1], new ResponseReader.ListReader<InTransitShipment>() {
          @Override
          public InTransitShipment read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<InTransitShipment>() {
              @Override
              public InTransitShipment read(ResponseReader reader) {
                return inTransitShipmentFieldMapper.map(reader);
              }
            });
          }
        });
        final List<DeliveredShipment> deliveredShipments = reader.readList($responseFields[2], new ResponseReader.ListReader<DeliveredShipment>() {
          @Override
          public DeliveredShipment read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<DeliveredShipment>() {
              @Override
              public DeliveredShipment read(ResponseReader reader) {
                return deliveredShipmentFieldMapper.map(reader);
              }
            });
          }
        });
        final List<UpcomingShipment> upcomingShipments = reader.readList($responseFields[3], new ResponseReader.ListReader<UpcomingShipment>() {
          @Override
          public UpcomingShipment read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<UpcomingShipment>() {
              @Override
              public UpcomingShipment read(ResponseReader reader) {
                return upcomingShipmentFieldMapper.map(reader);
              }
            });
          }
        });
        // accountStatus is read last, in table order; a null result is rejected by the
        // constructor.
        final AccountStatus accountStatus = reader.readObject($responseFields[4], new ResponseReader.ObjectReader<AccountStatus>() {
          @Override
          public AccountStatus read(ResponseReader reader) {
            return accountStatusFieldMapper.map(reader);
          }
        });
        return new Pharmacy(__typename, inTransitShipments, deliveredShipments, upcomingShipments, accountStatus);
      }
    }
  }

  /**
   * Account status of a customer's pharmacy plan.
   */
  public static class AccountStatus {
    /**
     * Only __typename and statusCategoryCode are required; the three customer-facing strings are
     * optional and may be null.
     */
    public static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("statusCategoryCode", "statusCategoryCode", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("customerFacingStatusCode", "customerFacingStatusCode", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("customerFacingStatusText", "customerFacingStatusText", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("customerFacingStatusDescription", "customerFacingStatusDescription", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    public final String __typename;

    public String __typename() {
      return this.__typename;
    }

    public final String statusCategoryCode;

    public String statusCategoryCode() {
      return this.statusCategoryCode;
    }

    public final String customerFacingStatusCode;

    public String customerFacingStatusCode() {
      return this.customerFacingStatusCode;
    }

    public final String customerFacingStatusText;

    public String customerFacingStatusText() {
      return this.customerFacingStatusText;
    }

    public final String customerFacingStatusDescription;

    public String customerFacingStatusDescription() {
      return this.customerFacingStatusDescription;
    }

    public transient volatile String $toString;

    public transient volatile int $hashCode;

    public transient volatile boolean $hashCodeMemoized;

    public AccountStatus(String __typename, String statusCategoryCode, String customerFacingStatusCode,
        String customerFacingStatusText, String customerFacingStatusDescription) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      // A response lacking statusCategoryCode fails construction with the statusCategoryCode ==
      // null message.
      this.statusCategoryCode = Utils.checkNotNull(statusCategoryCode, "statusCategoryCode == null");
      this.customerFacingStatusCode = customerFacingStatusCode;
      this.customerFacingStatusText = customerFacingStatusText;
      this.customerFacingStatusDescription = customerFacingStatusDescription;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], statusCategoryCode);
          // Optional strings are written as they are, null included.
          writer.writeString($responseFields[2], customerFacingStatusCode);
          writer.writeString($responseFields[3], customerFacingStatusText);
          writer.writeString($responseFields[4], customerFacingStatusDescription);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        // Built once and cached. The helper receives the partly built text, the last field value
        // and the closing brace.
        $toString = SharedHelpers.appendTwoStrings(SharedHelpers.newBuilderFrom("AccountStatus{__typename=").append(__typename)
          .append(", statusCategoryCode=").append(statusCategoryCode)
          .append(", customerFacingStatusCode=").append(customerFacingStatusCode)
          .append(", customerFacingStatusText=").append(customerFacingStatusText)
          .append(", customerFacingStatusDescription="), customerFacingStatusDescription, "}");
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof AccountStatus) {
        AccountStatus that = (AccountStatus) o;
        // The two required strings compare directly; the optional ones use null-safe checks.
        return this.__typename.equals(that.__typename)
         && this.statusCategoryCode.equals(that.statusCategoryCode)
         && ((this.customerFacingStatusCode == null) ? (that.customerFacingStatusCode == null) : this.customerFacingStatusCode.equals(that.customerFacingStatusCode))
         && ((this.customerFacingStatusText == null) ? (that.customerFacingStatusText == null) : this.customerFacingStatusText.equals(that.customerFacingStatusText))
         && ((this.customerFacingStatusDescription == null) ? (that.customerFacingStatusDescription == null) : this.customerFacingStatusDescription.equals(that.customerFacingStatusDescription));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // Five string hashes folded in order; each null optional value contributes 0 at its step.
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= this.statusCategoryCode.hashCode();
        h *= 1000003;
        h ^= (customerFacingStatusCode == null) ? 0 : customerFacingStatusCode.hashCode();
        h *= 1000003;
        h ^= (customerFacingStatusText == null) ? 0 : customerFacingStatusText.hashCode();
        h *= 1000003;
        h ^= (customerFacingStatusDescription == null) ? 0 : customerFacingStatusDescription.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<AccountStatus> {
      @Override
      public AccountStatus map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Read in table order; a missing required string arrives as null and is rejected by the
        // constructor.
        final String statusCategoryCode = reader.readString($responseFields[1]);
        final String customerFacingStatusCode = reader.readString($responseFields[2]);
        final String customerFacingStatusText = reader.readString($responseFields[3]);
        final String customerFacingStatusDescription = reader.readString($responseFields[4]);
        return new AccountStatus(__typename, statusCategoryCode, customerFacingStatusCode, customerFacingStatusText, customerFacingStatusDescription);
      }
    }
  }

  // A shipment still in transit: adds a delay flag and the earliest consumption date to the
  // pharmacyShipmentFields fragment, which carries status, arrival date, items and shipping
  // details.
  public static class InTransitShipment {
    /**
     * delayed is non-optional, earliestConsumptionDate is an optional DATE custom scalar, and the
     * last entry is the fragment spread with PharmacyShipment as its type condition.
     */
    public static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("delayed", "delayed", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("earliestConsumptionDate", "earliestConsumptionDate", null, true, CustomType.DATE, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forFragment("__typename", "__typename", Arrays.asList("PharmacyShipment"))
    };

    public final String __typename;

    public String __typename() {
      return this.__typename;
    }

    /**
     * Primitive, so it can never be null; the mapper's Boolean is unboxed on the way into the
     * constructor.
     */
    public final boolean delayed;

    public boolean delayed() {
      return this.delayed;
    }

    /**
     * Joda-Time date produced from the DATE custom scalar; null when the response has no value.
     */
    public final LocalDate earliestConsumptionDate;

    public LocalDate earliestConsumptionDate() {
      return this.earliestConsumptionDate;
    }

    public final Fragments fragments;

    public Fragments fragments() {
      return this.fragments;
    }

    public transient volatile String $toString;

    public transient volatile int $hashCode;

    public transient volatile boolean $hashCodeMemoized;

    public InTransitShipment(String __typename, boolean delayed,
        LocalDate earliestConsumptionDate, Fragments fragments) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.delayed = delayed;
      this.earliestConsumptionDate = earliestConsumptionDate;
      // fragments is required; the Fragments mapper throws before this point if the typename does
      // not match.
      this.fragments = Utils.checkNotNull(fragments, "fragments == null");
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeBoolean($responseFields[1], delayed);
          // The cast is needed because the table is typed as ResponseField while the entry was
          // built by forCustomType. writeCustom uses the field's custom type to write the date
          // back in its response form.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[2], earliestConsumptionDate);
          // Fragment fields follow the object's own fields in the same writer, as in the other
          // fragment-carrying classes.
          final PharmacyShipmentFields $pharmacyShipmentFields = fragments.pharmacyShipmentFields;
          if ($pharmacyShipmentFields != null) {
            $pharmacyShipmentFields.marshaller().marshal(writer);
          }
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = SharedHelpers.newBuilderFrom("InTransitShipment{__typename=").append(__typename)
          .append(", delayed=").append(delayed)
          .append(", earliestConsumptionDate=").append(earliestConsumptionDate)
          .append(", fragments=").append(fragments)
          .append("}").toString();
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof InTransitShipment) {
        InTransitShipment that = (InTransitShipment) o;
        // delayed is compared with == because it is primitive; the date uses a null-safe check.
        return this.__typename.equals(that.__typename)
         && this.delayed == that.delayed
         && ((this.earliestConsumptionDate == null) ? (that.earliestConsumptionDate == null) : this.earliestConsumptionDate.equals(that.earliestConsumptionDate))
         && this.fragments.equals(that.fragments);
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
        // Boolean.hashCode gives 1231 for true and 1237 for false; for example, a delayed shipment
        // XORs 1231 into h at this step.
        h ^= Boolean.valueOf(this.delayed).hashCode();
        h *= 1000003;
        h ^= (earliestConsumptionDate == null) ? 0 : earliestConsumptionDate.hashCode();
        h *= 1000003;
        h ^= this.fragments.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<InTransitShipment> {
      public final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public InTransitShipment map(final ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Returned boxed, then unboxed when passed to the constructor's primitive boolean, so the
        // non-optional field must be present.
        final Boolean delayed = reader.readBoolean($responseFields[1]);
        // Reading a custom scalar needs an adapter for CustomType.DATE available to the reader;
        // the generic result is assigned straight to LocalDate.
        final LocalDate earliestConsumptionDate = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[2]);
        // The fragment entry is last in the table, so conditional reading happens after the plain
        // fields.
        final Fragments fragments = reader.readConditional($responseFields[3], new ResponseReader.ConditionalTypeReader<Fragments>() {
          @Override
          public Fragments read(String conditionalType, ResponseReader reader) {
            return fragmentsFieldMapper.map(reader, conditionalType);
          }
        });
        return new InTransitShipment(__typename, delayed, earliestConsumptionDate, fragments);
      }
    }

    /**
     * Holds the pharmacyShipmentFields fragment for an in-transit shipment. It has the same shape
     * as DeliveredShipment.Fragments but is a separate type.
     */
    public static class Fragments {
      public final PharmacyShipmentFields pharmacyShipmentFields;

      public PharmacyShipmentFields pharmacyShipmentFields() {
        return this.pharmacyShipmentFields;
      }

      public transient volatile String $toString;

      public transient volatile int $hashCode;

      public transient volatile boolean $hashCodeMemoized;

      public Fragments(PharmacyShipmentFields pharmacyShipmentFields) {
        this.pharmacyShipmentFields = Utils.checkNotNull(pharmacyShipmentFields, "pharmacyShipmentFields == null");
      }

      @Override
      public String toString() {
        if ($toString == null) {
          $toString = SharedHelpers.newBuilderFrom("Fragments{pharmacyShipmentFields=").append(pharmacyShipmentFields)
            .append("}").toString();
        }
        return $toString;
      }

      @Override
      public boolean equals(Object o) {
        if (o == this) {
          return true;
        }
        if (o instanceof Fragments) {
          Fragments that = (Fragments) o;
          return this.pharmacyShipmentFields.equals(that.pharmacyShipmentFields);
        }
        return false;
      }

      @Override
      public int hashCode() {
        if (!$hashCodeMemoized) {
          int h = 1;
          h *= 1000003;
          h ^= this.pharmacyShipmentFields.hashCode();
          $hashCode = h;
          $hashCodeMemoized = true;
        }
        return $hashCode;
      }

      public static final class Mapper {
        public final PharmacyShipmentFields.Mapper pharmacyShipmentFieldsFieldMapper = new PharmacyShipmentFields.Mapper();

        public Fragments map(ResponseReader reader, String conditionalType) {
          PharmacyShipmentFields pharmacyShipmentFields = null;
          // Only a conditionalType listed in PharmacyShipmentFields.POSSIBLE_TYPES leads to a read
          // of the fragment's fields.
          boolean pharmacyShipmentFieldsConditionalMatch = PharmacyShipmentFields.POSSIBLE_TYPES.contains(conditionalType);
          if (pharmacyShipmentFieldsConditionalMatch) {
            pharmacyShipmentFields = pharmacyShipmentFieldsFieldMapper.map(reader);
          }
          // Without a match the value stays null and this check throws, so a shipment of an
          // unexpected type stops the whole map.
          Utils.checkNotNull(pharmacyShipmentFields, "pharmacyShipmentFields == null");
          return new Fragments(pharmacyShipmentFields);
        }
      }
    }
  }

  // A delivered shipment: the same fragment as an in-transit shipment plus the earliest
  // consumption date, but no delayed flag, because the delivered selection does not ask for it.
  public static class DeliveredShipment {
    /**
     * Three entries. The date sits at index one here, one position earlier than in
     * InTransitShipment, because there is no delayed field.
     */
    public static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("earliestConsumptionDate", "earliestConsumptionDate", null, true, CustomType.DATE, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forFragment("__typename", "__typename", Arrays.asList("PharmacyShipment"))
    };

    public final String __typename;

    public String __typename() {
      return this.__typename;
    }

    public final LocalDate earliestConsumptionDate;

    public LocalDate earliestConsumptionDate() {
      return this.earliestConsumptionDate;
    }

    public final Fragments fragments;

    public Fragments fragments() {
      return this.fragments;
    }

    public transient volatile String $toString;

    public transient volatile int $hashCode;

    public transient volatile boolean $hashCodeMemoized;

    public DeliveredShipment(String __typename,
        LocalDate earliestConsumptionDate, Fragments fragments) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.earliestConsumptionDate = earliestConsumptionDate;
      this.fragments = Utils.checkNotNull(fragments, "fragments == null");
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Same cast and custom-type write as for in-transit shipments, but from index one.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], earliestConsumptionDate);
          final PharmacyShipmentFields $pharmacyShipmentFields = fragments.pharmacyShipmentFields;
          if ($pharmacyShipmentFields != null) {
            $pharmacyShipmentFields.marshaller().marshal(writer);
          }
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = SharedHelpers.newBuilderFrom("DeliveredShipment{__typename=").append(__typename)
          .append(", earliestConsumptionDate=").append(earliestConsumptionDate)
          .append(", fragments=").append(fragments)
          .append("}").toString();
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof DeliveredShipment) {
        DeliveredShipment that = (DeliveredShipment) o;
        return this.__typename.equals(that.__typename)
         && ((this.earliestConsumptionDate == null) ? (that.earliestConsumptionDate == null) : this.earliestConsumptionDate.equals(that.earliestConsumptionDate))
         && this.fragments.equals(that.fragments);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // Three fields folded in order; a null date contributes 0 at the second step.
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= (earliestConsumptionDate == null) ? 0 : earliestConsumptionDate.hashCode();
        h *= 1000003;
        h ^= this.fragments.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<DeliveredShipment> {
      public final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public DeliveredShipment map(final ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Date read from index one; this path needs the same DATE adapter as the in-transit one.
        final LocalDate earliestConsumptionDate = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final Fragments fragments = reader.readConditional($responseFields[2], new ResponseReader.ConditionalTypeReader<Fragments>() {
          @Override
          public Fragments read(String conditionalType, ResponseReader reader) {
            return fragmentsFieldMapper.map(reader, conditionalType);
          }
        });
        return new DeliveredShipment(__typename, earliestConsumptionDate, fragments);
      }
    }

    /**
     * Same shape as InTransitShipment.Fragments, but equals checks instanceof against this class
     * only, so a holder of one kind never equals a holder of the other.
     */
    public static class Fragments {
      public final PharmacyShipmentFields pharmacyShipmentFields;

      public PharmacyShipmentFields pharmacyShipmentFields() {
        return this.pharmacyShipmentFields;
      }

      public transient volatile String $toString;

      public transient volatile int $hashCode;

      public transient volatile boolean $hashCodeMemoized;

      public Fragments(PharmacyShipmentFields pharmacyShipmentFields) {
        this.pharmacyShipmentFields = Utils.checkNotNull(pharmacyShipmentFields, "pharmacyShipmentFields == null");
      }

      @Override
      public String toString() {
        if ($toString == null) {
          $toString = SharedHelpers.newBuilderFrom("Fragments{pharmacyShipmentFields=").append(pharmacyShipmentFields)
            .append("}").toString();
        }
        return $toString;
      }

      @Override
      public boolean equals(Object o) {
        if (o == this) {
          return true;
        }
        if (o instanceof Fragments) {
          Fragments that = (Fragments) o;
          return this.pharmacyShipmentFields.equals(that.pharmacyShipmentFields);
        }
        return false;
      }

      @Override
      public int hashCode() {
        if (!$hashCodeMemoized) {
          int h = 1;
          h *= 1000003;
          h ^= this.pharmacyShipmentFields.hashCode();
          $hashCode = h;
          $hashCodeMemoized = true;
        }
        return $hashCode;
      }

      public static final class Mapper {
        public final PharmacyShipmentFields.Mapper pharmacyShipmentFieldsFieldMapper = new PharmacyShipmentFields.Mapper();

        public Fragments map(ResponseReader reader, String conditionalType) {
          PharmacyShipmentFields pharmacyShipmentFields = null;
          // Reads the fragment only when conditionalType is among
          // PharmacyShipmentFields.POSSIBLE_TYPES.
          boolean pharmacyShipmentFieldsConditionalMatch = PharmacyShipmentFields.POSSIBLE_TYPES.contains(conditionalType);
          if (pharmacyShipmentFieldsConditionalMatch) {
            pharmacyShipmentFields = pharmacyShipmentFieldsFieldMapper.map(reader);
          }
          // An unmatched type leaves the value null, and this check throws, as in the in-transit
          // path.
          Utils.checkNotNull(pharmacyShipmentFields, "pharmacyShipmentFields == null");
          return new Fragments(pharmacyShipmentFields);
        }
      }
    }
  }

  // An upcoming shipment, selected with its own fields instead of the shipment fragment: id,
  // dates, per-item mutation and medication data, an optional shipping address, and the status
  // aliased as internalStatus.
  public static class UpcomingShipment {
    /**
     * Seven entries in response order. The last maps response name internalStatus to server field
     * status. scheduledArrivalDate is a required DATE, earliestConsumptionDate an optional one,
     * and items is a required list.
     */
    public static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("id", "id", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("earliestConsumptionDate", "earliestConsumptionDate", null, true, CustomType.DATE, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("scheduledArrivalDate", "scheduledArrivalDate", null, false, CustomType.DATE, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("items", "items", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("shippingAddress", "shippingAddress", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("internalStatus", "status", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    public final String __typename;

    public String __typename() {
      return this.__typename;
    }

    public final String id;

    public String id() {
      return this.id;
    }

    public final LocalDate earliestConsumptionDate;

    public LocalDate earliestConsumptionDate() {
      return this.earliestConsumptionDate;
    }

    public final LocalDate scheduledArrivalDate;

    public LocalDate scheduledArrivalDate() {
      return this.scheduledArrivalDate;
    }

    public final List<Item> items;

    public List<Item> items() {
      return this.items;
    }

    public final ShippingAddress shippingAddress;

    public ShippingAddress shippingAddress() {
      return this.shippingAddress;
    }

    public final InternalStatus internalStatus;

    public InternalStatus internalStatus() {
      return this.internalStatus;
    }

    public transient volatile String $toString;

    public transient volatile int $hashCode;

    public transient volatile boolean $hashCodeMemoized;

    public UpcomingShipment(String __typename, String id,
        LocalDate earliestConsumptionDate, LocalDate scheduledArrivalDate,
        List<Item> items, ShippingAddress shippingAddress,
        InternalStatus internalStatus) {
      // Five values are required; only earliestConsumptionDate and shippingAddress may be null.
      // items is stored as given, without copying.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = Utils.checkNotNull(id, "id == null");
      this.earliestConsumptionDate = earliestConsumptionDate;
      this.scheduledArrivalDate = Utils.checkNotNull(scheduledArrivalDate, "scheduledArrivalDate == null");
      this.items = Utils.checkNotNull(items, "items == null");
      this.shippingAddress = shippingAddress;
      this.internalStatus = Utils.checkNotNull(internalStatus, "internalStatus == null");
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], id);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[2], earliestConsumptionDate);
          // Both dates go through the DATE custom type; a null earliestConsumptionDate is written
          // as null.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[3], scheduledArrivalDate);
          // Each item writes through its own marshaller.
          writer.writeList($responseFields[4], items, new ResponseWriter.ListWriter() {
            @Override
            public void write(List value, final ResponseWriter.ListItemWriter listItemWriter) {
              for (Item $item : ((List<Item>) value)) {
                listItemWriter.writeObject($item.marshaller());
              }
            }
          });
          // shippingAddress is optional, so null is passed in place of a marshaller;
          // internalStatus below is required and needs no check.
          writer.writeObject($responseFields[5], shippingAddress != null ? shippingAddress.marshaller() : null);
          writer.writeObject($responseFields[6], internalStatus.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = SharedHelpers.newBuilderFrom("UpcomingShipment{__typename=").append(__typename)
          .append(", id=").append(id)
          .append(", earliestConsumptionDate=").append(earliestConsumptionDate)
          .append(", scheduledArrivalDate=").append(scheduledArrivalDate)
          .append(", items=").append(items)
          .append(", shippingAddress=").append(shippingAddress)
          .append(", internalStatus=").append(internalStatus)
          .append("}").toString();
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof UpcomingShipment) {
        UpcomingShipment that = (UpcomingShipment) o;
        // id, scheduledArrivalDate, items and internalStatus are non-null by construction and
        // compared directly; the two optional fields use null-safe checks.
        return this.__typename.equals(that.__typename)
         && this.id.equals(that.id)
         && ((this.earliestConsumptionDate == null) ? (that.earliestConsumptionDate == null) : this.earliestConsumptionDate.equals(that.earliestConsumptionDate))
         && this.scheduledArrivalDate.equals(that.scheduledArrivalDate)
         && this.items.equals(that.items)
         && ((this.shippingAddress == null) ? (that.shippingAddress == null) : this.shippingAddress.equals(that.shippingAddress))
         && this.internalStatus.equals(that.internalStatus);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Seven fields folded in declaration order; the two optional ones add 0 when null.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= this.id.hashCode();
        h *= 1000003;
        h ^= (earliestConsumptionDate == null) ? 0 : earliestConsumptionDate.hashCode();
        h *= 1000003;
        h ^= this.scheduledArrivalDate.hashCode();
        h *= 1000003;
        h ^= this.items.hashCode();
        h *= 1000003;
        h ^= (shippingAddress == null) ? 0 : shippingAddress.hashCode();
        h *= 1000003;
        h ^= this.internalStatus.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<UpcomingShipment> {
      /**
       * Child mappers reused for every item and every shipment this mapper reads.
       */
      public final Item.Mapper itemFieldMapper = new Item.Mapper();

      public final ShippingAddress.Mapper shippingAddressFieldMapper = new ShippingAddress.Mapper();

      public final InternalStatus.Mapper internalStatusFieldMapper = new InternalStatus.Mapper();

      @Override
      public UpcomingShipment map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String id = reader.readString($responseFields[1]);
        final LocalDate earliestConsumptionDate = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[2]);
        // A missing scheduledArrivalDate reaches the constructor as null and is rejected there.
        final LocalDate scheduledArrivalDate = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[3]);
        // items is read element by element through the item mapper; a null list is rejected by the
        // constructor.
        final List<Item> items = reader.readList($responseFields[4], new ResponseReader.ListReader<Item>() {
          @Override
          public Item read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Item>() {
              @Override
              public Item read(ResponseReader reader) {
                return itemFieldMapper.map(reader);
              }
            });
          }
        });
        final ShippingAddress shippingAddress = reader.readObject($responseFields[5], new ResponseReader.ObjectReader<ShippingAddress>() {
          @Override
          public ShippingAddress read(ResponseReader reader) {
            return shippingAddressFieldMapper.map(reader);
          }
        });
        // Read under the alias internalStatus, which stands for the server field status.
        final InternalStatus internalStatus = reader.readObject($responseFields[6], new ResponseReader.ObjectReader<InternalStatus>() {
          @Override
          public InternalStatus read(ResponseReader reader) {
            return internalStatusFieldMapper.map(reader);
          }
        });
        return new UpcomingShipment(__typename, id, earliestConsumptionDate, scheduledArrivalDate, items, shippingAddress, internalStatus);
      }
    }
  }

  /**
   * An item of an upcoming shipment.
   */
  public static class Item {
    /**
     * Only __typename and id are required; mutation and medication are optional objects.
     */
    public static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("id", "id", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("mutation", "mutation", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("medication", "medication", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    public final String __typename;

    public String __typename() {
      return this.__typename;
    }

    public final String id;

    public String id() {
      return this.id;
    }

    public final Mutation mutation;

    public Mutation mutation() {
      return this.mutation;
    }

    public final Medication medication;

    public Medication medication() {
      return this.medication;
    }

    public transient volatile String $toString;

    public transient volatile int $hashCode;

    public transient volatile boolean $hashCodeMemoized;

    public Item(String __typename, String id, Mutation mutation,
        Medication medication) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      // Only __typename and id are checked; mutation and medication are stored as given, including
      // null.
      this.id = Utils.checkNotNull(id, "id == null");
      this.mutation = mutation;
      this.medication = medication;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], id);
          // Optional nested objects pass null instead of a marshaller when absent.
          writer.writeObject($responseFields[2], mutation != null ? mutation.marshaller() : null);
          writer.writeObject($responseFields[3], medication != null ? medication.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = SharedHelpers.newBuilderFrom("Item{__typename=").append(__typename)
          .append(", id=").append(id)
          .append(", mutation=").append(mutation)
          .append(", medication=").append(medication)
          .append("}").toString();
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Item) {
        Item that = (Item) o;
        // Null-safe comparisons for the two optional objects.
        return this.__typename.equals(that.__typename)
         && this.id.equals(that.id)
         && ((this.mutation == null) ? (that.mutation == null) : this.mutation.equals(that.mutation))
         && ((this.medication == null) ? (that.medication == null) : this.medication.equals(that.medication));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Four fields; with both optional objects null, only the typename and id hashes feed in.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= this.id.hashCode();
        h *= 1000003;
        h ^= (mutation == null) ? 0 : mutation.hashCode();
        h *= 1000003;
        h ^= (medication == null) ? 0 : medication.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Item> {
      public final Mutation.Mapper mutationFieldMapper = new Mutation.Mapper();

      public final Medication.Mapper medicationFieldMapper = new Medication.Mapper();

      @Override
      public Item map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String id = reader.readString($responseFields[1]);
        // Each nested object is read through its own reused mapper.
        final Mutation mutation = reader.readObject($responseFields[2], new ResponseReader.ObjectReader<Mutation>() {
          @Override
          public Mutation read(ResponseReader reader) {
            return mutationFieldMapper.map(reader);
          }
        });
        final Medication medication = reader.readObject($responseFields[3], new ResponseReader.ObjectReader<Medication>() {
          @Override
          public Medication read(ResponseReader reader) {
            return medicationFieldMapper.map(reader);
          }
        });
        return new Item(__typename, id, mutation, medication);
      }
    }
  }

  /**
   * Medication details
   */
  public static class Medication {
    /**
     * fillType is a required string holding an enum name, and status is a required object; the two
     * dates, displayName and dosage are optional.
     */
    public static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("consumptionDate", "consumptionDate", null, true, CustomType.DATE, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("deliveryDueDate", "deliveryDueDate", null, true, CustomType.DATE, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("displayName", "displayName", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("dosage", "dosage", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("fillType", "fillType", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("status", "status", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    public final String __typename;

    public String __typename() {
      return this.__typename;
    }

    public final LocalDate consumptionDate;

    public LocalDate consumptionDate() {
      return this.consumptionDate;
    }

    public final LocalDate deliveryDueDate;

    public LocalDate deliveryDueDate() {
      return this.deliveryDueDate;
    }

    public final String displayName;

    public String displayName() {
      return this.displayName;
    }

    public final String dosage;

    public String dosage() {
      return this.dosage;
    }

    /**
     * Stored as the FillType value, not the raw string; rawValue() restores the raw form when
     * marshalling.
     */
    public final FillType fillType;

    public FillType fillType() {
      return this.fillType;
    }

    public final Status status;

    public Status status() {
      return this.status;
    }

    public transient volatile String $toString;

    public transient volatile int $hashCode;

    public transient volatile boolean $hashCodeMemoized;

    public Medication(String __typename, LocalDate consumptionDate,
        LocalDate deliveryDueDate, String displayName,
        String dosage, FillType fillType, Status status) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.consumptionDate = consumptionDate;
      this.deliveryDueDate = deliveryDueDate;
      this.displayName = displayName;
      this.dosage = dosage;
      // fillType and status are required; a missing fillType string becomes null in the mapper and
      // fails here.
      this.fillType = Utils.checkNotNull(fillType, "fillType == null");
      this.status = Utils.checkNotNull(status, "status == null");
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], consumptionDate);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[2], deliveryDueDate);
          writer.writeString($responseFields[3], displayName);
          writer.writeString($responseFields[4], dosage);
          // The enum goes back out as its raw string, since the field table declares it as a
          // string.
          writer.writeString($responseFields[5], fillType.rawValue());
          writer.writeObject($responseFields[6], status.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = SharedHelpers.newBuilderFrom("Medication{__typename=").append(__typename)
          .append(", consumptionDate=").append(consumptionDate)
          .append(", deliveryDueDate=").append(deliveryDueDate)
          .append(", displayName=").append(displayName)
          .append(", dosage=").append(dosage)
          .append(", fillType=").append(fillType)
          .append(", status=").append(status)
          .append("}").toString();
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Medication) {
        Medication that = (Medication) o;
        // The required fillType and status compare directly; the optional fields compare
        // null-safely.
        return this.__typename.equals(that.__typename)
         && ((this.consumptionDate == null) ? (that.consumptionDate == null) : this.consumptionDate.equals(that.consumptionDate))
         && ((this.deliveryDueDate == null) ? (that.deliveryDueDate == null) : this.deliveryDueDate.equals(that.deliveryDueDate))
         && ((this.displayName == null) ? (that.displayName == null) : this.displayName.equals(that.displayName))
         && ((this.dosage == null) ? (that.dosage == null) : this.dosage.equals(that.dosage))
         && this.fillType.equals(that.fillType)
         && this.status.equals(that.status);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Seven fields folded in order; each of the four optional values adds 0 when null.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= (consumptionDate == null) ? 0 : consumptionDate.hashCode();
        h *= 1000003;
        h ^= (deliveryDueDate == null) ? 0 : deliveryDueDate.hashCode();
        h *= 1000003;
        h ^= (displayName == null) ? 0 : displayName.hashCode();
        h *= 1000003;
        h ^= (dosage == null) ? 0 : dosage.hashCode();
        h *= 1000003;
        h ^= this.fillType.hashCode();
        h *= 1000003;
        h ^= this.status.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Medication> {
      public final Status.Mapper statusFieldMapper = new Status.Mapper();

      @Override
      public Medication map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final LocalDate consumptionDate = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        final LocalDate deliveryDueDate = reader.readCustomType((ResponseField.CustomTypeField) $responseFields[2]);
        final String displayName = reader.readString($responseFields[3]);
        final String dosage = reader.readString($responseFields[4]);
        final FillType fillType;
        // The enum arrives as a string. A null string stays null and is then rejected by the
        // constructor; any other string is converted by FillType.safeValueOf.
        String fillTypeStr = reader.readString($responseFields[5]);
        fillType = fillTypeStr == null ? null : FillType.safeValueOf(fillTypeStr);
        // status is read last, in table order.
        final Status status = reader.readObject($responseFields[6], new ResponseReader.ObjectReader<Status>() {
          @Override
          public Status read(ResponseReader reader) {
            return statusFieldMapper.map(reader);
          }
        });
        return new Medication(__typename, consumptionDate, deliveryDueDate, displayName, dosage, fillType, status);
      }
    }
  }

  /**
   * Status of a medication.
   */
  public static class Status {
    /**
     * Only __typename is required. statusReasonPriority is an optional int and so is held as
     * Integer to allow null.
     */
    public static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("customerFacingStatusDescription", "customerFacingStatusDescription", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("customerFacingStatusReasonCode", "customerFacingStatusReasonCode", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("customerFacingStatusReasonDescription", "customerFacingStatusReasonDescription", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("customerFacingStatusReasonText", "customerFacingStatusReasonText", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("statusReasonPriority", "statusReasonPriority", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    public final String __typename;

    public String __typename() {
      return this.__typename;
    }

    public final String customerFacingStatusDescription;

    public String customerFacingStatusDescription() {
      return this.customerFacingStatusDescription;
    }

    public final String customerFacingStatusReasonCode;

    public String customerFacingStatusReasonCode() {
      return this.customerFacingStatusReasonCode;
    }

    public final String customerFacingStatusReasonDescription;

    public String customerFacingStatusReasonDescription() {
      return this.customerFacingStatusReasonDescription;
    }

    public final String customerFacingStatusReasonText;

    public String customerFacingStatusReasonText() {
      return this.customerFacingStatusReasonText;
    }

    /**
     * Boxed so that an absent priority is null rather than zero.
     */
    public final Integer statusReasonPriority;

    public Integer statusReasonPriority() {
      return this.statusReasonPriority;
    }

    public transient volatile String $toString;

    public transient volatile int $hashCode;

    public transient volatile boolean $hashCodeMemoized;

    public Status(String __typename, String customerFacingStatusDescription,
        String customerFacingStatusReasonCode,
        String customerFacingStatusReasonDescription,
        String customerFacingStatusReasonText,
        Integer statusReasonPriority) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.customerFacingStatusDescription = customerFacingStatusDescription;
      this.customerFacingStatusReasonCode = customerFacingStatusReasonCode;
      this.customerFacingStatusReasonDescription = customerFacingStatusReasonDescription;
      this.customerFacingStatusReasonText = customerFacingStatusReasonText;
      this.statusReasonPriority = statusReasonPriority;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], customerFacingStatusDescription);
          writer.writeString($responseFields[2], customerFacingStatusReasonCode);
          writer.writeString($responseFields[3], customerFacingStatusReasonDescription);
          writer.writeString($responseFields[4], customerFacingStatusReasonText);
          // writeInt receives the boxed value, null included.
          writer.writeInt($responseFields[5], statusReasonPriority);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = SharedHelpers.newBuilderFrom("Status{__typename=").append(__typename)
          .append(", customerFacingStatusDescription=").append(customerFacingStatusDescription)
          .append(", customerFacingStatusReasonCode=").append(customerFacingStatusReasonCode)
          .append(", customerFacingStatusReasonDescription=").append(customerFacingStatusReasonDescription)
          .append(", customerFacingStatusReasonText=").append(customerFacingStatusReasonText)
          .append(", statusReasonPriority=").append(statusReasonPriority)
          .append("}").toString();
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Status) {
        Status that = (Status) o;
        // Every field but __typename is optional and compared null-safely; Integer.equals compares
        // values.
        return this.__typename.equals(that.__typename)
         && ((this.customerFacingStatusDescription == null) ? (that.customerFacingStatusDescription == null) : this.customerFacingStatusDescription.equals(that.customerFacingStatusDescription))
         && ((this.customerFacingStatusReasonCode == null) ? (that.customerFacingStatusReasonCode == null) : this.customerFacingStatusReasonCode.equals(that.customerFacingStatusReasonCode))
         && ((this.customerFacingStatusReasonDescription == null) ? (that.customerFacingStatusReasonDescription == null) : this.customerFacingStatusReasonDescription.equals(that.customerFacingStatusReasonDescription))
         && ((this.customerFacingStatusReasonText == null) ? (that.customerFacingStatusReasonText == null) : this.customerFacingStatusReasonText.equals(that.customerFacingStatusReasonText))
         && ((this.statusReasonPriority == null) ? (that.statusReasonPriority == null) : this.statusReasonPriority.equals(that.statusReasonPriority));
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
        h ^= (customerFacingStatusDescription == null) ? 0 : customerFacingStatusDescription.hashCode();
        h *= 1000003;
        h ^= (customerFacingStatusReasonCode == null) ? 0 : customerFacingStatusReasonCode.hashCode();
        h *= 1000003;
        h ^= (customerFacingStatusReasonDescription == null) ? 0 : customerFacingStatusReasonDescription.hashCode();
        h *= 1000003;
        h ^= (customerFacingStatusReasonText == null) ? 0 : customerFacingStatusReasonText.hashCode();
        h *= 1000003;
        // Integer.hashCode is the int value itself, so a priority of 3 XORs 3 into h at this last
        // step; a null priority adds 0, the same as a priority of 0, though equals still tells
        // them apart.
        h ^= (statusReasonPriority == null) ? 0 : statusReasonPriority.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Status> {
      @Override
      public Status map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String customerFacingStatusDescription = reader.readString($responseFields[1]);
        final String customerFacingStatusReasonCode = reader.readString($responseFields[2]);
        final String customerFacingStatusReasonDescription = reader.readString($responseFields[3]);
        final String customerFacingStatusReasonText = reader.readString($responseFields[4]);
        // readInt returns a boxed Integer, null when the response has no value.
        final Integer statusReasonPriority = reader.readInt($responseFields[5]);
        return new Status(__typename, customerFacingStatusDescription, customerFacingStatusReasonCode, customerFacingStatusReasonDescription, customerFacingStatusReasonText, statusReasonPriority);
      }
    }
  }

  /**
   * Address used for shipping an upcoming shipment.
   */
  public static class ShippingAddress {
    /**
     * The fragment entry lists two type conditions, ShippedAddress and Address; the address fields
     * themselves come from the addressFields fragment.
     */
    public static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forFragment("__typename", "__typename", Arrays.asList("ShippedAddress", "Address"))
    };

    public final String __typename;

    public String __typename() {
      return this.__typename;
    }

    public final Fragments fragments;

    public Fragments fragments() {
      return this.fragments;
    }

    public transient volatile String $toString;

    public transient volatile int $hashCode;

    public transient volatile boolean $hashCodeMemoized;

    public ShippingAddress(String __typename, Fragments fragments) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      // fragments is required, but unlike the other holders it may itself carry a null
      // addressFields.
      this.fragments = Utils.checkNotNull(fragments, "fragments == null");
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // When no address fragment matched, only __typename is written.
          final AddressFields $addressFields = fragments.addressFields;
          if ($addressFields != null) {
            $addressFields.marshaller().marshal(writer);
          }
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = SharedHelpers.newBuilderFrom("ShippingAddress{__typename=").append(__typename)
          .append(", fragments=").append(fragments)
          .append("}").toString();
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof ShippingAddress) {
        ShippingAddress that = (ShippingAddress) o;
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
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= this.fragments.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<ShippingAddress> {
      public final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public ShippingAddress map(final ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final Fragments fragments = reader.readConditional($responseFields[1], new ResponseReader.ConditionalTypeReader<Fragments>() {
          @Override
          public Fragments read(String conditionalType, ResponseReader reader) {
            return fragmentsFieldMapper.map(reader, conditionalType);
          }
        });
        return new ShippingAddress(__typename, fragments);
      }
    }

    /**
     * Unlike the shipment and mutation holders, this one accepts a missing fragment.
     */
    public static class Fragments {
      public final AddressFields addressFields;

      public AddressFields addressFields() {
        return this.addressFields;
      }

      public transient volatile String $toString;

      public transient volatile int $hashCode;

      public transient volatile boolean $hashCodeMemoized;

      public Fragments(AddressFields addressFields) {
        // No null check: an address whose type falls outside the fragment's possible types is kept
        // with an empty holder rather than rejected.
        this.addressFields = addressFields;
      }

      @Override
      public String toString() {
        if ($toString == null) {
          $toString = SharedHelpers.newBuilderFrom("Fragments{addressFields=").append(addressFields)
            .append("}").toString();
        }
        return $toString;
      }

      @Override
      public boolean equals(Object o) {
        if (o == this) {
          return true;
        }
        if (o instanceof Fragments) {
          Fragments that = (Fragments) o;
          // Null-safe because addressFields may be null; two empty holders are equal.
          return ((this.addressFields == null) ? (that.addressFields == null) : this.addressFields.equals(that.addressFields));
        }
        return false;
      }

      @Override
      public int hashCode() {
        if (!$hashCodeMemoized) {
          int h = 1;
          h *= 1000003;
          // With no address fragment, the cached hash is 1 times 1000003, XOR 0, which gives
          // 1000003.
          h ^= (addressFields == null) ? 0 : addressFields.hashCode();
          $hashCode = h;
          $hashCodeMemoized = true;
        }
        return $hashCode;
      }

      public static final class Mapper {
        public final AddressFields.Mapper addressFieldsFieldMapper = new AddressFields.Mapper();

        public Fragments map(ResponseReader reader, String conditionalType) {
          AddressFields addressFields = null;
          // Reads the fragment only for a conditionalType in AddressFields.POSSIBLE_TYPES;
          // otherwise it returns a holder with null, without throwing.
          boolean addressFieldsConditionalMatch = AddressFields.POSSIBLE_TYPES.contains(conditionalType);
          if (addressFieldsConditionalMatch) {
            addressFields = addressFieldsFieldMapper.map(reader);
          }
          return new Fragments(addressFields);
        }
      }
    }
  }

  /**
   * Internal status of a shipment.
   */
  public static class InternalStatus {
    /**
     * Read under response name internalStatus for server field status; code and text are both
     * required strings.
     */
    public static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("code", "code", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("text", "text", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    public final String __typename;

    public String __typename() {
      return this.__typename;
    }

    public final String code;

    public String code() {
      return this.code;
    }

    public final String text;

    public String text() {
      return this.text;
    }

    public transient volatile String $toString;

    public transient volatile int $hashCode;

    public transient volatile boolean $hashCodeMemoized;

    public InternalStatus(String __typename, String code, String text) {
      // All three values are required; any missing one fails construction.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.code = Utils.checkNotNull(code, "code == null");
      this.text = Utils.checkNotNull(text, "text == null");
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], code);
          writer.writeString($responseFields[2], text);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        // Built once and cached; the helper receives the partly built text, the text field and the
        // closing brace.
        $toString = SharedHelpers.appendTwoStrings(SharedHelpers.newBuilderFrom("InternalStatus{__typename=").append(__typename)
          .append(", code=").append(code)
          .append(", text="), text, "}");
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof InternalStatus) {
        InternalStatus that = (InternalStatus) o;
        return this.__typename.equals(that.__typename)
         && this.code.equals(that.code)
         && this.text.equals(that.text);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // Three required string hashes folded in order; no null branches are needed.
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= this.code.hashCode();
        h *= 1000003;
        h ^= this.text.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<InternalStatus> {
      @Override
      public InternalStatus map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // A null code or text from the reader is rejected by the constructor.
        final String code = reader.readString($responseFields[1]);
        final String text = reader.readString($responseFields[2]);
        return new InternalStatus(__typename, code, text);
      }
    }
  }

  /**
   * Available and pending mutations on a customer's medication.
   */
  public static class Mutation {
    /**
     * Both lists are required: available holds enum names as strings, and pending holds request
     * objects.
     */
    public static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("available", "available", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("pending", "pending", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    public final String __typename;

    public String __typename() {
      return this.__typename;
    }

    /**
     * Elements come from AvailableMutation.safeValueOf applied to each string read.
     */
    public final List<AvailableMutation> available;

    public List<AvailableMutation> available() {
      return this.available;
    }

    public final List<Pending> pending;

    public List<Pending> pending() {
      return this.pending;
    }

    public transient volatile String $toString;

    public transient volatile int $hashCode;

    public transient volatile boolean $hashCodeMemoized;

    public Mutation(String __typename, List<AvailableMutation> available,
        List<Pending> pending) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      // Both lists are required and stored as given, so an empty list is accepted but null is not.
      this.available = Utils.checkNotNull(available, "available == null");
      this.pending = Utils.checkNotNull(pending, "pending == null");
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeList($responseFields[1], available, new ResponseWriter.ListWriter() {
            @Override
            public void write(List value, final ResponseWriter.ListItemWriter listItemWriter) {
              for (AvailableMutation $item : ((List<AvailableMutation>) value)) {
                // Each enum value is written back as its raw string; a null element is written as
                // null.
                listItemWriter.writeString($item != null ? $item.rawValue() : null);
              }
            }
          });
          writer.writeList($responseFields[2], pending, new ResponseWriter.ListWriter() {
            @Override
            public void write(List value, final ResponseWriter.ListItemWriter listItemWriter) {
              for (Pending $item : ((List<Pending>) value)) {
                // Each pending request writes through its own marshaller.
                listItemWriter.writeObject($item.marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        // Built once and cached; the helper receives the text so far, the pending list and the
        // closing brace.
        $toString = SharedHelpers.appendListString(SharedHelpers.newBuilderFrom("Mutation{__typename=").append(__typename)
          .append(", available=").append(available)
          .append(", pending="), pending, "}");
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Mutation) {
        Mutation that = (Mutation) o;
        // All three fields are non-null by construction, so equals is called directly; list
        // equality compares elements in order.
        return this.__typename.equals(that.__typename)
         && this.available.equals(that.available)
         && this.pending.equals(that.pending);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Three non-null fields folded in order; an empty pending list contributes its List.hashCode
      // of 1 at the last step.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= this.available.hashCode();
        h *= 1000003;
        h ^= this.pending.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Mutation> {
      public final Pending.Mapper pendingFieldMapper = new Pending.Mapper();

      @Override
      public Mutation map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final List<AvailableMutation> available = reader.readList($responseFields[1], new ResponseReader.ListReader<AvailableMutation>() {
          @Override
          public AvailableMutation read(ResponseReader.ListItemReader listItemReader) {
            // Each element is read as a string and converted with AvailableMutation.safeValueOf,
            // the same enum Pending uses for its type.
            return AvailableMutation.safeValueOf(listItemReader.readString());
          }
        });
        // Pending entries are read as objects and mapped by the shared pending mapper.
        final List<Pending> pending = reader.readList($responseFields[2], new ResponseReader.ListReader<Pending>() {
          @Override
          public Pending read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Pending>() {
              @Override
              public Pending read(ResponseReader reader) {
                return pendingFieldMapper.map(reader);
              }
            });
          }
        });
        return new Mutation(__typename, available, pending);
      }
    }
  }

  /**
   * A mutation that has been requested on a given object and is still pending.
   */
  public static class Pending {
    /**
     * requestErrors is an optional list of strings and targetObjectId an optional string;
     * requestId, status and type are required, with status and type read as enum names.
     */
    public static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("requestErrors", "requestErrors", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("requestId", "requestId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("status", "status", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("targetObjectId", "targetObjectId", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("type", "type", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    public final String __typename;

    public String __typename() {
      return this.__typename;
    }

    public final List<String> requestErrors;

    public List<String> requestErrors() {
      return this.requestErrors;
    }

    public final String requestId;

    public String requestId() {
      return this.requestId;
    }

    /**
     * Held as the enum, converted from its string form in the mapper and written back with
     * rawValue().
     */
    public final MutationRequestStatus status;

    public MutationRequestStatus status() {
      return this.status;
    }

    public final String targetObjectId;

    public String targetObjectId() {
      return this.targetObjectId;
    }

    /**
     * Uses the same AvailableMutation enum as Mutation.available, so a pending type and an
     * available type can be compared.
     */
    public final AvailableMutation type;

    public AvailableMutation type() {
      return this.type;
    }

    public transient volatile String $toString;

    public transient volatile int $hashCode;

    public transient volatile boolean $hashCodeMemoized;

    public Pending(String __typename, List<String> requestErrors,
        String requestId, MutationRequestStatus status,
        String targetObjectId, AvailableMutation type) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.requestErrors = requestErrors;
      // requestId, status and type are required; a null status or type string from the mapper
      // fails here.
      this.requestId = Utils.checkNotNull(requestId, "requestId == null");
      this.status = Utils.checkNotNull(status, "status == null");
      this.targetObjectId = targetObjectId;
      this.type = Utils.checkNotNull(type, "type == null");
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Writes each error string as it is; the list itself may be null, as the field is
          // optional.
          writer.writeList($responseFields[1], requestErrors, new ResponseWriter.ListWriter() {
            @Override
            public void write(List value, final ResponseWriter.ListItemWriter listItemWriter) {
              for (String $item : ((List<String>) value)) {
                listItemWriter.writeString($item);
              }
            }
          });
          writer.writeString($responseFields[2], requestId);
          // Both enums are written back as their raw strings.
          writer.writeString($responseFields[3], status.rawValue());
          writer.writeString($responseFields[4], targetObjectId);
          writer.writeString($responseFields[5], type.rawValue());
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = SharedHelpers.newBuilderFrom("Pending{__typename=").append(__typename)
          .append(", requestErrors=").append(requestErrors)
          .append(", requestId=").append(requestId)
          .append(", status=").append(status)
          .append(", targetObjectId=").append(targetObjectId)
          .append(", type=").append(type)
          .append("}").toString();
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Pending) {
        Pending that = (Pending) o;
        // Optional requestErrors and targetObjectId compare null-safely; the required values,
        // enums included, compare with equals.
        return this.__typename.equals(that.__typename)
         && ((this.requestErrors == null) ? (that.requestErrors == null) : this.requestErrors.equals(that.requestErrors))
         && this.requestId.equals(that.requestId)
         && this.status.equals(that.status)
         && ((this.targetObjectId == null) ? (that.targetObjectId == null) : this.targetObjectId.equals(that.targetObjectId))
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
        // Six fields folded in order; a null requestErrors adds 0, while an empty list adds 1.
        h ^= (requestErrors == null) ? 0 : requestErrors.hashCode();
        h *= 1000003;
        h ^= this.requestId.hashCode();
        h *= 1000003;
        h ^= this.status.hashCode();
        h *= 1000003;
        h ^= (targetObjectId == null) ? 0 : targetObjectId.hashCode();
        h *= 1000003;
        h ^= this.type.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Pending> {
      @Override
      public Pending map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Each error is read as a plain string, with no conversion.
        final List<String> requestErrors = reader.readList($responseFields[1], new ResponseReader.ListReader<String>() {
          @Override
          public String read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readString();
          }
        });
        final String requestId = reader.readString($responseFields[2]);
        final MutationRequestStatus status;
        String statusStr = reader.readString($responseFields[3]);
        // A null status string stays null and is rejected by the constructor; any other string
        // goes through MutationRequestStatus.safeValueOf.
        status = statusStr == null ? null : MutationRequestStatus.safeValueOf(statusStr);
        final String targetObjectId = reader.readString($responseFields[4]);
        final AvailableMutation type;
        String typeStr = reader.readString($responseFields[5]);
        // Same null handling as status, using AvailableMutation.safeValueOf.
        type = typeStr == null ? null : AvailableMutation.safeValueOf(typeStr);
        return new Pending(__typename, requestErrors, requestId, status, targetObjectId, type);
      }
    }
  }
}
