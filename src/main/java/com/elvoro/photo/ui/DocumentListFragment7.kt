package com.elvoro.photo.ui

import app.data.bean.FileItem
import app.util.view.LayoutUtil

/**
 * Orders items by LayoutUtil.sortKey of their names, and compareValues puts null keys first.
 */
class DocumentListFragment7<T> : Comparator<FileItem> {
    override fun compare(a: FileItem, b: FileItem): Int {
        return compareValues(LayoutUtil.sortKey(a.name()), LayoutUtil.sortKey(b.name()))
    }
}
