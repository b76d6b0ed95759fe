/*
 * Builds a sectioned item list on a background dispatcher. For each section, in registration
 * order, it appends a header from addSection and then the cards of that section's owners, sorted
 * by the repository comparator. The header is removed again when the section has no cards. Finally
 * every header and card is converted by transformConfigToRecyclerItem.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.common.queryable.hasMedications
import com.evvinex.caredroid.careapp.ui.common.queryable.hasTrackerDatapoints
import com.evvinex.caredroid.ktx.withBackgroundDispatcher

suspend fun DashboardPresenter.produceUpdatedRecyclerItems(): List<Any> = withBackgroundDispatcher {
    val hasMedications = hasMedications(currentPerson)
    val hasTrackerDatapoints = hasTrackerDatapoints(currentPerson)
    val allCardsWithOwners: Map<String, List<CardConfig>> = presenterRepository.allCardsWithOwners()
    val comparator = presenterRepository.getComparator()
    // Capacity is the total card count plus one slot per section header, the most this list can
    // hold.
    val cardConfigsWithHeaders = ArrayList<Any>(
        allCardsWithOwners.values.flatten().size + presenterRepository.sectionIdToOwnerIdsMap().size
    )

    presenterRepository.sectionIdToOwnerIdsMap().forEach { (sectionId, ownerIds) ->
        addSection(
            sectionId,
            cardConfigsWithHeaders,
            hasMedications,
            hasTrackerDatapoints,
            currentPerson
        )
        (ownerIds.flatMap { allCardsWithOwners[it].orEmpty() }.sortedWith(comparator))
            .also { cardConfigsWithHeaders.addAll(it) }.also { list ->
                // Drop the section header again when the section has no cards
                if (list.isEmpty()) {
                    // No cards were appended after the header, so the header is the last element.
                    cardConfigsWithHeaders.removeAt(cardConfigsWithHeaders.size - 1)
                }
            }
    }

    cardConfigsWithHeaders.map { transformConfigToRecyclerItem(it) }
}
