/*
 * Data-access object for CommunityNotification records; its three constructors forward to BaseDao
 * unchanged, so the rules for opening, querying and writing rows are those of that base class.
 */
package com.evvinex.caredroid.careapp.model.dao.community

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.community.CommunityNotification
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import java.sql.SQLException

class CommunityNotificationDao : BaseDao<CommunityNotification> {

  @Throws(SQLException::class)
  constructor(klass: Class<CommunityNotification>) : super(klass)

  @Throws(SQLException::class)
  constructor(connectionSource: ConnectionSource, dataClass: Class<CommunityNotification>) : super(connectionSource, dataClass)

  /**
   * Uses an explicit ORMLite table config instead of the annotations read from the class.
   */
  @Throws(SQLException::class)
  constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<CommunityNotification>) : super(connectionSource, tableConfig)
}
