package com.teltanix.rertyh.tyhjku

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {
    /** Runs [block] in the view model's scope (main thread). */
    fun request(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(block = block)
}
