/*
 * Searches the stored file tree for a keyword and lets the user open, share, rename or delete the
 * matches. search() calls presenter.queryFileList. On presenter.fileList it keeps the whole
 * top-level list in allItems and a flat list of name matches from up to three levels in items,
 * which the DocumentAdapter shows. Rename and delete find a nested match by its getTime inside the
 * children JSON of a folder in allItems, edit that JSON, save the top-level folder through the
 * presenter and then react to presenter.keyEvent. The search reruns on each onResume and on
 * pull-to-refresh.
 */
package com.elvoro.photo.ui

import app.widget.common.InputDialog
import common.io.FileUtil
import com.fenbelix.textpreview.LoadingDialog
import common.ui.util.ToastUtils
import common.ui.util.TitleBarHelper
import common.data.prefs.Prefs
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import data.db.bean.FileItem
import com.teltanix.rertyh.CameraViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.document.adapter.DocumentAdapter
import com.model.photo.Photo
import com.rx.scan.quick.R
import com.elvoro.klkdfd.seedff.BaseActivity2
import com.elvoro.klkdfd.photodetail.PhotoDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import app.ui.dialog2.ConfirmDialog
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File

/**
 * Registered as the SmartRefreshLayout listener in initialize, so a pull-to-refresh gesture lands
 * in onRefresh.
 */
class SearchResultActivity: BaseActivity2<CameraViewModel>(), OnRefreshListener {

    override fun getLayoutId(): Int = 2131427371
    /**
     * Obtains the CameraViewModel through Koin's getViewModel extension for this activity.
     */
    override fun createViewModel(): CameraViewModel {
        return getViewModel<CameraViewModel>()
    }

    @SuppressLint("SuspiciousIndentation")
    override fun initView() {

    }


    override fun initData() {

    }


    /**
     * Search term taken from the "keyword" intent extra. It is the default argument of search(),
     * and a null or empty value makes that call load nothing.
     */
    var keyword:String?=null

    /**
     * Only wires views and listeners; no results are loaded here, they come from search() in
     * onResume.
     */
    override fun initialize(savedInstanceState: Bundle?) {

        // Both flags are written as true each time initialize runs.
        Prefs.put("isFirst", true)
        Prefs.put("isFirst2", true)
        intent?.let {
            keyword = it.getStringExtra("keyword")
        }

        findViewById<SmartRefreshLayout>(R.id.sry_content).ኛዊኛንኛዊንዊ(true)

        findViewById<SmartRefreshLayout>(R.id.sry_content).setOnRefreshListener(this)
        TitleBarHelper.setup(this, findViewById<LinearLayout>(R.id.ly_search))


        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // tv_cancle closes the screen, while tv_cancel below only leaves selection mode and hides
        // the top and bottom action bars.
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            adapter.setEditMode(false)
        }
        // Enters edit mode, then counts the selected non-folder items as they stand at the click.
        // With more than one, rename is hidden; for example, three selected files give a count of
        // 3, so tv_rename goes GONE.
        findViewById<TextView>(R.id.tv_all_selector).setOnClickListener {
            adapter.setEditMode(true)
            var count = 0
            for (i in items.indices) {
                if(items[i].isSelected()&&items[i].isFolder()==false){
                    count++
                }
            }
            if(count>1){
                findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
            }

        }

