/*
 * Shows a list of file items that can be browsed up to three levels deep, with selection, rename,
 * delete, share, search and sorting. The top level comes from the view model's fileList, and the
 * two nested levels are held in childDocuments and childTwoDocuments. currentTab picks which of
 * the three lists getCurrentList returns and the adapter shows. Edits inside a nested level are
 * written back by serializing the nested lists with Gson into the children field of their parent
 * items, innermost first, and then saving the top-level item through the view model. The bars are
 * toggled by hand on each mode change: browsing shows ly_top, selection shows ly_top_file with
 * ly_buttom_action, and search shows ly_search.
 */
package com.elvoro.photo.ui

import common.ui.util.ToastUtils
import common.data.prefs.Prefs
import common.ui.util.TitleBarHelper
import common.ui.util.ClickUtil
import common.ui.util.runAction
import app.widget.common.InputDialog
import com.fenbelix.textpreview.LoadingDialog
import android.annotation.SuppressLint
import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teltanix.rertyh.CameraViewModel
import com.document.adapter.DocumentAdapter
import com.google.gson.Gson
import com.fenbelix.textpreview.MoreFoldDialog
import com.fenbelix.textpreview.LoadingDialog as SortDialog
import com.rx.scan.quick.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.elvoro.klkdfd.seedff.BaseFragment
import data.db.bean.FileItem
import app.ui.dialog2.ConfirmDialog
import org.koin.androidx.viewmodel.ext.android.getViewModel

class DocumentListFragment : BaseFragment<CameraViewModel>(), OnRefreshListener {

    /**
     * Holds views looked up through findViewCached; clearViewCache empties it in onDestroyView so
     * that a recreated view hierarchy is not served views from the old one.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Built on first access, which must happen while the fragment is attached, because
     * requireActivity throws otherwise.
     */
    internal val adapter by lazy {
        DocumentAdapter(requireActivity())
    }

    /**
     * Each dialog is created once and then reused; later calls only reset its content or listener.
     */
    private var renameDialog: InputDialog? = null
    private var moreFoldDialog: MoreFoldDialog? = null
    private var sortDialog: SortDialog? = null
    private var pendingDialog: LoadingDialog? = null
    internal var deleteDialog: ConfirmDialog? = null
    internal var createFolderDialog: InputDialog? = null
    private var isRefreshing = false
    /**
     * Index in documents of the top-level folder whose children are open; edits at depth 1 or 2
     * are saved through that item.
     */
    internal var selectedPosition: Int = 0
    /**
     * Current depth: 0 is the top level, 1 is inside a folder and 2 is inside a subfolder. Any
     * other value leaves getCurrentList returning whatever currentList last held.
     */
    internal var currentTab = 0
    /**
     * Used as the index in childDocuments of the open second-level folder whenever currentTab is
     * 2.
     */
    internal var checkedCount = 0
    /**
     * An alias of whichever list getCurrentList last selected, not a copy, so sorting or removing
     * through it changes documents or the child lists directly.
     */
    private var currentList: MutableList<FileItem> = ArrayList()
    internal var documents: MutableList<FileItem> = ArrayList()
    internal var childDocuments: MutableList<FileItem> = ArrayList()
    internal var childTwoDocuments: MutableList<FileItem> = ArrayList()
    private var isFirstLoad: Boolean = true
    /**
     * Ordering key read by updateListByType, from 0 to 5; onRefresh sets it back to 0.
     */
    private var pageType = 0

    override fun getLayoutId(): Int = R.layout.fragment_document_list

    override fun createViewModel(): CameraViewModel = getViewModel<CameraViewModel>()

    override fun onResume() {
        super.onResume()
        // initView stores true under isFirst2, so once that value has been written, each resume
        // drops back to the top level and reloads the list.
        if (Prefs.getBoolean("isFirst2")) {
            resetState()
        }
    }

