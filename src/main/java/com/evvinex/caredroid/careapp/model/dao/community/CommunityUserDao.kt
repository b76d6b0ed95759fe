/*
 * Data-access object for CommunityUser records with no members beyond three constructors, each
 * forwarding to BaseDao; any SQLException raised there propagates to the caller.
 */
package com.evvinex.caredroid.careapp.model.dao.community

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import java.sql.SQLException

class CommunityUserDao : BaseDao<CommunityUser> {

  @Throws(SQLException::class)
  constructor(klass: Class<CommunityUser>) : super(klass)

  /**
   * Pairs an ORMLite connection source with the entity class; both go to BaseDao as given.
   */
  @Throws(SQLException::class)
  constructor(connectionSource: ConnectionSource, dataClass: Class<CommunityUser>) : super(connectionSource, dataClass)

  @Throws(SQLException::class)
  constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<CommunityUser>) : super(connectionSource, tableConfig)
}
