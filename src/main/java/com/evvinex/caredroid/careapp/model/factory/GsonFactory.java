/*
 * Builds and caches the Gson instances the app uses to turn its model classes into JSON and back,
 * plus static helpers that the registered serializers and deserializers can call. Each getter
 * locks on the class, creates its Gson on the first call by registering a fixed set of type
 * adapters on a GsonBuilder, and returns that same instance afterwards, so callers need no setup
 * step and no call order. Separate instances keep different adapter sets apart: server model
 * reads, model writes, writes that keep nulls, journal entries, web flow person parsing, internal
 * status types and a plain cache instance. The helpers read optional keys from a JsonObject,
 * turning a missing key or JSON null into null or false, and build primitives that never wrap a
 * Java null.
 */
package com.evvinex.caredroid.careapp.model.factory;

import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Achievement;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.ConsentGrant;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.CustomerDetail;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Email;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.InsurancePlan;
import com.evvinex.caredroid.careapp.model.InsuranceProviders;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.MedicalProcedure;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.MutableEntry;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.PharmacyOrder;
import com.evvinex.caredroid.careapp.model.Phone;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.Service;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.TrackerSettings;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.base.SyncMarkers;
import com.evvinex.caredroid.careapp.model.factory.deserializer.AchievementsDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.AdherenceDataPointDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.AdherenceEventDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.BelovedsInsuranceProvidersDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.CalendarEventDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.CardDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.CareGiverSettingsDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.CommentDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.ContactDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.CreditCardValidationDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.DossierDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.EmailListDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.InboxConversationDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.InboxMessageDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.InsurancePlanDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.InsuranceProvidersDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.JournalDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.MeasurementDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.MedicationDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.MedicationReminderDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.MutableEntryDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.NoteDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.NotificationDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.OrderDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.PersonDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.PhoneListDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.RestErrorDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.SampleDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.SampleReminderDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.SampleTypesDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.ScansSessionDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.ServiceDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.SettingsDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.SyncMarkersDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.TodoDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.UploadDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.UriDeserializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.AdherenceDataPointSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.BelovedsInsuranceProvidersSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.CalendarEventSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.CardSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.CareGiverSettingsSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.CommentSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.ConsentGrantSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.ContactSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.CustomerDetailSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.DossierSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.InboxConversationSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.InboxMessageSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.InsurancePlanSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.JournalSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.MedicalProcedureSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.MedicationReminderSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.MedicationSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.NoteSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.OrderSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.PharmacyOrderSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.SampleRemindersSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.SampleSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.ScansSessionSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.SettingsSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.TodoSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.TrackerSettingsSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.UploadSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.UriSerializer;
import com.evvinex.caredroid.careapp.model.payment.CreditCardVerification;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GsonFactory {

    public static final String TAG = "GsonFactory";

    /**
     * Filled lazily by getModelsFactoryDeserializer; the field starts as null and is public and
     * non-volatile, so code that reads it directly instead of through the getter sees null until
     * that getter has run once.
     */
    public static Gson sModelsTypeFactoryDeserializer;
    public static Gson sModelsTypeFactorySerializer;
    /**
     * Built with serializeNulls, so JsonNull members written by its serializers stay in the output
     * as explicit nulls instead of being dropped as they are by the other serializer instances.
     */
    public static Gson sModelsTypeFactorySerializerWithNulls;

    /**
     * Both mutable instances are created by their own getters and hold only a Journal adapter, one
     * for reading and one for writing.
     */
    public static Gson sMutablesTypeFactoryDeserializer;
    public static Gson sMutablesTypeFactorySerializer;

    public static Gson sWebFlowFactory;
    public static Gson sInternalTypeFactory;

    public static JsonParser sDebugParser = new JsonParser();

    /**
     * Created on demand by getCacheFactory as a plain Gson with no custom adapters.
     */
    public static Gson sCacheFactory;
    public static Gson sDebugFactory;

    /***
     * This block of code will verify the dirty bit against the dirty field and return whether it should
     * be serialized empty or not
     * @param dirtyFields the dirty fields object
     * @param key the field key to verify
     * @param value the value to verify
     * @return true if the value is dirty or contains data, false otherwise
     */
    public static boolean allowEmpty(DirtyFields dirtyFields, String key, String value) {
        // Returns true when the key is marked dirty or the value has text, and a null dirtyFields
        // counts as not dirty. Example: with no dirty fields and value "", the result is false;
        // with "name" marked dirty and value "", the result is true, so a field the user cleared
        // can still be written as an empty string.
        return (dirtyFields != null && dirtyFields.isDirty(key)) || !TextUtils.isEmpty(value);
    }

    /***
     * This block of code will verify the dirty bit against the dirty field and return whether it should
     * be serialized empty or not
     * @param model the dirty status object
     * @param key the field key to verify
     * @param <T> generic type that should extended have the dirty fields
     * @return true if the value is serializable field, false otherwise
     */
    public static <T extends BaseCachedModel> boolean allowSerialize(T model, String key) {
        // The model must be non-null because its getters are called at once. Any non-null
        // RestStatus counts as an error and lets every key through, and a model with no
        // DirtyFields at all is treated as fully serializable.
        final boolean isError = model.getRestStatus() != null;
        final DirtyFields dirtyFields = model.getDirtyFields();
        // Example: with dirty fields tracking only "title" and no rest status, "title" gives true
        // and "notes" gives false; once a rest status is set, both give true.
        return dirtyFields == null || isError || dirtyFields.isDirty(key);
    }

    /**
     * A missing key or a JSON null gives false, so callers cannot tell an absent flag from an
     * explicit false. A string primitive goes through Gson's boolean parsing, so "true" gives true
     * and any other text gives false, while an object value makes Gson throw.
     */
    public static boolean getBooleanFromObject(JsonObject jsonObject, String key) {
        Boolean result = null;
        JsonElement value = jsonObject.get(key);
        if (value != null) {
            if (!(value instanceof JsonNull)) {
                result = value.getAsBoolean();
            }
        }
        // The boxed result stays null on the missing and null paths, and that null is what falls
        // back to false here.
        return result != null ? result.booleanValue() : false;
    }

    /**
     * A null number becomes JsonNull rather than an empty string, so whether the key shows up in
     * the written JSON depends on the Gson doing the writing: the serializeNulls instance keeps it
     * as null, and the others drop it.
     */
    public static JsonElement getElementFromNumber(Number number) {
        JsonElement result = JsonNull.INSTANCE;
        if (number != null) {
            result = getPrimitiveFromNumber(number);
        }
        return result;
    }

    /**
     * The flag only matters for a null input. Example: (null, false) gives "", (null, true) gives
     * JsonNull, and ("a", either flag) gives the primitive "a".
     */
    public static JsonElement getElementFromString(String string, boolean returnJsonNull) {
        // The fallback is picked first and replaced only when a real string is given, which keeps
        // the null handling in one place.
        JsonElement result = returnJsonNull ? JsonNull.INSTANCE : getPrimitiveFromString("");
        if (string != null) {
            result = getPrimitiveFromString(string);
        }
        return result;
    }

    /**
     * Returns null for a missing key or JSON null. A number primitive comes back as its text, so
     * 42 gives "42", while an object or array value makes getAsString throw rather than return its
     * JSON.
     */
    public static String getStringFromObject(JsonObject jsonObject, String key) {
        String result = null;
        JsonElement value = jsonObject.get(key);
        if (value != null) {
            if (!(value instanceof JsonNull)) {
                result = value.getAsString();
            }
        }
        return result;
    }

    /**
     * Returns a boxed Integer so callers can tell an absent or null key (null) from a real 0. A
     * numeric string such as "12" is parsed to 12, and text that is not a number makes Gson throw
     * a NumberFormatException.
     */
    public static Integer getIntegerFromObject(JsonObject jsonObject, String key) {
        Integer result = null;
        final JsonElement value = jsonObject.get(key);
        if (value != null && !(value instanceof JsonNull)) {
            result = value.getAsInt();
        }

        return result;
    }

    /**
     * Missing or null gives null, and a present value that is not an array makes getAsJsonArray
     * throw an IllegalStateException, so callers get either a real array or null.
     */
    public static JsonArray getJsonArrayFromObject(JsonObject jsonObject, String key) {
        JsonArray result = null;
        JsonElement value = jsonObject.get(key);
        if (value != null) {
            if (!(value instanceof JsonNull)) {
                result = value.getAsJsonArray();
            }
        }
        return result;
    }

    /**
     * Unlike getStringFromObject, this returns the value's raw JSON text: an object or array comes
     * back serialized, and a string value keeps its quotes, so "abc" gives "\"abc\"" with the
     * quotes included.
     */
    public static String getJsonFromObject(JsonObject jsonObject, String key) {
        String result = null;
        JsonElement value = jsonObject.get(key);
        if (value != null) {
            if (!(value instanceof JsonNull)) {
                result = value.toString();
            }
        }
        return result;
    }

    /**
     * Thin wrapper that keeps serializers using the same helper family for every primitive type.
     */
    public static JsonPrimitive getPrimitiveFromBoolean(boolean bool) {
        return new JsonPrimitive(bool);
    }

    /**
     * A null number gives an empty-string primitive here, not JsonNull; getElementFromNumber never
     * reaches this branch because it checks for null first.
     */
    public static JsonPrimitive getPrimitiveFromNumber(Number number) {
        return number != null ? new JsonPrimitive(number) : new JsonPrimitive("");
    }

    /**
     * A null string gives an empty-string primitive, which getElementFromString relies on for its
     * non-null fallback.
     */
    public static JsonPrimitive getPrimitiveFromString(String string) {
        return string != null ? new JsonPrimitive(string) : new JsonPrimitive("");
    }

    /**
     * This instance registers no adapters, so it maps every class with Gson's default reflective
     * rules and ignores all of the custom formats below.
     */
    public static Gson getCacheFactory() {
        // Every getter locks the same class monitor, so two threads racing on a first call still
        // end up sharing one instance, and building one factory briefly blocks callers of the
        // others.
        synchronized (GsonFactory.class) {
            if (sCacheFactory == null) {
                sCacheFactory = new Gson();
            }
            return sCacheFactory;
        }
    }

    /**
     * Unlike the other getters this creates nothing; it only returns the current field value under
     * the lock, so callers must be ready for null.
     */
    public static Gson getDebugFactory() {
        synchronized (GsonFactory.class) {
            return sDebugFactory;
        }
    }

    /**
     * Holds only deserializers for sync markers, REST error statuses and credit card verification
     * results; these types are read and never written through this instance.
     */
    public static Gson getInternalTypeFactory() {
        synchronized (GsonFactory.class) {
            if (sInternalTypeFactory == null) {
                final GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(SyncMarkers.class, new SyncMarkersDeserializer());
                gsonBuilder.registerTypeAdapter(RestStatus.class, new RestErrorDeserializer());
                gsonBuilder.registerTypeAdapter(CreditCardVerification.class, new CreditCardValidationDeserializer());
                sInternalTypeFactory = gsonBuilder.create();
            }
            return sInternalTypeFactory;
        }
    }

    /**
     * The main read path for server models; besides the model classes it registers a Uri adapter
     * and two list adapters, so a model field of one of these types is routed to the matching
     * custom deserializer wherever it is nested.
     */
    public static Gson getModelsFactoryDeserializer() {
        synchronized (GsonFactory.class) {
            if (sModelsTypeFactoryDeserializer == null) {
                final GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Person.class, new PersonDeserializer());
                gsonBuilder.registerTypeAdapter(Notification.class, new NotificationDeserializer());
                gsonBuilder.registerTypeAdapter(Contact.class, new ContactDeserializer());
                gsonBuilder.registerTypeAdapter(Dossier.class, new DossierDeserializer());
                gsonBuilder.registerTypeAdapter(Comment.class, new CommentDeserializer());
                gsonBuilder.registerTypeAdapter(MutableEntry.class, new MutableEntryDeserializer());
                gsonBuilder.registerTypeAdapter(Medication.class, new MedicationDeserializer());
                gsonBuilder.registerTypeAdapter(MedicationReminder.class, new MedicationReminderDeserializer());
                gsonBuilder.registerTypeAdapter(ScansSession.class, new ScansSessionDeserializer());
                gsonBuilder.registerTypeAdapter(Note.class, new NoteDeserializer());
                gsonBuilder.registerTypeAdapter(Todo.class, new TodoDeserializer());
                gsonBuilder.registerTypeAdapter(Upload.class, new UploadDeserializer());
                gsonBuilder.registerTypeAdapter(CalendarEvent.class, new CalendarEventDeserializer());
                gsonBuilder.registerTypeAdapter(CareGiverSettings.class, new CareGiverSettingsDeserializer());
                gsonBuilder.registerTypeAdapter(Todo.class, new TodoDeserializer());
                gsonBuilder.registerTypeAdapter(Settings.class, new SettingsDeserializer());
                gsonBuilder.registerTypeAdapter(AdherenceEvent.class, new AdherenceEventDeserializer());
                gsonBuilder.registerTypeAdapter(AdherenceDataPoint.class, new AdherenceDataPointDeserializer());
                gsonBuilder.registerTypeAdapter(Card.class, new CardDeserializer());
                gsonBuilder.registerTypeAdapter(Sample.class, new SampleDeserializer());
                gsonBuilder.registerTypeAdapter(Measurement.class, new MeasurementDeserializer());
                gsonBuilder.registerTypeAdapter(SampleType.class, new SampleTypesDeserializer());
                gsonBuilder.registerTypeAdapter(SampleReminder.class, new SampleReminderDeserializer());
                gsonBuilder.registerTypeAdapter(InboxConversation.class, new InboxConversationDeserializer());
                gsonBuilder.registerTypeAdapter(InboxMessage.class, new InboxMessageDeserializer());
                gsonBuilder.registerTypeAdapter(Uri.class, new UriDeserializer());
                gsonBuilder.registerTypeAdapter(InsurancePlan.class, new InsurancePlanDeserializer());
                gsonBuilder.registerTypeAdapter(BelovedsInsuranceProviders.class, new BelovedsInsuranceProvidersDeserializer());
                gsonBuilder.registerTypeAdapter(InsuranceProviders.class, new InsuranceProvidersDeserializer());
                gsonBuilder.registerTypeAdapter(Achievement.class, new AchievementsDeserializer());
                gsonBuilder.registerTypeAdapter(Order.class, new OrderDeserializer());
                gsonBuilder.registerTypeAdapter(Service.class, new ServiceDeserializer());

                // The TypeToken is needed because List<Phone> is erased at runtime; registering
                // the parameterized Type makes Gson use this adapter only for fields declared
                // exactly as List<Phone>, and other lists keep the default handling.
                final Type stringToPhoneList = new TypeToken<List<Phone>>() {}.getType();
                gsonBuilder.registerTypeAdapter(stringToPhoneList, new PhoneListDeserializer());

                final Type stringToEmailList = new TypeToken<List<Email>>() {}.getType();
                gsonBuilder.registerTypeAdapter(stringToEmailList, new EmailListDeserializer());

                // create() takes a snapshot of the builder, so the stored instance holds exactly
                // the adapters registered above and later builder changes could not reach it.
                sModelsTypeFactoryDeserializer = gsonBuilder.create();
            }

            return sModelsTypeFactoryDeserializer;
        }
    }

    /**
     * The main write path; it does not serialize nulls, so a serializer that puts JsonNull into an
     * object has that key dropped, and the set of keys sent depends on the serializer's own
     * allowEmpty and allowSerialize checks. It also registers a Journal serializer, which the
     * models deserializer has no counterpart for.
     */
    public static Gson getModelsFactorySerializer() {
        synchronized (GsonFactory.class) {
            if (sModelsTypeFactorySerializer == null) {
                final GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Journal.class, new JournalSerializer());
                gsonBuilder.registerTypeAdapter(Comment.class, new CommentSerializer());
                gsonBuilder.registerTypeAdapter(Contact.class, new ContactSerializer());
                gsonBuilder.registerTypeAdapter(Dossier.class, new DossierSerializer());
                gsonBuilder.registerTypeAdapter(Medication.class, new MedicationSerializer());
                gsonBuilder.registerTypeAdapter(MedicationReminder.class, new MedicationReminderSerializer());
                gsonBuilder.registerTypeAdapter(ScansSession.class, new ScansSessionSerializer());
                gsonBuilder.registerTypeAdapter(Note.class, new NoteSerializer());
                gsonBuilder.registerTypeAdapter(Todo.class, new TodoSerializer());
                gsonBuilder.registerTypeAdapter(Upload.class, new UploadSerializer());
                gsonBuilder.registerTypeAdapter(CareGiverSettings.class, new CareGiverSettingsSerializer());
                gsonBuilder.registerTypeAdapter(Settings.class, new SettingsSerializer());
                gsonBuilder.registerTypeAdapter(Card.class, new CardSerializer());
                gsonBuilder.registerTypeAdapter(SampleReminder.class, new SampleRemindersSerializer());
                gsonBuilder.registerTypeAdapter(InboxConversation.class, new InboxConversationSerializer());
                gsonBuilder.registerTypeAdapter(InboxMessage.class, new InboxMessageSerializer());
                gsonBuilder.registerTypeAdapter(Uri.class, new UriSerializer());
                gsonBuilder.registerTypeAdapter(InsurancePlan.class, new InsurancePlanSerializer());
                gsonBuilder.registerTypeAdapter(BelovedsInsuranceProviders.class, new BelovedsInsuranceProvidersSerializer());
                gsonBuilder.registerTypeAdapter(CustomerDetail.class, new CustomerDetailSerializer());
                gsonBuilder.registerTypeAdapter(PharmacyOrder.class, new PharmacyOrderSerializer());
                gsonBuilder.registerTypeAdapter(ConsentGrant.class, new ConsentGrantSerializer());
                gsonBuilder.registerTypeAdapter(MedicalProcedure.class, new MedicalProcedureSerializer());
                gsonBuilder.registerTypeAdapter(Order.class, new OrderSerializer());
                sModelsTypeFactorySerializer = gsonBuilder.create();
            }

            return sModelsTypeFactorySerializer;
        }
    }

    /**
     * Used for the four model types whose serializers need explicit nulls in the output, such as
     * JsonNull from getElementFromNumber or getElementFromString with returnJsonNull true, so a
     * cleared value goes out as null instead of the key vanishing.
     */
    public static Gson getModelsTypeFactorySerializerWithNulls() {
        synchronized (GsonFactory.class) {
            if (sModelsTypeFactorySerializerWithNulls == null) {
                final GsonBuilder gsonBuilder = new GsonBuilder();
                // serializeNulls must be set on the builder before create(); the built Gson cannot
                // change this setting later.
                gsonBuilder.serializeNulls();
                gsonBuilder.registerTypeAdapter(CalendarEvent.class, new CalendarEventSerializer());
                gsonBuilder.registerTypeAdapter(AdherenceDataPoint.class, new AdherenceDataPointSerializer());
                gsonBuilder.registerTypeAdapter(Sample.class, new SampleSerializer());
                gsonBuilder.registerTypeAdapter(TrackerSettings.class, new TrackerSettingsSerializer());
                sModelsTypeFactorySerializerWithNulls = gsonBuilder.create();
            }

            return sModelsTypeFactorySerializerWithNulls;
        }
    }

    /**
     * Reads Journal only; any other type passed to this instance falls back to Gson's default
     * reflective mapping.
     */
    public static Gson getMutablesFactoryDeserializer() {
        synchronized (GsonFactory.class) {
            if (sMutablesTypeFactoryDeserializer == null) {
                final GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Journal.class, new JournalDeserializer());
                sMutablesTypeFactoryDeserializer = gsonBuilder.create();
            }

            return sMutablesTypeFactoryDeserializer;
        }
    }

    /**
     * Writes Journal with the same serializer the models serializer uses, but in an instance that
     * has no other adapters registered.
     */
    public static Gson getMutablesFactorySerializer() {
        synchronized (GsonFactory.class) {
            if (sMutablesTypeFactorySerializer == null) {
                final GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Journal.class, new JournalSerializer());
                sMutablesTypeFactorySerializer = gsonBuilder.create();
            }

            return sMutablesTypeFactorySerializer;
        }
    }

    /**
     * Parses Person through a PersonDeserializer built with its boolean argument set to true,
     * unlike the models deserializer which uses the no-argument constructor; every other type uses
     * default mapping here.
     */
    public static Gson getWebFlowFactory() {
        synchronized (GsonFactory.class) {
            if (sWebFlowFactory == null) {
                final GsonBuilder gsonBuilder = new GsonBuilder();
                // Only Person gets this adapter, so a Person nested inside another class is still
                // read by this deserializer when that outer class is parsed with this instance.
                gsonBuilder.registerTypeAdapter(Person.class, new PersonDeserializer(true));
                sWebFlowFactory = gsonBuilder.create();
            }

            return sWebFlowFactory;
        }
    }

    /**
     * True only for an exact match with one of the two listed paths. A null or empty avatar gives
     * false because TextUtils.isEmpty is checked before equals, and a similar path such as
     * "/assets/avatars/small/missing.png" also gives false.
     */
    public static boolean isInvalidAvatar(String avatar) {
        return !TextUtils.isEmpty(avatar)
                && (avatar.equals("/assets/avatars/smaller/missing.png")
                || avatar.equals("/assets/avatars/medium/missing.png"));
    }

    public static String prettyPrint(Object jsonModel) {
        return "";
    }


}
