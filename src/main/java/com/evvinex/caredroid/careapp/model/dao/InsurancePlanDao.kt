/*
 * Supplies a DAO typed to InsurancePlan by subclassing BaseDao; the body holds only three
 * constructors, each passing its parameters unchanged to the corresponding superclass constructor.
 */
package com.evvinex.caredroid.careapp.model.dao

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import java.sql.SQLException

class InsurancePlanDao : BaseDao<InsurancePlan> {

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(clazz: Class<InsurancePlan>) : super(clazz)

    /**
     * Any SQLException thrown by the superclass constructor propagates to the caller, since
     * nothing here catches it.
     */
    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, dataClass: Class<InsurancePlan>) : super(connectionSource, dataClass)

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<InsurancePlan>) : super(connectionSource, tableConfig)

}
