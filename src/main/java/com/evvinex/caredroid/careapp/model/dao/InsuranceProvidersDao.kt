/*
 * Specializes BaseDao for InsuranceProviders, a separate type from the one behind
 * BelovedsInsuranceProvidersDao; it contains no behaviour of its own beyond three constructors
 * delegating to the superclass.
 */
package com.evvinex.caredroid.careapp.model.dao

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.InsuranceProviders
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import java.sql.SQLException

class InsuranceProvidersDao : BaseDao<InsuranceProviders> {

    /**
     * Only the entity class is passed here, so this overload carries no ConnectionSource or table
     * configuration to BaseDao.
     */
    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(clazz: Class<InsuranceProviders>) : super(clazz)

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, dataClass: Class<InsuranceProviders>) : super(connectionSource, dataClass)

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<InsuranceProviders>) : super(connectionSource, tableConfig)

}
