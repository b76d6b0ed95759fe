/*
 * Data-access object for Post records; it holds no state and defines no queries, only forwarding
 * each constructor's arguments to BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao.community

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.community.Post
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import java.sql.SQLException

class PostDao : BaseDao<Post> {

  /**
   * Class-only form: no connection source or table config is passed.
   */
  @Throws(SQLException::class)
  constructor(klass: Class<Post>) : super(klass)

  @Throws(SQLException::class)
  constructor(connectionSource: ConnectionSource, dataClass: Class<Post>) : super(connectionSource, dataClass)

  @Throws(SQLException::class)
  constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<Post>) : super(connectionSource, tableConfig)
}
