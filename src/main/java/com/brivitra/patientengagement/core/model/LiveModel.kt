/*
 * Gives view models tied to the application a loading status that only subclasses may change, plus
 * an interface for objects that can supply such a model.
 */
package com.brivitra.patientengagement.core.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel

abstract class LiveModel(application: Application) : AndroidViewModel(application) {
    enum class LoadingStatus {
        UNSPECIFIED,
        LOADING,
        SUCCESS,
        FAILURE,
        CANCELED
    }

    open var loadingStatus: LoadingStatus = LoadingStatus.UNSPECIFIED
        protected set

    interface ILiveModelHolder {
        fun getLiveModel(): LiveModel?
    }
}
