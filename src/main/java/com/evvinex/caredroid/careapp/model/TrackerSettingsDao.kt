/*
 * An ORMLite DAO for TrackerSettings, named as daoClass in the model's table annotation. Its three
 * constructors only forward to BaseDao, matching the signatures ORMLite's DaoManager uses when it
 * creates a DAO by reflection.
 */
package com.evvinex.caredroid.careapp.model

import com.evvinex.caredroid.careapp.content.BaseDao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import java.sql.SQLException

/**
 * The DAO for tracker settings.
 */
class TrackerSettingsDao : BaseDao<TrackerSettings> {

    @Throws(SQLException::class)
    constructor(clazz: Class<TrackerSettings>) : super(clazz)

    @Throws(SQLException::class)
    constructor(connectionSource: ConnectionSource, dataClass: Class<TrackerSettings>) : super(connectionSource, dataClass)

    @Throws(SQLException::class)
    constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<TrackerSettings>) : super(connectionSource, tableConfig)
}
