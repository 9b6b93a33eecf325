/*
 * Adds both fragments into fl_main once and switches between them by hiding and showing, so each
 * keeps its state across tab changes.
 */
package com.module.main

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.elvoro.klkdfd.photodetail.HomeFragment
import com.elvoro.klkdfd.seedff.BaseActivity
import com.elvoro.photo.ui.DocumentListFragment
import com.rx.scan.quick.R

/** Home screen: the home tiles and the document list, switched by two tabs. */
class MainActivity : BaseActivity() {
    /**
     * Index i of pages belongs to index i of tabs.
     */
    private val pages = listOf<Fragment>(HomeFragment(), DocumentListFragment())
    private val tabs by lazy { listOf<TextView>(findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_document)) }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initViews() {
        // commitNow adds both fragments at once, before selectTab(0) hides the second one.
        supportFragmentManager.beginTransaction().apply { pages.forEach { add(R.id.fl_main, it) } }.commitNow()
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { selectTab(i) } }
        selectTab(0)
    }

    private fun selectTab(index: Int) {
        val ft = supportFragmentManager.beginTransaction()
        pages.forEachIndexed { i, page -> if (i == index) ft.show(page) else ft.hide(page) }
        ft.commit()
        // The selected tab gets the primary colour, and the others get the default text colour.
        tabs.forEachIndexed { i, tab -> tab.setTextColor(if (i == index) getColor(R.color.colorPrimary) else getColor(R.color.default_text_color)) }
    }
}
