/*
 * Indexes card configs and their presenters by owner id and by section id. addCardEmitter gives
 * each owner an increasing index, and gives each section an index the first time it appears. Those
 * indexes, plus the lower-cased auxiliaryId, make up the default sort order. With preferGroupIds,
 * lookups use a card's transientConfig.groupOwnerId when it is set, so cards coming from inside a
 * group resolve to the group's registration. Lookups through getValue throw NoSuchElementException
 * when the resolved owner or section was never registered.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.talmetec.amalia.core.BasePresenter
import java.util.LinkedHashMap
import java.util.Locale

class PresenterRepository(
    private val preferGroupIds: Boolean = true,
    private val overrideComparator: Comparator<CardConfig>? = null
) {
    /**
     * Holds each section's order index, assigned the first time that section id is registered.
     */
    val sectionIdToOwnerIdxMap: MutableMap<String, Int> = mutableMapOf()
    /**
     * Holds, per section, the list last stored by a replace call; it is the same list instance
     * kept for that owner in ownerIdToCardListMap.
     */
    val sectionIdToCardListMap: LinkedHashMap<String, MutableList<CardConfig>> = LinkedHashMap()
    val sectionIdToOwnerIdsMap: LinkedHashMap<String, MutableSet<String>> = LinkedHashMap()
    val ownerIdToSectionIdMap: MutableMap<String, String> = mutableMapOf()
    val ownerIdToPresenterMap: MutableMap<String, BasePresenter> = mutableMapOf()
    val ownerIdToCardListMap: MutableMap<String, MutableList<CardConfig>> = mutableMapOf()
    private val ownerIdToOwnerIdxMap: MutableMap<String, Int> = mutableMapOf()

    /**
     * Both counters start at 1 and clearAll does not reset them, so indexes keep growing across
     * rebinds; the comparator relies only on their relative order.
     */
    private var sectionIdx = 1
    private var ownerIdx = 1

    /**
     * Sorts by section index, then owner index, then auxiliaryId ignoring case. For example, a
     * card whose owner has index 5 in section 1 comes before a card whose owner has index 2 in
     * section 2.
     */
    private val standardComparator =
        compareBy<CardConfig>(::indexOfSectionForCard, ::indexOfOwner, { it.auxiliaryId.toLowerCase(Locale.US) })
    private fun getGroupIdOrOwnerId(config: CardConfig): String =
        if (preferGroupIds) {
            config.transientConfig.groupOwnerId ?: config.ownerId
        } else {
            config.ownerId
        }

    internal fun indexOfSectionForCard(config: CardConfig): Int {
        val ownerId = getGroupIdOrOwnerId(config)
        val sectionId = ownerIdToSectionIdMap.getValue(ownerId)
        return sectionIdToOwnerIdxMap.getValue(sectionId)
    }

    private fun removeCardsInSectionMap(sectionId: String, list: List<CardConfig>) {
        if (sectionIdToCardListMap[sectionId] != null) {
            sectionIdToCardListMap[sectionId]!!.removeAll(list)
        }
    }

    /**
     * Throws IllegalStateException for a duplicate owner id, which is why the dashboard checks
     * containsCardEmitter before calling this.
     */
    fun addCardEmitter(ownerId: String, sectionId: String = "default", presenter: BasePresenter) {
        check(!ownerIdToPresenterMap.containsKey(ownerId)) {
            "Added duplicate presenter - owner is $ownerId"
        }
        ownerIdToPresenterMap[ownerId] = presenter
        ownerIdToOwnerIdxMap[ownerId] = ownerIdx
        ownerIdx++
        ownerIdToSectionIdMap[ownerId] = sectionId
        sectionIdToOwnerIdsMap.getOrPut(sectionId) { mutableSetOf() }.add(ownerId)
        if (!sectionIdToOwnerIdxMap.containsKey(sectionId)) {
            sectionIdToOwnerIdxMap[sectionId] = sectionIdx
            sectionIdx++
        }
    }

    /**
     * Owners appear in the order they first stored cards; replacing an owner's list keeps its
     * position.
     */
    fun allCards(): List<CardConfig> = ownerIdToCardListMap.values.flatten()

    fun allCardsWithOwners(): Map<String, List<CardConfig>> = ownerIdToCardListMap.toMap()

    fun allPresenters(): List<BasePresenter> = ownerIdToPresenterMap.values.toList()

    /**
     * Clears every map but leaves the index counters as they are.
     */
    fun clearAll() {
        sectionIdToOwnerIdxMap.clear()
        sectionIdToCardListMap.clear()
        sectionIdToOwnerIdsMap.clear()
        ownerIdToSectionIdMap.clear()
        ownerIdToPresenterMap.clear()
        ownerIdToCardListMap.clear()
        ownerIdToOwnerIdxMap.clear()
    }

    fun containsCardEmitter(ownerId: String): Boolean = ownerId in ownerIdToPresenterMap

    fun getComparator() =
        overrideComparator ?: standardComparator

    /**
     * Sorts all cards on every call and returns the position of the first card with the same
     * diffId, or -1 if there is none.
     */
    fun indexOfCard(config: CardConfig): Int =
        allCards().sortedWith(getComparator()).indexOfFirst { it.diffId == config.diffId }

    fun indexOfOwner(config: CardConfig): Int =
        ownerIdToOwnerIdxMap.getValue(getGroupIdOrOwnerId(config))

    fun indexOfSection(sectionId: String): Int =
        sectionIdToOwnerIdxMap.getValue(sectionId)

    fun presenterForCardConfig(config: CardConfig): BasePresenter =
        ownerIdToPresenterMap.getValue(getGroupIdOrOwnerId(config))

    fun removeAllCardConfigsByAuxiliaryId(cardConfigs: List<CardConfig>) {
        for (cardConfig in cardConfigs) {
            val auxId = cardConfig.auxiliaryId
            ownerIdToCardListMap[getGroupIdOrOwnerId(cardConfig)]?.let { existing ->
                existing.filter { it.auxiliaryId == auxId }.also { removed ->
                    existing.removeAll(removed)
                    removeCardsInSectionMap(ownerIdToSectionIdMap.getValue(getGroupIdOrOwnerId(cardConfig)), removed)
                }
            }
        }
    }

    /**
     * Uses ownerId as given, without group resolution, and does nothing when that owner has no
     * cards.
     */
    fun removeAllCardConfigsByOwnerIdIfExists(ownerId: String) {
        ownerIdToCardListMap.remove(ownerId)?.let { list ->
            removeCardsInSectionMap(ownerIdToSectionIdMap.getValue(ownerId), list)
        }
    }

    /**
     * Stores a new one-element list as both the owner's list and the section's list.
     */
    fun replaceCardConfig(config: CardConfig) {
        val sectionId = ownerIdToSectionIdMap.getValue(getGroupIdOrOwnerId(config))
        val list = mutableListOf(config)
        ownerIdToCardListMap[getGroupIdOrOwnerId(config)] = list
        sectionIdToCardListMap[sectionId] = list
    }

    /**
     * Files every config under the owner of the first config; an empty list throws
     * NoSuchElementException.
     */
    fun replaceCardConfigsByOwner(cardConfigs: List<CardConfig>) {
        val sectionId = ownerIdToSectionIdMap.getValue(getGroupIdOrOwnerId(cardConfigs.first()))
        val list = cardConfigs.toMutableList()
        ownerIdToCardListMap[getGroupIdOrOwnerId(cardConfigs.first())] = list
        sectionIdToCardListMap[sectionId] = list
    }

    /**
     * Returns a new map, but the sets inside it are the live ones.
     */
    fun sectionIdToOwnerIdsMap(): LinkedHashMap<String, Set<String>> =
        LinkedHashMap(sectionIdToOwnerIdsMap)

    interface Provider {
        val presenterRepository: PresenterRepository
    }
}
