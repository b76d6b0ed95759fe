package com.evvinex.caredroid.careapp.ui.common.queryable

import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.Journal
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.MedicalProcedureType
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Note
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Todo
import com.evvinex.caredroid.careapp.model.Upload
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel

fun hasMedications(person: Person): Boolean = personHasAny<Medication>(person)

@JvmName("personHasMedications")
fun Person.hasMedications(): Boolean = hasMedications(this)

fun mostRecentMedication(person: Person): Medication? = personMostRecent(person, Medication.UPDATED_AT)

/**
 * The person's medications that came from a scan and are not approved yet.
 */
fun Person.unconfirmedScannedMedications(): List<Medication> =
    queryBuilderOf<Medication>().apply {
        where().ofPerson(this@unconfirmedScannedMedications)
            .and().eq(Medication.IS_MEDICATION_SCAN, true)
            .and().isNull(Medication.SCAN_APPROVED_AT)
    }.query()

fun hasNotes(person: Person): Boolean = personHasAny<Note>(person)

@JvmName("personHasNotes")
fun Person.hasNotes(): Boolean = hasNotes(this)

fun Person.mostRecentNote(): Note? = personMostRecent(this, "updated_at")

fun Person.hasTodos(): Boolean = personHasAny<Todo>(this)

fun Person.mostRecentTodo(): Todo? = personMostRecent(this, "updated_at")

fun Person.hasFileUploads(): Boolean = personHasAny<Upload>(this)

fun Person.mostRecentFileUpload(): Upload? = personMostRecent(this, "updated_at")

fun Person.hasInsuranceCards(): Boolean = personHasAny<InsurancePlan>(this)

fun Person.mostRecentInsuranceCard(): InsurancePlan? = personMostRecent(this, "updated_at")

fun hasJournalEntries(person: Person): Boolean = personHasAny<Journal>(person)

fun mostRecentJournal(person: Person): Journal? = personMostRecent(person, Journal.TIMESTAMP)

fun Person.hasSurgeries(): Boolean = queryMedicalProceduresByKind(this, MedicalProcedureType.TYPE_SURGERY).isNotEmpty()

fun Person.hasVaccinations(): Boolean = queryMedicalProceduresByKind(this, MedicalProcedureType.TYPE_VACCINATION).isNotEmpty()

/**
 * The person's medical procedures of the type (surgery, vaccination...), the latest first.
 */
fun queryMedicalProceduresByKind(person: Person, type: String): List<MedicalProcedure> =
    queryBuilderOf<MedicalProcedure>().apply {
        orderBy(MedicalProcedure.DATE, false)
        where().ofPerson(person).and().eq(MedicalProcedure.TYPE, type)
    }.query()

/**
 * The medical procedure with the local id; throws when there is none.
 */
fun queryMedicalProcedure(localId: Long): MedicalProcedure =
    checkNotNull(queryBuilderOf<MedicalProcedure>().apply { where().eq(BaseCachedModel.ID, localId) }.queryForFirst()) {
        "No medical procedure $localId"
    }

/**
 * All the people the user cares for (not deleted).
 */
fun queryAllBeloveds(): List<Person> =
    queryBuilderOf<Person>().apply {
        where().eq(Person.IS_BELOVED, true).and().eq(BaseCachedModel.DELETED, false)
    }.query()
