/*
 * Narrows BaseDao to FulfillmentPharmacy entities; with no overrides or extra queries, callers get
 * exactly the superclass behaviour, reached through one of three forwarding constructors.
 */
package com.evvinex.caredroid.careapp.model.dao

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.FulfillmentPharmacy
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import java.sql.SQLException

/**
 * Left final, as Kotlin classes are by default, so no other DAO can extend this one without adding
 * the open modifier.
 */
class FulfillmentPharmacyDao : BaseDao<FulfillmentPharmacy> {

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(clazz: Class<FulfillmentPharmacy>) : super(clazz)

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, dataClass: Class<FulfillmentPharmacy>) : super(connectionSource, dataClass)

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<FulfillmentPharmacy>) : super(connectionSource, tableConfig)

}
