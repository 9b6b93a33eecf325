package com.teltanix.rertyh

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dffggh.jkmnlo.FeedbackRequest
import com.dffggh.jkmnlo.ddssdd.ApiResult
import com.dffggh.jkmnlo.ddssdd.apiCall
import com.teltanix.rertyh.tyhjku.BaseViewModel
import common.net.util.ApiClient

/** Sends feedback to the app's API; submitResult carries the message to show. */
class FeedbackViewModel : BaseViewModel() {
    private val result = MutableLiveData<String>()

    fun submitResult(): LiveData<String> = result

    fun submitFeedback(req: FeedbackRequest) = request {
        val r = apiCall { ApiClient(1).getService().submitFeedback(req) }
        result.value = if (r is ApiResult.Success) r.data.msg ?: "" else "提交失败"
    }
}