    @SuppressLint("MissingInflatedId")
    override fun initView() {
        Prefs.put("isFirst2", true)
        findViewCached<SmartRefreshLayout>(R.id.sry_content).ኛዊኛንኛዊንዊ(true)
        findViewCached<SmartRefreshLayout>(R.id.sry_content).setOnRefreshListener(this)
        Prefs.put("isFirstDocument", true)
        TitleBarHelper.setup(requireActivity(), findViewCached<LinearLayout>(R.id.ly_top))
        TitleBarHelper.setup(requireActivity(), findViewCached<LinearLayout>(R.id.ly_top_file))
        TitleBarHelper.setup(requireActivity(), findViewCached<LinearLayout>(R.id.ly_search))
        // Leaves selection mode: restores the normal bar and clears every check mark.
        findViewCached<TextView>(R.id.tv_cancel).setOnClickListener {
            findViewCached<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            findViewCached<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            findViewCached<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            adapter.checkAll(false)
        }
        findViewCached<TextView>(R.id.tv_all_selector).setOnClickListener {
            adapter.checkAll(true)
            // Counts checked rows that are not disabled, so disabled rows never hide rename;
            // rename is hidden once more than one row is counted.
            var count = 0
            for (i in 0 until getCurrentList().size) {
                if (getCurrentList().get(i).isSelected && !getCurrentList().get(i).isDisabled) {
                    count++
                }
            }
            if (count > 1) {
                findViewCached<TextView>(R.id.tv_rename).visibility = View.GONE
            }
        }
        findViewCached<TextView>(R.id.tv_back_level).setOnClickListener {
            // Steps up one level, 2 to 1 and 1 to 0, and does nothing at 0; the back button hides
            // once the top level is reached. Afterwards every bar returns to browsing mode, and
            // the list for the new level is re-sorted by pageType before it is handed to the
            // adapter.
            if (currentTab == 2) {
                currentTab = 1
                findViewCached<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
            } else if (currentTab == 1) {
                currentTab = 0
                findViewCached<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
            }
            if (currentTab == 0) {
                findViewCached<TextView>(R.id.tv_back_level).visibility = View.GONE
            }
            if (findViewCached<LinearLayout>(R.id.ly_buttom_action).visibility == View.VISIBLE) {
                findViewCached<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            }
            if (findViewCached<LinearLayout>(R.id.ly_top_file).visibility == View.VISIBLE) {
                findViewCached<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            }
            if (findViewCached<LinearLayout>(R.id.ly_search).visibility == View.VISIBLE) {
                findViewCached<LinearLayout>(R.id.ly_search).visibility = View.GONE
            }
            if (findViewCached<LinearLayout>(R.id.ly_top).visibility == View.GONE) {
                findViewCached<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            }
            updateListByType()
            adapter.updateData(getCurrentList())
        }
        findViewCached<ImageView>(R.id.iv_search).setOnClickListener {
            runAction(requireActivity()) {
                // Switches the bars to search mode and then hands over to SearchModeAction.
                findViewCached<LinearLayout>(R.id.ly_top).visibility = View.GONE
                findViewCached<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                findViewCached<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                findViewCached<LinearLayout>(R.id.ly_search).visibility = View.VISIBLE
                SearchModeAction(this@DocumentListFragment)()
            }
        }
        findViewCached<TextView>(R.id.tv_cancle).setOnClickListener {
            findViewCached<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            findViewCached<LinearLayout>(R.id.ly_search).visibility = View.GONE
            findViewCached<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            findViewCached<ImageView>(R.id.iv_search).visibility = View.VISIBLE
            // The returned list is discarded; the call is kept for its side effect of pointing
            // currentList at the list for currentTab.
            getCurrentList()
            adapter.notifyDataSetChanged()
        }
        findViewCached<EditText>(R.id.et_search_content).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                // 判断是否为搜索按钮的动作
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val s = v!!.text.toString().trim()
                    if (!s.isNullOrEmpty()) {
                        // The keyword is trimmed first, so input made only of spaces counts as
                        // empty and shows a toast instead. A search opens SearchResultActivity
                        // with request code 300 and then resets this screen to a freshly loaded
                        // top level.
                        startActivityForResult(
                            Intent(
                                requireActivity(),
                                SearchResultActivity::class.java
                            ).putExtra("keyword", v.text.toString().trim()), 300
                        )
                        resetState()
                    } else {
                        ToastUtils.show("搜索内容不能为空")
                    }
                    // 返回true表示事件已被处理
                    return true
                }
                // Other IME actions return false, so their default handling still runs.
                return false
            }
        })
        findViewCached<TextView>(R.id.tv_share).setOnClickListener {
            runAction(requireActivity()) { ShareAction(this@DocumentListFragment)() }
        }
        findViewCached<TextView>(R.id.tv_delete).setOnClickListener {
            runAction(requireActivity()) { DeleteConfirmAction(this@DocumentListFragment)() }
        }
        findViewCached<TextView>(R.id.tv_rename).setOnClickListener {
            runAction(requireActivity()) { RenameSelectedAction(this@DocumentListFragment)() }
        }

        val contentView = findViewCached<RecyclerView>(R.id.rv_document)
        contentView.adapter = adapter
        val inflater = LayoutInflater.from(requireActivity())
        val emptyView = inflater.inflate(R.layout.duod_layout_empty, null)
        adapter.setEmptyView(emptyView)

        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_more) {
                if (moreFoldDialog == null) {
                    // The dialog is built once with the first clicked row's name and label;
                    // setData after showNow replaces both with the values of the row clicked this
                    // time.
                    moreFoldDialog = MoreFoldDialog(requireActivity(), getCurrentList().get(position).name, getCurrentList().get(position).label)
                }

                moreFoldDialog!!.setListener(object : MoreFoldDialog.Listener {
                    override fun onResult(s: String) {
                        moreFoldDialog!!.dismiss()
                    }
                })
                // showNow adds the dialog synchronously, so setData below runs on a dialog that is
                // already shown.
                moreFoldDialog!!.showNow(childFragmentManager, "moreFoldDialog")
                moreFoldDialog!!.setData(getCurrentList().get(position).name, getCurrentList().get(position).label)
            }

            if (view.id == R.id.iv_select) {
                this.adapter.toggle(position)
                // Same count as select-all. For example, checking a second row gives a count of 2
                // and hides rename, while unchecking the last checked row gives 0 and restores the
                // browsing bar.
                var count = 0
                for (i in 0 until getCurrentList().size) {
                    if (getCurrentList().get(i).isSelected && !getCurrentList().get(i).isDisabled) {
                        count++
                    }
                }

                if (count >= 2) {
                    findViewCached<TextView>(R.id.tv_rename).visibility = View.GONE
                } else {
                    findViewCached<TextView>(R.id.tv_rename).visibility = View.VISIBLE
                }

                if (count == 0) {
                    findViewCached<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                    findViewCached<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                    findViewCached<LinearLayout>(R.id.ly_search).visibility = View.GONE
                    findViewCached<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                } else {
                    findViewCached<LinearLayout>(R.id.ly_buttom_action).visibility = View.VISIBLE
                    findViewCached<LinearLayout>(R.id.ly_top).visibility = View.GONE
                    findViewCached<LinearLayout>(R.id.ly_search).visibility = View.GONE
                    findViewCached<LinearLayout>(R.id.ly_top_file).visibility = View.VISIBLE
                }
            }
        }
        // A row tap is handed to RowClickAction together with the tapped position.
        adapter.setOnItemClickListener { madapter, view, i ->
            runAction(requireActivity()) { RowClickAction(this@DocumentListFragment, i)() }
        }
        val sortView = findViewCached<ImageView>(R.id.iv_sort)
        ClickUtil.setOnClick(sortView, object : ClickUtil.OnClickListener {
            override fun onClick() {
                runAction(requireActivity()) {
                    // Sorts the shown list in place with NameComparator, then refreshes every row
                    // because any position may have moved.
                    getCurrentList().sortWith(NameComparator())
                    adapter.notifyDataSetChanged()
                }
            }
        })
        findViewCached<ImageView>(R.id.iv_add_fold).setOnClickListener {
            runAction(requireActivity()) { NewFolderAction(this@DocumentListFragment)() }
        }
    }

    /**
     * A retry just repeats the query.
     */
    override fun onRetry() {
        loadDocuments()
    }

    private fun loadDocuments() {
        try {
            // Results come back through fileList, which is observed in observeViewModel. An
            // exception thrown here is swallowed.
            mViewModel?.queryFileList()
        } catch (e: Exception) {
        }
    }

    private fun updateListByType() {
        // Sorts the current level in place: 0 newest time first, 1 oldest time first, 2 latest
        // updateTime first, 3 earliest updateTime first, 4 name ascending and 5 name descending.
        // Descending orders come from an ascending stable sort followed by a reverse, so items
        // with equal keys swap their earlier relative order. For example, with pageType 0 the
        // times 5, 1, 3 sort to 1, 3, 5 and reverse to 5, 3, 1. Any other value keeps the order
        // and only refreshes.
        when (pageType) {
            0 -> {
                getCurrentList().sortWith(compareBy { it.time })
                getCurrentList().reverse()
            }
            1 -> getCurrentList().sortWith(compareBy { it.time })
            2 -> {
                getCurrentList().sortWith(compareBy { it.updateTime })
                getCurrentList().reverse()
            }
            3 -> getCurrentList().sortWith(compareBy { it.updateTime })
            4 -> getCurrentList().sortWith(compareBy { it.name })
            5 -> {
                getCurrentList().sortWith(compareBy { it.name })
                getCurrentList().reverse()
            }
        }
        adapter.notifyDataSetChanged()
    }

    private fun showSortDialog() {
        // Built once with the argument 1 and reused; a rename shows it while the save runs, and
        // the keyEvent observer dismisses it.
        if (sortDialog == null) {
            sortDialog = SortDialog(
                requireActivity(),
                1
            )
        }
        sortDialog!!.show(childFragmentManager)
    }

    /**
     * position indexes the list of the current level, and type is compared against "renmae_fold"
     * and "renmae_fifle" and passed on to updateFile. The listener is replaced on every call, so
     * it captures this call's position and type.
     */
    internal fun showRenameDialog(position: Int, type: String) {
        if (renameDialog == null) {
            renameDialog = InputDialog(
                requireActivity(),
                "重命名",
                text = getCurrentList()[position].name
            )
        }
        renameDialog!!.setOnInputConfirmListener(object : InputDialog.OnInputConfirmListener {
            override fun onInputConfirm(content: String) {
                // Picks the top-level item to save: selectedPosition at depth 1 or 2, replaced by
                // position at depth 0.
                var index = selectedPosition
                if (type == "renmae_fold") {
                    moreFoldDialog?.dismiss()
                    showSortDialog()
                } else if (type == "renmae_fifle") {
                    if (index == 0) {
                        showSortDialog()
                    }
                    findViewCached<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                    findViewCached<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                    findViewCached<LinearLayout>(R.id.ly_search).visibility = View.GONE
                    findViewCached<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                    adapter.checkAll(false)
                }
                if (currentTab == 0) {
                    index = position
                    getCurrentList()[position].name = content
                    getCurrentList()[position].updateTime = System.currentTimeMillis()
                } else if (currentTab == 1) {
                    getCurrentList()[position].name = content
                    getCurrentList()[position].updateTime = System.currentTimeMillis()
                    val gson = Gson()
                    // 子目录内容以 JSON 形式保存在上级文件夹中
                    val parent = documents[selectedPosition]
                    val json = gson.toJson(childDocuments)
                    parent.children = json
                } else if (currentTab == 2) {
                    getCurrentList()[position].name = content
                    getCurrentList()[position].updateTime = System.currentTimeMillis()
                    val gson = Gson()
                    // At depth 2 the subfolder's list goes into its parent first, and only then is
                    // childDocuments serialized into the root, so the root's JSON contains the new
                    // name. For example, with selectedPosition 3 and checkedCount 1,
                    // childTwoDocuments is written into childDocuments[1].children, then
                    // childDocuments into documents[3].children, and documents[3] is saved.
                    val parent = childDocuments[checkedCount]
                    val json = gson.toJson(childTwoDocuments)
                    parent.children = json
                    val root = documents[selectedPosition]
                    val rootJson = gson.toJson(childDocuments)
                    root.children = rootJson
                }
                // At depth 1 or 2 this saves the open top-level folder carrying the rewritten
                // JSON.
                mViewModel.updateFile(documents[index], type)
                // When keyEvent carries either rename type, closes the pending dialog and redraws
                // only the renamed row.
                mViewModel.keyEvent.observe(this@DocumentListFragment) { s ->
                    if (s != null && (s == "renmae_fifle" || s == "renmae_fold")) {
                        sortDialog?.dismiss()
                        getCurrentList()
                        adapter.notifyItemChanged(position)
                    }
                }
            }
        })

        renameDialog!!
            .show()
        // Refreshes the title and text after showing, because the reused dialog still holds the
        // name it was first built with.
        renameDialog!!.setup("重命名", text = getCurrentList()[position].name)
    }

    /**
     * Returns to the top level with new empty lists and browsing bars, then queries again. The
     * adapter is not given the empty list here; the fileList observer hands it the new data once
     * the query delivers.
     */
    private fun resetState() {
        isRefreshing = true
        childDocuments = ArrayList()
        childTwoDocuments = ArrayList()
        currentTab = 0
        selectedPosition = 0
        checkedCount = 0
        currentList = ArrayList()
        documents = ArrayList()
        findViewCached<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        findViewCached<LinearLayout>(R.id.ly_search).visibility = View.GONE
        findViewCached<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        findViewCached<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        findViewCached<TextView>(R.id.tv_back_level).visibility = View.GONE
        findViewCached<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
        findViewCached<ImageView>(R.id.iv_search).visibility = View.VISIBLE
        loadDocuments()
    }

    /** Deletes the checked rows of the current level; a nested level saves its top-level folder. */
    internal fun deleteFile() {
        // Takes checked rows whether or not they are disabled. They are removed through the alias
        // before any serialization, so the saved JSON no longer contains them.
        val selected = getCurrentList().filter { it.isSelected }
        getCurrentList().removeAll(selected)
        // At the top level each removed item is deleted on its own. Nested levels repeat the
        // innermost-first write-back used by rename and then make one update of
        // documents[selectedPosition].
        if (currentTab == 0) {
            selected.forEach { mViewModel.deleteFile(it, "delete_fifle") }
        } else {
            if (currentTab == 2) childDocuments[checkedCount].children = Gson().toJson(childTwoDocuments)
            documents[selectedPosition].children = Gson().toJson(childDocuments)
            mViewModel.updateFile(documents[selectedPosition], "delete_fifle")
        }
        findViewCached<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        findViewCached<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        findViewCached<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        adapter.checkAll(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        isRefreshing = true
        pageType = 0
        // Only the top level is queried again; at depth 1 or 2 no query is made. Setting pageType
        // to 0 makes the next updateListByType order by newest time first.
        if (currentTab == 0) {
            loadDocuments()
        } else {
            findViewCached<SmartRefreshLayout>(R.id.sry_content).ንልንኛልዊ()
        }
        findViewCached<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        findViewCached<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        findViewCached<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        findViewCached<LinearLayout>(R.id.ly_search).visibility = View.GONE
    }

    /**
     * Rebinds currentList to the list for currentTab on every call and returns that same instance,
     * so callers change the backing data directly. Because resetState and the fileList observer
     * replace documents with new objects, this rebinding keeps currentList from pointing at a list
     * that has been dropped.
     */
    internal fun getCurrentList(): MutableList<FileItem> {
        when (currentTab) {
            0 -> currentList = documents
            1 -> currentList = childDocuments
            2 -> currentList = childTwoDocuments
        }
        return currentList
    }

    override fun observeViewModel() {
        // Null emissions are ignored. The emitted list becomes documents as it is, not a copy, so
        // later sorting and edits work on that instance; checks are cleared because the rows are
        // new.
        mViewModel.fileList.observe(this) { list ->
            if (list != null) {
                findViewCached<SmartRefreshLayout>(R.id.sry_content).ንልንኛልዊ()
                documents = list
                // 按创建时间倒序
                list.sortWith(Comparator { o, o1 -> compareValues(o.time, o1.time) })
                documents.reverse()
                currentList = documents
                adapter.updateData(currentList)
                adapter.checkAll(false)
            }
        }
    }

    internal fun getType(index: Int): String {
        // Indexes 1 to 10 each map to their own label; 0 and every other value fall back to the
        // default label.
        return when (index) {
            1 -> "电子证件"
            2 -> "文字提取"
            3 -> "红酒识别"
            4 -> "二维码扫描"
            5 -> "格式转换"
            6 -> "拍照翻译"
            7 -> "车辆合格证识别"
            8 -> "地标识别"
            9 -> "车型识别"
            10 -> "印章识别"

            else -> "文档扫描"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 清理资源类字段
        clearViewCache()
    }

    /**
     * Looks up an id at most once per view hierarchy, but caches only views that were found, so a
     * missing id is looked up again on every call. The cast to T is unchecked, so a wrong T fails
     * only where the caller uses the result.
     */
    private fun <T : View?> findViewCached(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = this.view?.findViewById<View>(id)
            view?.let { viewCache[id] = it }
        }
        return view as T
    }

    // 清理View缓存
    private fun clearViewCache() {
        viewCache.clear()
    }
}