        // A query that is blank after trimming shows a toast; otherwise search() runs with the
        // trimmed text. keyword stays unchanged, so onResume and refresh search the intent keyword
        // again. Returning true consumes only the search action.
        findViewById<EditText>(R.id.et_search_content).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(tv: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //当点击键盘上的搜索按钮，需要做的事情

                    if(tv!!.text.toString().trim().isEmpty()){
                        ToastUtils.show("搜索内容不能为空")
                    }else{
                        search(tv.text.toString().trim())
                    }


                    return true
                }
                return false
            }
        })


        // Shares every image path of the selected items. Each item's images JSON is decoded as a
        // list of path strings, and each path becomes a File; for example, two selected items with
        // 2 and 3 paths give five files. Items without images add nothing, and selection mode is
        // closed afterwards.
        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            val files = ArrayList<File>()
            if(items.size>0){
                for (i in items.indices) {
                    if (items[i].isSelected()&&items[i].getImages()?.isNotEmpty() == true){
                        val type = object : com.google.gson.reflect.TypeToken<List<String>>() {}.type
                        val list =
                            com.google.gson.Gson().fromJson<List<String>>(items[i].getImages(), type)
                        for (i in list.indices) {
                            files.add(File(list[i]))
                        }
                    }
                }
            }

            files?.let { it1 -> FileUtil.shareFiles(this,it1) }
            adapter.setEditMode(false)
            findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {

            // The confirm dialog is built once and reused; its listener is replaced on every tap,
            // so only the latest one runs.
            if(deleteDialog==null){
                deleteDialog= ConfirmDialog(this,
                    "温馨提示",
                    "确定删除该文件吗？", true)
            }
            deleteDialog?.setConfirmListener(object :ConfirmDialog.ConfirmListener{

                override fun onClick() {
                    // An empty result list does nothing, not even the loading dialog.
                    if(items.size>0){

                        showLoading()

                        // Walks items from the end so removeAt(i) never shifts an index not yet
                        // visited; for example, with 3 items, removing index 2 leaves indices 1
                        // and 0 on the same rows.
                        for (i in items.indices.reversed()) {

                            if (items[i].isSelected()){
                               // Only selected items that have images are deleted; the rest stay
                               // in items.
                               if(items[i].getImages()?.isNotEmpty() == true){

                                   if(i==items.size-1){
                                       showLoading()
                                   }
                                   // 层级 0 为顶层文件，1、2 为保存在文件夹 children JSON 中的子文件
                                   if(items[i].getLevel()==0){
                                       // A top-level file is deleted through the presenter under
                                       // "search_deleta_fifle" and removed from the shown list at
                                       // once.
                                       presenter.deleteFile(items[i],"search_deleta_fifle")
                                       items.removeAt(i)
                                   }else if(items[i].getLevel()==1){
                                       // A level 1 child is stored inside its folder's children
                                       // JSON. It is found there by getTime and removed from the
                                       // decoded list, and the folder is saved back under
                                       // "search_udapte_fifle".
                                       val gson = com.google.gson.Gson()
                                       val type = DeleteResultTypeTokenAlt().type
                                       var isDelete=false
                                       for (d in  allItems.indices){
                                           if(allItems[d].isFolder()){
                                               if(allItems[d].getChildren().isNullOrEmpty()==false){
                                                   // Decoded as a mutable list so the match can be
                                                   // removed in place before the list is serialized
                                                   // again.
                                                   val childDatas =  gson.fromJson<MutableList<FileItem>>(allItems[d].getChildren(), type)
                                                   if(childDatas.size>0){
                                                       for (j in childDatas.indices.reversed()) {
                                                           Log.v("测试","childDatas : "+childDatas.size+"  d :"+j+"-----datas:"+items.size+"  i"+i)
                                                           if(childDatas[j]?.getTime()==items[i].getTime()){

                                                               childDatas.removeAt(j)

                                                               allItems[d].setChildren(gson.toJson(childDatas))
                                                               presenter.updateFile(allItems[d],"search_udapte_fifle")
                                                               isDelete=true
                                                               break
                                                           }

                                                       }
                                                   }
                                               }
                                           }
                                       }
                                       // The row leaves items only when some folder held the
                                       // child; otherwise it stays visible.
                                       if (isDelete){
                                          items.removeAt(i)
                                       }
                                   }else if(items[i].getLevel()==2){
                                       val gson = com.google.gson.Gson()
                                       val type = DeleteResultTypeToken().type
                                       var isDelete=false
                                       for (p in allItems.indices){

                                           if(allItems[p].isFolder()){
                                               if(allItems[p].getChildren().isNullOrEmpty()==false){
                                                   val list =  gson.fromJson<List<FileItem>>(allItems[p].getChildren(), type)
                                                   if(list.size>0){
                                                       for (c in list.indices){

                                                           if(list[c].isFolder()){
                                                               if(list[c].getChildren().isNullOrEmpty()==false){

                                                                   val childTwoDatas =  gson.fromJson<MutableList<FileItem>>(list[c].getChildren(), type)
                                                                   for (d in childTwoDatas.indices.reversed()) {
                                                                       if(childTwoDatas[d]?.getTime()==items[i].getTime()){

                                                                           // This works like level 1, one level deeper. list[c]
                                                                           // gets the trimmed JSON before list is encoded into
                                                                           // allItems[p], so the saved folder carries the
                                                                           // removal.
                                                                           childTwoDatas.removeAt(d)
                                                                           list[c].setChildren(gson.toJson(childTwoDatas))
                                                                           allItems[p].setChildren(gson.toJson(list))
                                                                           presenter.updateFile(allItems[p],"search_udapte_fifle")
                                                                           isDelete=true
                                                                           break
                                                                       }
                                                                   }
                                                               }
                                                           }
                                                       }
                                                   }
                                               }
                                           }
                                       }
                                       if (isDelete){
                                          items.removeAt(i)
                                       }
                                   }


                                   // For either save key the observer sets "isrefresh" and redraws
                                   // the list. For any non-null key it also hides both action bars
                                   // and dismisses the loading dialog, because those lines sit
                                   // outside the when.
                                   presenter.keyEvent.observe(this@SearchResultActivity){

                                       if(it!=null){
                                           when(it){
                                               "search_deleta_fifle","search_udapte_fifle"->{

                                                   Prefs.put<Boolean>("isrefresh",true)
                                                   adapter.notifyDataSetChanged()
                                               }
                                           }

                                           findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                                           findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                                           loadingDialog?.dismiss()
                                       }
                                   }

                               }
                            }
                        }
                        // The removed rows left the shown list: redraw it before the next layout pass.
                        adapter.notifyDataSetChanged()
                    }
                }
            })
            // Title and content are set again after each show, so the reused dialog displays these
            // texts every time.
            deleteDialog?.show()
            deleteDialog?.setContent("确定删除该文件吗？")
            deleteDialog?.setTitle("温馨提示")

        }
        // Opens the rename dialog for each selected item that has images. showRenameDialog reuses
        // one dialog and replaces its listener, so the callback in place at confirm belongs to the
        // last index passed.
        findViewById<TextView>(R.id.tv_rename).setOnClickListener {

            if(items.size>0){
                for (i in items.indices) {
                    if (items[i].isSelected()&&items[i].getImages()?.isNotEmpty() == true) {
                        showRenameDialog(i,"renmae_search_fifle")

                    }
                }
            }

        }

        findViewById<RecyclerView>(R.id.rv_document).adapter=adapter
        // The empty view is inflated without a parent and handed to the adapter to show when it
        // has no rows.
        val headView = LayoutInflater.from(this).inflate(R.layout.duod_layout_empty,null)
        adapter.setEmptyView(headView)
        // Each selection toggle recounts the selected non-folder items. Two or more hide rename,
        // none hides both action bars, and any other count shows them; for example, selecting a
        // second file gives 2, so rename disappears while the bars stay visible.
        adapter.setOnItemChildClickListener(object :OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when(view.id){
                    R.id.iv_select->{

                        this@SearchResultActivity.adapter.toggleSelect(position)
                        var selectCount=0
                        for (i in items.indices) {
                            if(items[i].isSelected()&&!items[i].isFolder()){
                                selectCount++
                            }
                        }

                        if(selectCount>=2){
                            findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
                        }else{
                            findViewById<TextView>(R.id.tv_rename).visibility = View.VISIBLE
                        }

                        if(selectCount==0){
                            findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                        }else{
                            findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.VISIBLE
                        }
                    }
                }
            }

        })
        // Types 3 and 6 open PhotoResultActivity. Every other type opens PhotoDetailActivity with
        // the id of the top-level entry that holds the item. Items without images open nothing,
        // but edit mode is closed either way.
        adapter.setOnItemClickListener(OnItemClickListener { _, _, position ->
            if(items[position].getType()==3||items[position].getType()==6) {
                if (items[position].getImages().isNullOrEmpty()==false) {
                    // The images JSON holds image paths as strings, copied here into the list that
                    // Photo carries.
                    val cropPhotoList = ArrayList<String>()
                    val type = object : com.google.gson.reflect.TypeToken<List<String>>() {}.type
                    val list =
                        com.google.gson.Gson().fromJson<List<String>>(items[position].getImages(), type)
                    for (i in list.indices) {
                        cropPhotoList.add(list[i])
                    }


                    // The level argument is passed as 0 here, whatever the item's real level.
                    val photo = Photo(
                        cropPhotoList,
                        getType(items[position].getType()),
                        items[position].getName(),
                        items[position].getLabel(),
                        0,
                        items[position].getTime()
                    )

                    startActivity(
                        Intent(
                            this,
                            PhotoResultActivity::class.java
                        ).putExtra("photos", photo)
                    )
                }
            }else{
                if (items[position].getImages().isNullOrEmpty()==false) {
                    val cropPhotoList = ArrayList<String>()
                    val type = object : com.google.gson.reflect.TypeToken<List<String>>() {}.type
                    val list =
                        com.google.gson.Gson().fromJson<List<String>>(items[position].getImages(), type)
                    for (i in list.indices) {
                        cropPhotoList.add(list[i])
                    }


                    // Here the item's real level is passed along with its name, label and time.
                    var photo = Photo(
                        cropPhotoList,
                        getType(items[position].getType()),
                        items[position].getName(),
                        items[position].getLabel(),
                        items[position].getLevel(),
                        items[position].getTime()
                    )
                    // 子文件需要取所在顶层文件夹的 id
                    val id:Int = when{


                        // A top-level item is stored as itself, so its own id is used.
                        items[position].getLevel()==0->{

                            items[position].getId()
                        }
                        // Scans every folder's children for a matching getTime and takes that
                        // folder's id. No match leaves 0, and because break leaves only the inner
                        // loop, a later folder with the same time overwrites an earlier one.
                        items[position].getLevel()==1->{
                            val gson = com.google.gson.Gson()
                            val type = object : com.google.gson.reflect.TypeToken<List<FileItem>>() {}.type
                            var  id:Int=0
                            for (d in  allItems.indices){
                                if(allItems[d].isFolder()){
                                    if(allItems[d].getChildren().isNullOrEmpty()==false){
                                        var childDatas =  gson.fromJson<List<FileItem>>(allItems[d].getChildren(), type)
                                        if(childDatas.size>0){
                                            for (j in childDatas.indices.reversed()) {
                                                if(childDatas[j]?.getTime()==items[position].getTime()){
                                                        id =allItems[d].getId()
                                                        break
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            id
                        }
                        // The id comes from the outer folder allItems[p], not from the subfolder
                        // list[c] that holds the item.
                        items[position].getLevel()==2->{
                            val gson = com.google.gson.Gson()
                            val type = object : com.google.gson.reflect.TypeToken<List<FileItem>>() {}.type
                            var id=0
                            for (p in allItems.indices){

                                if(allItems[p].isFolder()) {
                                    if(allItems[p].getChildren().isNullOrEmpty()==false){
                                        var list =  gson.fromJson<List<FileItem>>(allItems[p].getChildren(), type)
                                        if(list.size>0){
                                            for (c in list.indices){

                                                if(list[c].isFolder()){
                                                    if(list[c].getChildren().isNullOrEmpty()==false){
                                                        var childTwoDatas:List<FileItem> =  gson.fromJson<List<FileItem>>(list[c].getChildren(), type)
                                                        for (d in childTwoDatas.indices.reversed()) {
                                                            if(childTwoDatas[d]?.getTime()==items[position].getTime()){

                                                                id=allItems[p].getId()
                                                                break
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            id
                        }
                        else->{
                            0
                        }
                    }

                    // PhotoDetailActivity receives the top-level id under "id" and the Photo under
                    // "photos".
                    startActivity(
                        Intent(
                            this,
                            PhotoDetailActivity::class.java
                        ).putExtra("id",id).putExtra("photos", photo)
                    )
                }
            }
            adapter.setEditMode(false)
            findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        })

    }

    /**
     * Created on the first rename and reused, so its listener and text are replaced on each
     * showRenameDialog call.
     */
    var renameDialog: InputDialog?=null


    /**
     * Reloads the results whenever the screen comes back, so changes saved elsewhere show up here.
     */
    override fun onResume() {
        super.onResume()
        search()
    }

    /**
     * The first call builds the dialog with the item's name; later calls reuse it, and setup
     * resets the title and text after show. RenameCallback keeps position, so items must not be
     * rebuilt or reordered before the user confirms.
     */
    fun showRenameDialog(position:Int,action:String) {
        if(renameDialog==null){
            renameDialog= InputDialog(this,"重命名",text =items[position].getName())
        }
        renameDialog?.setOnInputConfirmListener(RenameCallback(action, this, position))
        renameDialog?.show()
        renameDialog?.setup("重命名",text = items[position].getName())

    }

    /**
     * Created lazily by showLoading and dismissed by the delete observer.
     */
    var loadingDialog: LoadingDialog? = null

    /**
     * Reruns the search with the stored keyword and closes selection mode.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        search()
        findViewById<SmartRefreshLayout>(R.id.sry_content).ንልንኛልዊ()
        findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE

    }

    /**
     * Matching is a case-sensitive substring test on getName. A top-level or level 1 entry is
     * added when it is not a folder and its name contains key; otherwise its children JSON is
     * decoded and searched. At level 2 any name match is added, folders included. For example,
     * with key "inv", file "invoice", child "Work/inv-1" and grandchild "Work/Sub/inv-2" all land
     * in items.
     */
    fun search(key:String?=keyword){

        if(!key.isNullOrEmpty()) {
            presenter.queryFileList()
            presenter.fileList.observe(this, Observer<List<FileItem>> {
                if(it!=null){
                    // allItems keeps the full top-level list for later rename, delete and id
                    // lookups; items is rebuilt from empty on every emission.
                    allItems =it


                    items=ArrayList()
                    if(it.size>0){
                        val gson = com.google.gson.Gson()
                        val type = object : com.google.gson.reflect.TypeToken<List<FileItem>>() {}.type
                        // 按名称在最多三级的目录结构中查找
                        for ( i in it.indices){

                            if(it[i].isFolder()==false&&(it[i].getName().contains(key))){
                                items.add(it[i])
                            }else{
                                // Non-matching files are checked for children too, not only
                                // folders.
                                if(it[i]?.getChildren().isNullOrEmpty()==false){
                                    var list =  gson.fromJson<List<FileItem>>(it[i]?.getChildren(), type)

                                    for (j in list.indices){
                                        if(list[j].isFolder()==false&&(list[j].getName().contains(key))){
                                            items.add(list[j])
                                        }else{
                                            if(list[j]?.getChildren().isNullOrEmpty()==false){
                                                var childTwoDatas =  gson.fromJson<List<FileItem>>(list[j]?.getChildren(), type)
                                                for (c in childTwoDatas.indices){
                                                    if((childTwoDatas[c].getName().contains(key))){
                                                        items.add(childTwoDatas[c])
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }
                        findViewById<SmartRefreshLayout>(R.id.sry_content).ንልንኛልዊ()
                    }

                    // The adapter gets the new list even when it is empty, which brings up the
                    // empty view.
                    adapter.setData(items)
                }



            })
        }

    }


    /**
     * Built on first access, which happens when initialize attaches it to rv_document.
     */
    val adapter: DocumentAdapter by lazy {
        DocumentAdapter(this@SearchResultActivity)
    }
    /**
     * Flat list of matches. Its indices are the adapter positions used by every click handler, and
     * the delete flow removes from it directly.
     */
    var items = ArrayList<FileItem>()
    /**
     * Top-level entries from presenter.fileList; folders keep their subtrees as children JSON.
     */
    var allItems: List<FileItem> = ArrayList()





    /**
     * Builds the loading dialog once and shows it through the fragment manager on each call.
     */
    fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this, 1)
        }
        loadingDialog?.show(supportFragmentManager)
    }

    /**
     * Built on the first delete tap and reused.
     */
    var deleteDialog:ConfirmDialog?=null

    /**
     * Maps an item's type code to the label string carried by Photo. Any code not listed, such as
     * 0 or 11, returns the default label from the else branch.
     */
    private fun getType(position:Int): String {
        when (position) {
            7 -> return "车辆合格证识别"
            2 -> return "文字提取"
            9 -> return "车型识别"
            3 -> return "红酒识别"
            8 -> return "地标识别"
            4 -> return "二维码扫描"
            5 -> return "格式转换"
            6 -> return "拍照翻译"
            1 -> return "电子证件"
            10 -> return "印章识别"
            else -> return "文档扫描"
        }
    }

}
