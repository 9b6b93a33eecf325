package com.elvoro.photo.ui

import com.scwang.smart.refresh.layout.SmartRefreshLayout

/** Turns pull-to-refresh on or off. */
fun SmartRefreshLayout.ኛዊኛንኛዊንዊ(enabled: Boolean) = setEnableRefresh(enabled)

/** Ends the running refresh. */
fun SmartRefreshLayout.ንልንኛልዊ() = finishRefresh()
