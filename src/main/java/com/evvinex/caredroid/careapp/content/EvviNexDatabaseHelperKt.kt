/*
 * Lists the model classes whose tables live in czapp.db, the main database. EvviNexDatabaseHelper
 * passes EVVINEX_MODELS to BaseDatabaseHelper. DatabaseReconciliation walks the same array and
 * runs one queryForFirst per class to detect a broken table.
 */
@file:JvmName("EvviNexDatabaseHelperKt")

package com.evvinex.caredroid.careapp.content

import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint
import com.evvinex.caredroid.careapp.model.AdherenceEvent
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders
import com.evvinex.caredroid.careapp.model.CalendarEvent
import com.evvinex.caredroid.careapp.model.Card
import com.evvinex.caredroid.careapp.model.CareGiverSettings
import com.evvinex.caredroid.careapp.model.Comment
import com.evvinex.caredroid.careapp.model.ConsentGrant
import com.evvinex.caredroid.careapp.model.ConsentText
import com.evvinex.caredroid.careapp.model.Contact
import com.evvinex.caredroid.careapp.model.CustomerDetail
import com.evvinex.caredroid.careapp.model.Dossier
import com.evvinex.caredroid.careapp.model.FulfillmentPharmacy
import com.evvinex.caredroid.careapp.model.Helper
import com.evvinex.caredroid.careapp.model.InboxConversation
import com.evvinex.caredroid.careapp.model.InboxMessage
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.InsuranceProviders
import com.evvinex.caredroid.careapp.model.Invitation
import com.evvinex.caredroid.careapp.model.Journal
import com.evvinex.caredroid.careapp.model.LocalNotification
import com.evvinex.caredroid.careapp.model.Measurement
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Metadata
import com.evvinex.caredroid.careapp.model.Note
import com.evvinex.caredroid.careapp.model.Notification
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PharmacyOrder
import com.evvinex.caredroid.careapp.model.RecommendedTracker
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.ScansSession
import com.evvinex.caredroid.careapp.model.Settings
import com.evvinex.caredroid.careapp.model.Streak
import com.evvinex.caredroid.careapp.model.Todo
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.model.Upload
import com.evvinex.caredroid.careapp.model.Drugstore
import com.evvinex.caredroid.careapp.model.MedicationReminders
import com.evvinex.caredroid.careapp.model.MedicationsReminders
import com.evvinex.caredroid.careapp.model.Offer
import com.evvinex.caredroid.careapp.model.Order
import com.evvinex.caredroid.careapp.model.Service
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod

@JvmField
internal val EVVINEX_MODELS: Array<Class<out BaseCachedModel>> = arrayOf(
    Person::class.java,
    Dossier::class.java,
    Contact::class.java,
    Journal::class.java,
    Comment::class.java,
    Helper::class.java,
    Medication::class.java,
    Invitation::class.java,
    Notification::class.java,
    Note::class.java,
    Todo::class.java,
    Upload::class.java,
    Metadata::class.java,
    CalendarEvent::class.java,
    CareGiverSettings::class.java,
    Settings::class.java,
    LocalNotification::class.java,
    ScansSession::class.java,
    AdherenceEvent::class.java,
    AdherenceDataPoint::class.java,
    Card::class.java,
    Sample::class.java,
    Measurement::class.java,
    SampleReminder::class.java,
    InboxConversation::class.java,
    InboxMessage::class.java,
    InsuranceProviders::class.java,
    BelovedsInsuranceProviders::class.java,
    InsurancePlan::class.java,
    FulfillmentPharmacy::class.java,
    RecommendedTracker::class.java,
    CustomerDetail::class.java,
    PharmacyOrder::class.java,
    ConsentText::class.java,
    ConsentGrant::class.java,
    Streak::class.java,
    PaymentMethod::class.java,
    Achievement::class.java,
    MedicalProcedure::class.java,
    TrackerSettings::class.java,
    MedicationReminders::class.java,
    MedicationsReminders::class.java,
    Order::class.java,
    Service::class.java,
    Drugstore::class.java,
    Offer::class.java)
