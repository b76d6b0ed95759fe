package com.evvinex.caredroid.chimera.fragment;

import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseWriter;

import java.util.List;

/**
 * Writes a PharmacyShipmentFields back into a ResponseWriter using the same $responseFields
 * entries the Mapper reads, so the indices must match.
 */
public class PharmacyShipmentFields$1 implements ResponseFieldMarshaller {

    /**
     * The {@link PharmacyShipmentFields} object that requires marshalling.
     */
    public final PharmacyShipmentFields fields;

    // region Lifecycle -------------------------------------------------------------------------------------------------------------------------

    /**
     * Creates a marshaller for the given fields.
     *
     * @param fields The object that requires marshalling.
     */
    public PharmacyShipmentFields$1(PharmacyShipmentFields fields) {
        this.fields = fields;
    }

    // endregion --------------------------------------------------------------------------------------------------------------------------------

    // region Marshallable Contract -------------------------------------------------------------------------------------------------------------

    @Override
    public void marshal(final ResponseWriter writer) {
        writer.writeString(PharmacyShipmentFields.$responseFields[0], fields.__typename);
        writer.writeObject(PharmacyShipmentFields.$responseFields[1], new PharmacyShipmentFields$Status$1(fields.status));
        writer.writeCustom((ResponseField.CustomTypeField) PharmacyShipmentFields.$responseFields[2], fields.scheduledArrivalDate);
        // fields.items may be null; the list writer callback is only meaningful for a present
        // list. Each element is written as a nested object by its own marshaller.
        writer.writeList(PharmacyShipmentFields.$responseFields[3], fields.items, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
                // The raw List is cast, relying on items holding only Item instances.
                for (PharmacyShipmentFields.Item item : (List<PharmacyShipmentFields.Item>) items) {
                    listItemWriter.writeObject(new PharmacyShipmentFields$Item$1(item));
                }
            }
        });
        writer.writeObject(PharmacyShipmentFields.$responseFields[4], new PharmacyShipmentFields$Shipping$1(fields.shipping));
    }

    // endregion --------------------------------------------------------------------------------------------------------------------------------
}
