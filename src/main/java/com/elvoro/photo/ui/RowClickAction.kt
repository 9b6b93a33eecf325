/*
 * Routes a tap on one row of the fragment's current list, which has three levels tracked by
 * fragment.currentTab (0 top, 1 inside a folder, 2 inside a subfolder). Items of types 3 to 8
 * parse their images JSON and open PhotoViewActivity. Any other in-range item either descends a
 * level, or, for a file, opens PhotoDetailActivity. Descending parses its children JSON into
 * childDocuments or childTwoDocuments, advances currentTab and re-reads getCurrentList for the
 * adapter. The in-range path then resets the header bars, reading and writing fragment state such
 * as selectedPosition and checkedCount along the way.
 */
package com.elvoro.photo.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import data.db.bean.FileItem
import com.model.photo.Photo
import com.google.gson.Gson
import com.rx.scan.quick.R
import com.elvoro.klkdfd.photodetail.PhotoDetailActivity

/**
 * Handles a click on the row at position. What happens depends on the item type and on
 * fragment.currentTab.
 */
class RowClickAction(private val fragment: DocumentListFragment, private val position: Int) : () -> Unit {
    override fun invoke() {
        // The first branch catches types 3 to 8 and never reaches the bounds-checked branch, even
        // when it returns early.
        when {
            (fragment.getCurrentList()[position].type.toInt() == 3) or (fragment.getCurrentList()[position].type.toInt() == 4) or (fragment.getCurrentList()[position].type.toInt() == 6) or (fragment.getCurrentList()[position].type.toInt() == 5) or ((fragment.getCurrentList().get(position).type.toInt()==7)) or ((fragment.getCurrentList().get(position).type.toInt()==8)) -> {
                val json = fragment.getCurrentList()[position].images
                // Empty or null image JSON ends the click with nothing opened.
                if (json.isNullOrEmpty()) {
                    return
                }

                //解析图片字符串，解析成列表
                val list: MutableList<String> = ArrayList()
                // The TypeToken subclass keeps the List element type at runtime, so Gson builds a
                // list of strings.
                val list1 = ImageListTypeToken().type
                list.addAll(Gson().fromJson<List<String>>(json, list1))
                val name = fragment.getType(fragment.getCurrentList().get(position).type)
                val photos = Photo(list, name, fragment.getCurrentList().get(position).name, fragment.getCurrentList().get(position).label, fragment.currentTab, fragment.getCurrentList().get(position).time)
                val intent = Intent(fragment.requireActivity(), PhotoViewActivity::class.java)

                // putExtra accepts Photo here only as a Parcelable or Serializable.
                intent.putExtra("photos", photos)
                fragment.startActivity(intent)
            }
            // Every other type goes ahead only when position lies within the current list.
            fragment.getCurrentList().size > position -> {
                // The adapter is disabled before navigating; nothing in this method enables it
                // again.
                fragment.adapter.setEnabled(false)
                if (fragment.currentTab == 0) {
                    // Remembers the top-level folder index for the child lookup and the detail id
                    // below.
                    fragment.selectedPosition = position
                } else if (fragment.currentTab == 1) {
                    // At the second level the tapped index is stored in checkedCount instead.
                    fragment.checkedCount = position
                }
                //如果是文件夹
                if (fragment.getCurrentList().get(position).isFolder()) {
                    fragment.requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
                    //一级列表，点击后进入文件夹
                    if (fragment.currentTab == 0) {
                        // The add-folder icon shows only at the first folder level and is hidden
                        // again one level deeper.
                        fragment.requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
                        //解析子集
                        if (fragment.getCurrentList().get(position).isFolder()) {
                            val jsonTypeC = ChildListTypeToken().type
                            // selectedPosition was just set to position, so this reads the tapped
                            // folder; tapping row 2 parses row 2's children.
                            val childJson = fragment.getCurrentList().get(fragment.selectedPosition).children
                            // Missing children become a new empty list, so the level never shows
                            // the previous folder's contents.
                            if (!childJson.isNullOrEmpty()) {
                                //设置子集数据
                                fragment.childDocuments = Gson().fromJson<MutableList<FileItem>>(childJson, jsonTypeC)
                            } else {
                                //清空子集数据
                                fragment.childDocuments = ArrayList<FileItem>()
                            }
                        }
                        //切换显示模式
                        fragment.currentTab = 1
                        // getCurrentList and setData run again after this if/else, so in mode 0 they
                        // run twice.
                        fragment.getCurrentList()
                        //更新显示数据
                        fragment.adapter.setData(fragment.getCurrentList())
                    } else if (fragment.currentTab == 1) {
                        fragment.requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.GONE
                        //二级列表，解析二级子集
                        if (fragment.getCurrentList().get(position).isFolder()) {
                            val jsonType = ChildListTypeToken().type
                            val childJson1 = fragment.getCurrentList().get(position).children
                            if (!childJson1.isNullOrEmpty()) {
                                fragment.childTwoDocuments = Gson().fromJson<MutableList<FileItem>>(childJson1, jsonType)
                            } else {
                                fragment.childTwoDocuments = ArrayList<FileItem>()
                            }
                        }
                        // Mode 2 is the deepest: a folder tapped there changes no mode, yet still
                        // gets the back label and refresh below.
                        fragment.currentTab = 2
                    }
                    //更新标头
                    fragment.getCurrentList()
                    //更新显示数据
                    fragment.adapter.setData(fragment.getCurrentList())
                } else {

                    val jsonTypeC = ImageListTypeToken().type
                    val json1 = fragment.getCurrentList().get(position).images
                    // A file without images opens nothing, but the header changes at the end still
                    // run.
                    if (!json1.isNullOrEmpty()) {
                        //解析图片列表
                        val list: MutableList<String> = ArrayList()
                        list.addAll(Gson().fromJson<MutableList<String>>(json1, jsonTypeC))
                        val photos = Photo(list, fragment.getType(fragment.getCurrentList().get(position).type), fragment.getCurrentList().get(position).name, fragment.getCurrentList().get(position).label, fragment.currentTab, fragment.getCurrentList().get(position).time)
                        val id: Int
                        // In mode 0 the id comes from documents at position. Otherwise it
                        // comes from documents at selectedPosition.
                        if (fragment.currentTab == 0) {
                            id = fragment.documents.get(position).id
                        } else {
                            // Example: after entering folder 2, a file tap at any deeper level
                            // sends documents[2].id.
                            id = fragment.documents.get(fragment.selectedPosition).id
                        }
                        fragment.startActivity(
                                Intent(fragment.requireActivity(), PhotoDetailActivity::class.java)
                                        .putExtra("id", id)
                                        .putExtra("photos", photos)
                        )
                    }
                }
                // Every in-range tap, folder or file, ends by hiding the bottom actions, search
                // bar and file header and showing the normal top bar.
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            }
        }
    }

}
