/*
 * Ties the generic BaseDao to the Achievement entity without adding any members, so all
 * persistence behaviour is inherited; each of the three constructors just forwards its arguments
 * unchanged to the matching BaseDao constructor.
 */
package com.evvinex.caredroid.careapp.model.dao

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.Achievement
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import java.sql.SQLException

class AchievementDao : BaseDao<Achievement> {

    /**
     * Takes only the entity class, so no ConnectionSource is supplied at construction time.
     */
    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(clazz: Class<Achievement>) : super(clazz)

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, dataClass: Class<Achievement>) : super(connectionSource, dataClass)

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<Achievement>) : super(connectionSource, tableConfig)

}
