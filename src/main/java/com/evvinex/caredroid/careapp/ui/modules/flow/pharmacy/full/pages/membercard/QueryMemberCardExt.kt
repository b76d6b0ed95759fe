/*
 * Provides extension queries over careFactory for cards and insurance plans. Most of them leave
 * out rows with is_deleted set, and the plan-type overloads pass through a shared builder that
 * orders plans by created_at.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.membercard

import com.evvinex.caredroid.careapp.model.Card
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.ktx.isPresent

/**
 * Matches the id and excludes deleted cards, returning the first row or null.
 */
fun queryCardById(id: String): Card? {
    return careFactory.builderFor(Card::class.java)
        .where().eq("id", id).and()
        .eq("is_deleted", false)
        .queryForFirst()
}

/**
 * Matches only on this card's localId, with no is_deleted condition, unlike the other queries
 * here.
 */
fun Card.queryInsurancePlan(): InsurancePlan? {
    return careFactory.builderFor(InsurancePlan::class.java)
        .where().eq("insurance_card_local_id", localId)
        .queryForFirst()
}

fun Person.queryInsurancePlans(): List<InsurancePlan> {
    return careFactory.builderFor(InsurancePlan::class.java)
        .where().owned(this)
        .eq("is_deleted", false)
        .query()
}

/**
 * Filtering happens in memory on the full owned list; the match ignores case, and plans with a
 * null name never match.
 */
fun Person.queryInsurancePlansByName(insurancePlanName: String): List<InsurancePlan> {
    return this.queryInsurancePlans()
        .filter { it.name?.equals(insurancePlanName, true) == true }
}

fun Person.queryLatestDriversLicense(): Card? {
    return careFactory.builderFor(Card::class.java)
        .orderBy("created_at", false)
        .where()
        .eq("label", "Driver's License".replace("'", "''"))
        .and()
        .owned(this)
        .eq("is_deleted", false)
        .queryForFirst()
}

fun Person.queryLatestHealthInsurancePlan(): InsurancePlan? =
    this.queryLatestInsurancePlan("HealthInsurancePlan")

fun Person.queryLatestHealthOrMedicareInsurancePlan(): InsurancePlan? =
    this.queryLatestInsurancePlan(listOf(
        "HealthInsurancePlan",
        "MedicareInsurancePlan"
    ))

/**
 * With the default ascending=false the newest plan comes first, so firstOrNull gives the most
 * recently created plan of the listed types, or null.
 */
fun Person.queryLatestInsurancePlan(
    planTypes: List<String> = emptyList()
): InsurancePlan? = queryInsurancePlans(
    planTypes = planTypes
).firstOrNull()

fun Person.queryLatestInsurancePlan(
    @InsurancePlan.PlanType planTypes: String
): InsurancePlan? = queryInsurancePlans(
    planTypes = listOf(planTypes)
).firstOrNull()


/**
 * The ascending flag controls the created_at sort direction; planTypes narrows the results by the
 * type column.
 */
fun Person.queryInsurancePlans(
    ascending: Boolean = false,
    planTypes: List<String> = emptyList()
): List<InsurancePlan> {
    val builderFor = careFactory.builderFor(InsurancePlan::class.java)
    val where = builderFor
        .orderBy("created_at", ascending)
        .where().owned(this)
        .eq("is_deleted", false)

    // The IN clause on type is added only when isPresent holds for planTypes.
    if (planTypes.isPresent()) {
        where.and().`in`("type", planTypes)
    }

    // The query runs through builderFor, so it picks up the where clause built on it above,
    // including the optional type filter.
    return builderFor.query()
}
