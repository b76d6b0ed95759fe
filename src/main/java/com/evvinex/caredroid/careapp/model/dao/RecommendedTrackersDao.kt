/*
 * Provides a BaseDao typed to RecommendedTracker; the class defines no members other than three
 * constructors, which forward their arguments to BaseDao so all data access is inherited.
 */
package com.evvinex.caredroid.careapp.model.dao

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.RecommendedTracker
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import java.sql.SQLException

class RecommendedTrackersDao : BaseDao<RecommendedTracker> {

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(clazz: Class<RecommendedTracker>) : super(clazz)

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, dataClass: Class<RecommendedTracker>) : super(connectionSource, dataClass)

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<RecommendedTracker>) : super(connectionSource, tableConfig)

}
