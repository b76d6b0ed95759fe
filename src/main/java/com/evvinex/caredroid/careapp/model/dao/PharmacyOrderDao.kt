/*
 * Extends BaseDao for PharmacyOrder entities without overrides or new queries; three constructors
 * exist solely to expose each BaseDao constructor under this concrete type.
 */
package com.evvinex.caredroid.careapp.model.dao

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.PharmacyOrder
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import java.sql.SQLException

class PharmacyOrderDao : BaseDao<PharmacyOrder> {

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(clazz: Class<PharmacyOrder>) : super(clazz)

    /**
     * Hands the ConnectionSource and entity class to BaseDao in the order received; a SQLException
     * raised there is not caught.
     */
    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, dataClass: Class<PharmacyOrder>) : super(connectionSource, dataClass)

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<PharmacyOrder>) : super(connectionSource, tableConfig)

}
