package com.evvinex.caredroid.careapp.model.factory.deserializer;

import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.payment.CreditCardVerification;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Custom deserialization for payment responses, which carry either a credit card verification object or a bare
 * error message. <code>null</code> is returned when neither can be found.
 *
 * Warning: {@link #deserialize(JsonElement, Type, JsonDeserializationContext)} throws a {@link NullPointerException}
 * if it is called with <code>null</code> for the {@link JsonElement} parameter.
 */
public class CreditCardValidationDeserializer implements JsonDeserializer<CreditCardVerification> {

    /**
     * Tag string for this deserializer.
     */
    public static final String TAG = "CreditCardValidationDeserializer";

    public static final String MESSAGE                     = "message";
    public static final String BRAINTREE_CREDIT_CARD_VERIFICATION = "credit_card_verification";

    @Override
    public CreditCardVerification deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

        // Makes the null case fail at once with an explicit NullPointerException, as the class
        // documentation says.
        if (json == null) {
            throw new NullPointerException();
        }

        CreditCardVerification creditCardVerification = null;
        String message = null;

        // Anything other than a JSON object, such as an array or a primitive, yields null without
        // a bug report.
        if (json instanceof JsonObject) {
            // Credit card validation object:
            creditCardVerification = handleCreditCardVerification(json.getAsJsonObject());

            // Error message:
            message = handleMessage(json.getAsJsonObject());

            // Report if neither could be parsed:
            handlePossibleUnexpectedState(json, creditCardVerification, message);

            // If only the message is set and there is no credit card verification,
            // wrap the message alone in a verification object.
            if (creditCardVerification == null && !TextUtils.isEmpty(message)) {
                // For example, {"message":"Declined"} gives a verification holding only that
                // message.
                creditCardVerification = CreditCardVerification.builder()
                                                               .message(message)
                                                               .build();
            }
        }

        return creditCardVerification;
    }

    /**
     * Returns the nested "credit_card_verification" object parsed by the cache Gson instance, or
     * null when the key is absent.
     */
    private CreditCardVerification handleCreditCardVerification(final JsonObject jsonObject) {
        CreditCardVerification creditCardVerification = null;
        if (jsonObject.has(BRAINTREE_CREDIT_CARD_VERIFICATION)) {
            final JsonElement creditCardVerificationJsonElement = jsonObject.get(BRAINTREE_CREDIT_CARD_VERIFICATION);
            creditCardVerification = GsonFactory.getCacheFactory().fromJson(creditCardVerificationJsonElement, CreditCardVerification.class);
        }
        return creditCardVerification;
    }

    /**
     * Returns the "message" string, or null when the key is absent.
     */
    private String handleMessage(final JsonObject jsonObject) {
        String message = null;
        if (jsonObject.has(MESSAGE)) {
            message = GsonFactory.getStringFromObject(jsonObject, MESSAGE);
        }
        return message;
    }

    /**
     * Sends a bug report with the raw element when the response has neither a verification nor a
     * non-empty message. The caller still gets null.
     */
    private void handlePossibleUnexpectedState(final JsonElement json,
                                               final CreditCardVerification creditCardVerification,
                                               final String message) {
        if (creditCardVerification == null && TextUtils.isEmpty(message)) {
            final String reportMessage = "Got payment error response, but could not parse details. Raw element: " + json.toString();
            CareDroidBugReport.report(new RuntimeException(reportMessage));
        }
    }
}
