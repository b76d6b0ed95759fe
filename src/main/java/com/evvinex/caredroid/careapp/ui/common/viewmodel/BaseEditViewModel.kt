package com.evvinex.caredroid.careapp.ui.common.viewmodel

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job

/**
 * A view model of an edit screen: it loads the edited model into [modelLiveData] ([loadData]),
 * and keeps one running job (a submit), cancelled when a new one starts or the model is cleared.
 */
abstract class BaseEditViewModel<T> : BaseAndroidViewModel() {

    val modelLiveData = MutableLiveData<T>()

    private var job: Job? = null

    abstract fun loadData()

    /**
     * The edited model is loaded as soon as the view model is set up.
     */
    override fun registerListeners() {
        super.registerListeners()
        loadData()
    }

    fun markLoadSuccess() {
        updateViewState(ViewStateChange.FetchSuccess)
    }

    fun setJob(job: Job) {
        this.job?.cancel()
        this.job = job
    }

    override fun onCleared() {
        job?.cancel()
        job = null
        super.onCleared()
    }
}
