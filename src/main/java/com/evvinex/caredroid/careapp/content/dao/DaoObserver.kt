package com.evvinex.caredroid.careapp.content.dao

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel

/** Describes an observer which is interested in a set of [BaseCachedModel] classes. */
interface DaoObserver {
    /**
     * Models whose changes this observer wants reported through onContentChanged.
     */
    fun observableModels(): List<Class<out BaseCachedModel>>

    fun onContentChanged(modelClass: Class<out BaseCachedModel>)
}
