package com.elvoro.photo.ui

import common.ui.util.TextUtil
import data.db.bean.FileItem
/**
 * Orders items by TextUtil.sortKey of their names, and compareValues puts null keys first.
 */
class NameComparator : Comparator<FileItem> {
    override fun compare(a: FileItem, b: FileItem): Int {
        return compareValues(TextUtil.sortKey(a.name), TextUtil.sortKey(b.name))
    }
}
