/*
 * Data-access object for Category records that adds nothing of its own: each constructor passes
 * its arguments straight to BaseDao, which supplies every query and write.
 */
package com.evvinex.caredroid.careapp.model.dao.community

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.community.Category
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import java.sql.SQLException

class CategoryDao : BaseDao<Category> {

  /**
   * Takes only the entity class; no connection source is given here.
   */
  @Throws(SQLException::class)
  constructor(klass: Class<Category>) : super(klass)

  @Throws(SQLException::class)
  constructor(connectionSource: ConnectionSource, dataClass: Class<Category>) : super(connectionSource, dataClass)

  @Throws(SQLException::class)
  constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<Category>) : super(connectionSource, tableConfig)
}
