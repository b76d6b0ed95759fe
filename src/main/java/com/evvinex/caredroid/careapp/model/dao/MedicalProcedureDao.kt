/*
 * Types BaseDao to MedicalProcedure and adds nothing else, so changes to shared DAO behaviour
 * belong in BaseDao; the three constructors merely forward to its overloads.
 */
package com.evvinex.caredroid.careapp.model.dao

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import java.sql.SQLException

class MedicalProcedureDao : BaseDao<MedicalProcedure> {

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(clazz: Class<MedicalProcedure>) : super(clazz)

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, dataClass: Class<MedicalProcedure>) : super(connectionSource, dataClass)

    /**
     * Passing a DatabaseTableConfig lets the caller supply the table mapping explicitly instead of
     * only the class.
     */
    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<MedicalProcedure>) : super(connectionSource, tableConfig)

}
