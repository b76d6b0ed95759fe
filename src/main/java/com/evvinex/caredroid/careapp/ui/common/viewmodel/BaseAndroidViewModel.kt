package com.evvinex.caredroid.careapp.ui.common.viewmodel

import android.app.Application
import app.util.SharedHelpers
import androidx.annotation.StringRes
import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.j256.ormlite.stmt.QueryBuilder

/**
 * A view model that knows the application (set by the view model providers before
 * [registerListeners]), for strings, services and application-wide work.
 */
abstract class BaseAndroidViewModel : BaseViewModel() {

    private var mApplication: CareDroidApplication? = null

    fun setApplication(application: CareDroidApplication) {
        mApplication = application
    }

    val application: CareDroidApplication
        @JvmName("application")
        get() = checkNotNull(mApplication) { "${javaClass.simpleName} has no application yet" }

    @Suppress("UNCHECKED_CAST")
    fun <T : Application> getApplication(): T = application as T

    fun getString(@StringRes resId: Int): String = application.getString(resId)

    fun getString(@StringRes resId: Int, vararg args: Any): String = application.getString(resId, *args)

    fun getService(name: String): Any? = SharedHelpers.getModuleSettingsByName(name)

    fun <T : BaseCachedModel> queryBuilder(modelClass: Class<T>): QueryBuilder<T, Long> =
        Content.get().getBaseDao<T, BaseDao<T>>(modelClass).queryBuilder()
}
