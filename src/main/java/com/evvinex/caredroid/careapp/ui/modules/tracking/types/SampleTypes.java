/*
 * String keys for sample kinds and, in nested interfaces, for the measurements each kind holds.
 * Classes implement a nested interface, as the sleep classes do with Sleep, to use its constants
 * without qualification; implementing two interfaces and then using a name both declare, such as
 * DURATION, fails to compile.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

@SuppressWarnings({"unused", "InterfaceNeverImplemented"})
public interface SampleTypes {

    // Several keys are spelled differently from their constant names, such as HIV as "CD4", SLEEP
    // as "sleepDuration" and TEMPERATURE as "bodyTemperature", so match on the values.
    String A1C               = "A1C";
    String BLOOD_GLUCOSE     = "bloodGlucose";
    String BLOOD_OXYGENATION = "oxygenSaturation";
    String BLOOD_PRESSURE    = "bloodPressure";
    String BODY_MASS         = "bodyMass";
    String CHOLESTEROL       = "cholesterol";
    String COUGH             = "cough";
    String HEADACHE          = "headache";
    String HEIGHT            = "height";
    String HIV               = "CD4";
    String INR               = "INR";
    String MOOD              = "moodOneToTen";
    String NAUSEA            = "nauseaOneToTen";
    String PAIN              = "pain";
    String RESPIRATORY_RATE  = "respiratoryRate";
    String SEIZURE           = "seizure";
    String SLEEP             = "sleepDuration";
    String TEMPERATURE       = "bodyTemperature";

    interface BloodGlucose {

        String BLOOD_GLUCOSE = "bloodGlucose";
    }

    interface BloodOxygenation {

        String PERCENTAGE     = "percentage";
        String PULSE_RATE     = "pulseRate";
        /**
         * Lists percentage before pulse rate.
         */
        String[] BLOOD_OXYGENATION_TYPES = {PERCENTAGE, PULSE_RATE};
    }

    interface BloodPressure {

        String DIASTOLIC      = "diastolic";
        String PULSE_RATE     = "pulseRate";
        String SYSTOLIC       = "systolic";
        /**
         * Lists systolic before diastolic, the reverse of declaration order.
         */
        String[] BLOOD_PRESSURE_TYPES = {SYSTOLIC, DIASTOLIC};
    }

    interface BodyMass {

        String BODY_MASS = "bodyMass";
    }

    interface BodyTemperature {

        String TEMPERATURE = "bodyTemperature";
    }

    interface Cholestrol {

        String HDL            = "hdl";
        String LDL            = "ldl";
        String TOTAL          = "total";
        String TRIGLYCERIDES  = "triglycerides";
        String VLDL           = "vldl";

        /**
         * Lists total first, not in declaration order.
         */
        String[] CHOLESTROL_TYPES = {TOTAL, HDL, TRIGLYCERIDES, LDL, VLDL};
    }

    interface Cough {

        String SEVERITY = "severity";
        String TYPE     = "type";

        interface Types {

            String DRY     = "dry";
            String WET     = "wet";
            String WHOOPING = "whooping";

            String[] ALL = {DRY, WET, WHOOPING};
        }
    }

    interface Headache {

        /**
         * Headache, Pain and Seizure use "duration" for their duration key, but Sleep uses
         * "sleepDuration", so the meaning of DURATION depends on which interface a class
         * implements.
         */
        String DURATION = "duration";
        String LEVEL    = "level";
    }

    interface Height {

        String HEIGHT = "height";
    }

    interface Hiv {

        String COUNT          = "count";
        String PERCENTAGE     = "percentage";
        String VIRAL_LOAD     = "viralLoad";
    }

    interface Mood {

        /**
         * For single-value kinds such as mood, nausea, body mass and height, the measurement key
         * equals the sample key.
         */
        String MOOD = "moodOneToTen";
    }

    interface Nausea {

        String NAUSEA = "nauseaOneToTen";
    }

    interface Pain {

        String DURATION  = "duration";
        String PAIN_LEVEL = "painLevel";
    }

    interface RespiratoryRate {

        String RESPIRATORY_RATE = "respiratoryRate";
    }

    interface Inr {

        String INR = "INR";
    }

    interface A1c {

        String A1C = "A1C";
    }

    interface Seizure {

        String DURATION = "duration";
        String TYPE     = "type";

        interface Types {

            String ABSENCE     = "absence";
            String ATONIC      = "atonic";
            String CLONIC      = "clonic";
            String GRAND_MAL   = "grandMalTonicClonic";
            String MYOCLONIC   = "myoclonic";
            String TONIC       = "tonic";

            /**
             * Lists grand mal first, not in declaration order.
             */
            String[] ALL = {GRAND_MAL, ABSENCE, MYOCLONIC, CLONIC, TONIC, ATONIC};
        }
    }

    interface Sleep {

        String DURATION = "sleepDuration";
    }
}
