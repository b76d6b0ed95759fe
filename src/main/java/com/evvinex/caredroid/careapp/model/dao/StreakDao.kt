/*
 * Types BaseDao to Streak with three forwarding constructors and no other members.
 */
package com.evvinex.caredroid.careapp.model.dao

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.Streak
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import java.sql.SQLException

class StreakDao : BaseDao<Streak> {

    @Throws(SQLException::class)
    constructor(clazz: Class<Streak>) : super(clazz)

    @Throws(SQLException::class)
    constructor(connectionSource: ConnectionSource, dataClass: Class<Streak>) : super(connectionSource, dataClass)

    @Throws(SQLException::class)
    constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<Streak>) : super(connectionSource, tableConfig)

}
