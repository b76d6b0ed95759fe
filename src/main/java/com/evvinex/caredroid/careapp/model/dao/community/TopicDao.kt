/*
 * Data-access object for Topic records, kept as a typed subclass of BaseDao so callers get a
 * Topic-specific DAO while every operation comes from the base class.
 */
package com.evvinex.caredroid.careapp.model.dao.community

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.community.Topic
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import java.sql.SQLException

class TopicDao : BaseDao<Topic> {

  @Throws(SQLException::class)
  constructor(klass: Class<Topic>) : super(klass)

  @Throws(SQLException::class)
  constructor(connectionSource: ConnectionSource, dataClass: Class<Topic>) : super(connectionSource, dataClass)

  /**
   * Table layout comes from the given config rather than from Topic itself.
   */
  @Throws(SQLException::class)
  constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<Topic>) : super(connectionSource, tableConfig)
}
