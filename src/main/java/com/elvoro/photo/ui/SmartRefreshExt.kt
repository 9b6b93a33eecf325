/*
 * Two shorthands: one turns pull-to-refresh on or off, the other ends a running refresh.
 */
package com.elvoro.photo.ui

import com.scwang.smart.refresh.layout.SmartRefreshLayout

fun SmartRefreshLayout.ኛዊኛንኛዊንዊ(enabled: Boolean) = setEnableRefresh(enabled)

fun SmartRefreshLayout.ንልንኛልዊ() = finishRefresh()
