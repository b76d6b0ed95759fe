/*
 * Binds BaseDao to the PaymentMethod type from the payment model package; the class is only three
 * constructors that forward their arguments to BaseDao without change.
 */
package com.evvinex.caredroid.careapp.model.dao

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import java.sql.SQLException

class PaymentMethodDao : BaseDao<PaymentMethod> {

    /**
     * The parameter is named klass here rather than clazz, but it goes to the same single-argument
     * BaseDao constructor.
     */
    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(klass: Class<PaymentMethod>) : super(klass)

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, dataClass: Class<PaymentMethod>) : super(connectionSource, dataClass)

    @Suppress("RedundantVisibilityModifier")
    @Throws(SQLException::class)
    public constructor(connectionSource: ConnectionSource, tableConfig: DatabaseTableConfig<PaymentMethod>) : super(connectionSource, tableConfig)

}
