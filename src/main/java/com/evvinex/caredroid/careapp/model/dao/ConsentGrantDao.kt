/*
 * Gives ConsentGrant entities a typed DAO by extending BaseDao; the only code here is three
 * constructors that hand their arguments straight to the superclass, one for each combination of
 * class, ConnectionSource and table config.
 */
package com.evvinex.caredroid.careapp.model.dao

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.ConsentGrant
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import java.sql.SQLException

class ConsentGrantDao : BaseDao<ConsentGrant> {

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(clazz: Class<ConsentGrant>) : super(clazz)

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, dataClass: Class<ConsentGrant>) : super(connectionSource, dataClass)

    /**
     * Use this overload when the table mapping comes from a prebuilt DatabaseTableConfig rather
     * than the bare entity class.
     */
    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<ConsentGrant>) : super(connectionSource, tableConfig)

}
