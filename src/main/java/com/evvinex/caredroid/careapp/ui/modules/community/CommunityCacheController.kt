package com.evvinex.caredroid.careapp.ui.modules.community

/**
 * Keeps, in memory, the order of the topic ids fetched page by page for the synthetic feeds (-1:
 * all categories, -2: favorite categories), whose topics are all stored on page 0, and whether the
 * server announced a further page for each feed.
 */
object CommunityCacheController {

    private val topicIds = HashMap<Long, java.util.TreeMap<Int, List<Long>>>()

    private val nextPages = HashMap<Long, Boolean>()

    /**
     * Records the ids of one page of a feed; a page fetched again replaces its former ids.
     */
    @JvmStatic
    @Synchronized
    fun addTopicIds(categoryId: Long, page: Int, ids: List<Long>, hasNextPage: Boolean) {
        topicIds.getOrPut(categoryId) { java.util.TreeMap() }[page] = ids
        nextPages[categoryId] = hasNextPage
    }

    /**
     * The ids of every page fetched so far, in page order, each id once.
     */
    @JvmStatic
    @Synchronized
    fun getTopicIds(categoryId: Long): List<Long> =
            topicIds[categoryId]?.values?.flatten()?.distinct() ?: emptyList()

    @JvmStatic
    @Synchronized
    fun clearTopicIds(categoryId: Long) {
        topicIds.remove(categoryId)
    }

    @JvmStatic
    @Synchronized
    fun clearNextPageCache() {
        nextPages.clear()
    }

    /**
     * False until a page of the feed said that more topics follow.
     */
    @JvmStatic
    @Synchronized
    fun hasNextPage(categoryId: Long): Boolean = nextPages[categoryId] ?: false
}
