package com.bean.item

/** A picked image: its path and the selection flags of the picker grids. */
class PhotoItem(var path: String? = null, var type: Int = 0) {
    var isChoose = false
    var isShowChoose = false
}
