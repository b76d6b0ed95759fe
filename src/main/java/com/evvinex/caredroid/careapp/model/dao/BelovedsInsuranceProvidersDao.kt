/*
 * Specializes BaseDao for BelovedsInsuranceProviders rows; the class defines nothing beyond three
 * pass-through constructors, so queries, inserts and updates all come from the superclass.
 */
package com.evvinex.caredroid.careapp.model.dao

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import java.sql.SQLException

class BelovedsInsuranceProvidersDao : BaseDao<BelovedsInsuranceProviders> {

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(clazz: Class<BelovedsInsuranceProviders>) : super(clazz)

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, dataClass: Class<BelovedsInsuranceProviders>) : super(connectionSource, dataClass)

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<BelovedsInsuranceProviders>) : super(connectionSource, tableConfig)

}
