/*
 * Provides BaseDao typed to CustomerDetail; apart from three constructors that forward straight to
 * BaseDao it declares nothing, so its behaviour is entirely inherited.
 */
package com.evvinex.caredroid.careapp.model.dao

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.CustomerDetail
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import java.sql.SQLException

class CustomerDetailsDao : BaseDao<CustomerDetail> {

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(clazz: Class<CustomerDetail>) : super(clazz)

    /**
     * Receives both the ConnectionSource and the entity class and passes them in that same order
     * to BaseDao.
     */
    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, dataClass: Class<CustomerDetail>) : super(connectionSource, dataClass)

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<CustomerDetail>) : super(connectionSource, tableConfig)

}
