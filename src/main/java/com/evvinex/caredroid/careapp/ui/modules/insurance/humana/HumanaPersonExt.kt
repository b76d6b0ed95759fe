/*
 * Records and reads whether each person uses Humana insurance, combining prompt answers kept in
 * the insurance module's local settings with provider rows in the database. setHumanaUser is the
 * write path: it records a yes or no answer, soft-deletes rows through deleteInsuranceProvider
 * and, on yes, adds a "humana" row. The read methods build on queryInsuranceProvider. Settings are
 * keyed by the person's id, while rows are matched by localId.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance.humana

import com.evvinex.caredroid.careapp.content.Content
import app.util.SharedHelpers
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders
import com.evvinex.caredroid.careapp.model.dao.BelovedsInsuranceProvidersDao
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceLocalSettings
import com.evvinex.caredroid.careapp.utils.DateUtils

/**
 * The cast throws if the "insurance" module settings are some other type.
 */
fun Person.hasAnsweredYesToHumanaInsurancePrompt(): Boolean =
    (SharedHelpers.getModuleSettingsByName("insurance") as InsuranceLocalSettings).hasAnsweredYesToHumanaInsurancePrompt(id)

fun Person.hasAnsweredNoToHumanaInsurancePrompt(): Boolean =
    (SharedHelpers.getModuleSettingsByName("insurance") as InsuranceLocalSettings).hasAnsweredNoToHumanaInsurancePrompt(id)

fun Person.hasHumanaAsProvider(): Boolean = queryHumanaProviderPresent()

fun Person.setNotHumanaUser(source: String) {
    setHumanaUser(false, source)
}

fun Person.humanaUser(source: String) {
    setHumanaUser(true, source)
}

/**
 * On no, every row of the person is soft-deleted, Humana included, and the answer is stored with
 * the current timestamp.
 */
fun Person.setHumanaUser(isHumana: Boolean, source: String) {
    val insuranceSettings = SharedHelpers.getModuleSettingsByName("insurance") as InsuranceLocalSettings
    Content.get().getSyncableDao<BelovedsInsuranceProviders, BelovedsInsuranceProvidersDao>(BelovedsInsuranceProviders::class.java, true).apply {
        if (isHumana) {
            insuranceSettings.setHasAnsweredYesToHumanaInsurancePrompt(id)
            // createOrUpdate adds a row without clearing earlier ones, so earlier rows of other
            // providers are soft-deleted first.
            deleteInsuranceProvider(source, "humana")
            createOrUpdate(BelovedsInsuranceProviders().apply {
                personLocalId = localId
                code = "humana"
                this.source = source
            })
        } else if (!isHumana) {
            deleteInsuranceProvider(source)
            insuranceSettings.setHasAnsweredNoToHumanaInsurancePrompt(id, DateUtils.getTimestampNow())
        }
    }
}

fun Person.queryInsuranceProviderKnown(): Boolean {
    return queryInsuranceProvider() != null
}

/**
 * Rows are updated rather than removed: they are marked deleted and given the caller's source.
 * When keptCode is set, rows with that code are left alone, so "humana" rows survive a yes answer.
 */
fun Person.deleteInsuranceProvider(source: String, keptCode: String? = null) {
    Content.get().getBaseDao<BelovedsInsuranceProviders, BelovedsInsuranceProvidersDao>(BelovedsInsuranceProviders::class.java).apply {
        updateBuilder().apply {
            updateColumnValue("is_draft", false)
            updateColumnValue("source", source)
            updateColumnValue("is_deleted", true)
            where().eq("person_local_id", localId).apply { if (keptCode != null) and().ne("code", keptCode) }
        }.update()
    }
}

fun Person.queryHumanaProviderPresent(): Boolean {
    // This is a substring match, so a code such as "humana_x" also counts. If there is no live
    // row, the result is false.
    val present = queryInsuranceProvider()?.code?.contains("humana")
    return present ?: false
}

/**
 * Rows that deleteInsuranceProvider marked deleted are skipped. The query sets no order, so when
 * several live rows exist, which one comes back is up to the database.
 */
fun Person.queryInsuranceProvider(): BelovedsInsuranceProviders? {
    return Content.get().getBaseDao<BelovedsInsuranceProviders, BelovedsInsuranceProvidersDao>(BelovedsInsuranceProviders::class.java)
            .queryBuilder()
            .apply { where().eq("person_local_id", localId).and().eq("is_deleted", false) }
            .queryForFirst()
}
