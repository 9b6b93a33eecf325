package com.dffggh.jkmnlo.ddssdd

sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()
    data class Error(val exception: Exception) : ApiResult<Nothing>()
}

/** Runs a server call and wraps its answer or its failure. */
suspend fun <T> apiCall(call: suspend () -> T): ApiResult<T> =
    try { ApiResult.Success(call()) } catch (e: Exception) { ApiResult.Error(e) }
