package com.teltanix.rertyh

import androidx.lifecycle.MutableLiveData
import com.teltanix.rertyh.tyhjku.BaseViewModel
import app.data.repository.InstallAppRepository

/**
 * Without val, the repository is visible only to init blocks and property initializers.
 */
class InstallAppViewModel(installAppRepository: InstallAppRepository) : BaseViewModel() {
    init {
        // The created live data is not kept anywhere.
        MutableLiveData<Any>()
    }
}
