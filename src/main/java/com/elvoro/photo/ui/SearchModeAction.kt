/*
 * Switches the header into search mode: hides the search button, clears the previous query, and
 * replaces the top bar with the search bar. Needs the fragment's view, since requireView throws
 * without one.
 */
package com.elvoro.photo.ui

import common.ui.util.TextUtil
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.rx.scan.quick.R

class SearchModeAction(private val fragment: DocumentListFragment) : () -> Unit {
    override fun invoke() {
        TextUtil.hide(fragment.requireView().findViewById<ImageView>(R.id.iv_search)) //隐藏搜索按钮
        fragment.requireView().findViewById<EditText>(R.id.et_search_content).setText("")
        fragment.requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.GONE
        fragment.requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.VISIBLE
    }
}
