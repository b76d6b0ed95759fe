/*
 * Extends BaseDao with the ConsentText type argument and adds no logic; construction is the only
 * concern here, with three overloads that delegate directly to BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.ConsentText
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import java.sql.SQLException

class ConsentTextDao : BaseDao<ConsentText> {

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(clazz: Class<ConsentText>) : super(clazz)

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, dataClass: Class<ConsentText>) : super(connectionSource, dataClass)

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<ConsentText>) : super(connectionSource, tableConfig)

}
