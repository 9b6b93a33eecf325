/*
 * Lets the user pick a destination for a document in up to two folder levels and create folders on
 * the way. Top-level folders come from CameraViewModel through loadFolders and onFoldersLoaded. A
 * folder's children are stored as a Gson JSON string in its children field and are parsed only
 * when that folder is clicked. The public step field (0, 1 or 2) drives onItemClick, the back
 * button, the save button and FolderNameListener, which also reads and writes selectedIndex,
 * displayItems and childSource. The save button passes this whole selection state to
 * SaveConfirmListener and then always closes the dialog.
 */
package com.fenbelix.textpreview

import common.ui.util.ClickUtil
import com.welbeno.camera.DefaultDialogFragment
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.teltanix.rertyh.CameraViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.folder.adapter.FolderAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rx.scan.quick.R
import com.elvoro.klkdfd.photodetail.FolderManageActivity
import data.db.bean.FileItem
import app.widget.common.InputDialog

/**
 * 目标文件夹选择弹窗。
 *
 * 用于保存文档或移动文档时选择目标位置，支持：
 * - 一级目录浏览（显示顶层文件夹）
 * - 进入二级目录（选择子文件夹作为保存位置）
 * - 新建文件夹（通过输入弹窗）
 * - 回退操作（返回上一级目录选择界面）
 *
 * 选择结果通过 [SaveConfirmListener] 回调返回给调用方。
 *
 * @param mContext     上下文，仅当为 [FolderManageActivity] 时才加载和新建文件夹
 * @param mViewModel 相机/文件 ViewModel，用于查询和插入文件夹
 * @param type         弹窗用途：2 表示移动文档；为 1 时点击保存不触发回调
 */
class FolderSaveDialog constructor(
    val mContext: Context,
    val mViewModel: CameraViewModel,
    val type: Int = 0
) :
    DefaultDialogFragment() {

    // ═══════════════════════════════════════════════
    //  内部状态（所有属性）
    // ═══════════════════════════════════════════════

    /** 从 ViewModel 查询到的原始文件列表（含文件夹和文件） */
    private var sourceFolders: List<FileItem>? = null

    /** 一级目录中的文件夹列表（过滤自 sourceFolders） */
    var folders: List<FileItem> = ArrayList()

    /** 进入二级目录后，展示的子文件夹列表 */
    var displayItems: List<FileItem> = ArrayList()

    /** 选中一级目录下的完整子项列表（含文件夹和文件） */
    var childSource: List<FileItem> = ArrayList()

    /** 选中子目录下的子项列表 */
    private var selectedItems: List<FileItem> = ArrayList()

    /** 当前步骤：0=仅一级目录，1=一级+子目录选择中，2=已选中二级目录 */
    var step: Int = 0

    /** 用户在一级目录中选中的文件夹索引 */
    var selectedIndex = 0

    /** 用户在子目录中选中的文件夹索引 */
    private var selectedChild = 0

    /** 目录列表适配器 */
    lateinit var adapter: FolderAdapter

    /** 点击确认保存后的回调监听器 */
    var listener: SaveConfirmListener? = null

    /** 新建文件夹弹窗实例（复用而非每次新建） */
    var newFolderDialog: LoadingDialog? = null

    // ═══════════════════════════════════════════════
    //  回调接口
    // ═══════════════════════════════════════════════

    /**
     * 保存确认回调。用户点击保存时触发。
     *
     * @param folderId    一级目录文件夹 ID（ folders[selectedIndex].id ）
     * @param folders     当前展示的一级目录列表
     * @param step        保存时所处的步骤层级（0/1/2）
     * @param selectedIndex 用户选中的一级目录索引
     * @param selectedChild 用户选中的子目录索引
     * @param childSource 选中一级目录下的完整子项列表
     * @param selectedItems 选中子目录下的子项列表
     */
    fun interface SaveConfirmListener {
        /**
         * folderId is always folders[selectedIndex].id, even at step 2 where the chosen target is
         * a subfolder. An implementation must combine step, selectedChild, childSource and
         * selectedItems to reach the deeper level. At step 0 selectedIndex is 0 unless a folder
         * was entered earlier and then left, in which case it still holds that folder's index.
         */
        fun onConfirm(
            folderId: Int,
            folders: List<FileItem>?,
            step: Int,
            selectedIndex: Int,
            selectedChild: Int,
            childSource: List<FileItem>,
            selectedItems: List<FileItem>
        )
    }

    // ═══════════════════════════════════════════════
    //  生命周期
    // ═══════════════════════════════════════════════

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 初始化视图和数据
        initViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override val layoutId: Int get() {
        // 弹窗布局资源
        return 2131427405
    }

    /**
     * setStyle only takes effect if it is called before the dialog is created, which is why it
     * sits in onCreate and not in initViews.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 无标题弹窗样式
        setStyle(STYLE_NO_TITLE, 2131755734)
    }

    // ═══════════════════════════════════════════════
    //  目录加载
    // ═══════════════════════════════════════════════

    /**
     * 订阅 ViewModel 的文件列表 LiveData，在收到结果后刷新数据。
     *
     * 内部委托给 [onFoldersLoaded] 处理过滤和更新 UI。
     */
    fun loadFolders() {
        // Folders are queried only when the host is FolderManageActivity. With any other context,
        // folders stays empty and the save button only dismisses.
        if (mContext is FolderManageActivity) {
            // The observer below is attached to this newly assigned MutableLiveData, so it starts
            // without any value from earlier queries. LiveData passes its current value to an
            // observer that becomes active, so observing after queryFileList still delivers a
            // result that was already set.
            mViewModel.fileList = MutableLiveData()
            mViewModel.queryFileList()
            mViewModel.fileList.observe(this) { fileItems: List<FileItem>? ->
                onFoldersLoaded(
                    fileItems
                )
            }
        }
    }

    /**
     * 文件列表加载成功后的回调处理。
     *
     * 将原始数据过滤出文件夹，填充到 [folders], 并更新适配器和 UI 状态。
     *
     * @param fileItems 从 ViewModel 查询到的完整文件列表（含文件夹和文件）
     */
    private fun onFoldersLoaded(fileItems: List<FileItem>?) {
        if (fileItems == null) return
        // fileItems keeps both folders and files; only the folders are copied below.
        sourceFolders = fileItems

        // Results are appended, not substituted, so callers reset folders first: initViews and
        // FolderNameListener's insert callback each assign a fresh ArrayList. For example,
        // [folderA, fileB, folderC] adds folderA and folderC.
        for (i in fileItems) {
            if (i.isFolder) {
                (folders as MutableList<FileItem>).add(i)
            }
        }

        adapter.ንኛኛኛልልኛ(folders)
        // Visibility changes only when at least one folder was found; with none, the views keep
        // their current visibility. The RecyclerView gets its adapter only here, so it has no
        // adapter until a load returns a folder.
        if (folders != null && folders!!.size > 0) {
            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.ry_save_index).adapter = adapter
        }
    }

    // ═══════════════════════════════════════════════
    //  初始化
    // ═══════════════════════════════════════════════

    /**
     * 初始化所有视图组件和事件监听。
     *
     * 包括：列表适配器、目录加载、关闭按钮、新建/保存/返回按钮的点击事件注册。
     */
    fun initViews() {
        // 初始化列表数据容器
        folders = ArrayList()
        // Fresh ArrayLists are needed because later code casts folders and displayItems to
        // MutableList and adds to them. childSource and selectedItems are not reset here.
        displayItems = ArrayList()

        // 关闭弹窗
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { v: View ->
            onCloseClick(
                v
            )
        }

        // 初始化列表适配器并设置点击事件
        adapter = FolderAdapter(mContext)
        // This must come after the adapter is assigned, because onFoldersLoaded uses the lateinit
        // adapter and would throw UninitializedPropertyAccessException if it were not yet set.
        loadFolders()

        // 移动操作时修改标题
        if (type == 2) {
            // Only type 2 changes this title. The titles set at step 1 and by the back button
            // always say 保存; only the step 2 title switches to 移动 for type 2.
            requireView().findViewById<TextView>(R.id.tv_title).text = "移动至所有文档"
        }

        // ── 新建文件夹按钮 ──
        ClickUtil.setOnClick(
            requireView().findViewById(R.id.tv_new_create),
            object : ClickUtil.OnClickListener {
                override fun onClick() {
                    // The cast requires mContext to be an Activity, or it throws
                    // ClassCastException. Each click creates a new InputDialog with a new
                    // FolderNameListener.
                    val dialog = InputDialog(
                        mContext as Activity,
                        "新建文件夹",
                        "新建文件夹"
                    )
                    // The listener gets this dialog and reads step to decide where the new folder
                    // goes. At step 0 it inserts a top-level folder. At step 1 it appends to
                    // displayItems and childSource and writes childSource back into
                    // folders[selectedIndex].children.
                    dialog.setOnInputConfirmListener(FolderNameListener(this@FolderSaveDialog))
                    dialog.show()
                }
            })

        // ── 确认保存按钮 ──
        ClickUtil.setOnClick(
            requireView().findViewById(R.id.tv_save),
            object : ClickUtil.OnClickListener {
                override fun onClick() {
                    // 仅当 type != 1 且有文件夹时，才触发保存回调
                    if (type != 1 && folders != null && folders!!.size >= 1) {
                        // This is reached only when type is not 1 and at least one top-level
                        // folder exists, so folders[selectedIndex] has an element as long as
                        // selectedIndex was set from this list.
                        listener?.onConfirm(
                            folders!![selectedIndex].id,
                            folders,
                            step,
                            selectedIndex,
                            selectedChild,
                            childSource,
                            selectedItems
                        )
                    }
                    // The dialog closes on every save click, including when the callback was
                    // skipped.
                    dismiss()
                }
            })

        // ── 返回上级按钮（在步骤 1 和 2 之间切换） ──
        ClickUtil.setOnClick(
            requireView().findViewById(R.id.tv_back_level),
            object : ClickUtil.OnClickListener {
                override fun onClick() {
                    // 步骤 1 -> 步骤 0：从二级目录回退到一级目录
                    if (step == 1) {
                        // Going back to step 0 re-enables creating folders and clears the path
                        // tip. It shows the top-level folders again, or the empty view if there
                        // are none.
                        requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled = true
                        requireView().findViewById<TextView>(R.id.tv_new_create)
                            .setBackgroundResource(2131165383)
                        requireView().findViewById<TextView>(R.id.tv_title).text = "文档保存至'所有文档'"
                        requireView().findViewById<TextView>(R.id.tv_title_tip).text = ""
                        requireView().findViewById<TextView>(R.id.tv_title_tip).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.tv_back_level).visibility =
                            View.GONE
                        if (folders != null && folders!!.size > 0) {
                            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =
                                View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility =
                                View.GONE
                            // The adapter receives folders again, replacing the displayItems list
                            // it showed at step 1.
                            adapter.ንኛኛኛልልኛ(folders)
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility =
                                View.VISIBLE
                        }
                        // step changes only after the step 1 view is restored. The step == 2 test
                        // below reads the new value, so a click at step 1 does not also run that
                        // branch. Because the step 1 test comes first, a click at step 2 moves
                        // back exactly one level.
                        step = 0
                    }
                    // 步骤 2 -> 步骤 1：从目标文件夹选择界面回到子目录选择列表
                    if (step == 2) {
                        // Going back to step 1 rebuilds the step 1 view from
                        // folders[selectedIndex] and the displayItems kept from the earlier click.
                        // selectedChild and selectedItems keep their step 2 values.
                        requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled = true
                        requireView().findViewById<TextView>(R.id.tv_new_create)
                            .setBackgroundResource(2131165383)
                        requireView().findViewById<TextView>(R.id.tv_title).text =
                            "文档保存至'" + folders!![selectedIndex].name + "'"
                        requireView().findViewById<TextView>(R.id.tv_title_tip).text =
                            folders!![selectedIndex].name.toString()
                        requireView().findViewById<TextView>(R.id.tv_title_tip).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_back_level).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_child_title_tip).visibility =
                            View.GONE
                        if (displayItems != null && displayItems!!.size > 0) {
                            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =
                                View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility =
                                View.GONE
                            // displayItems is shown again as it was left, including any folders
                            // FolderNameListener appended at step 1.
                            adapter.ንኛኛኛልልኛ(displayItems)
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility =
                                View.VISIBLE
                        }
                        step = 1
                    }
                }
            })

        // ── 列表项点击事件（逐步进入子目录选择） ──
        adapter.ንንልንንኛ { baseQuickAdapter: BaseQuickAdapter<*, *>, view: View?, i: Int ->
            this.onItemClick(
                baseQuickAdapter, view, i
            )
        }
    }

    // ═══════════════════════════════════════════════
    //  列表项点击处理
    // ═══════════════════════════════════════════════

    /**
     * 文件夹列表项点击回调。根据当前 [step] 执行不同的逻辑：
     *
     * - **step 0**：用户正在选一级目录。选中后进入 step 1，展示该目录下的所有子目录，
     *   保存提示文案变为具体路径，新建按钮允许启用（表示可以在此层级新建子文件夹）。
     *
     * - **step 1**：用户正在选子目录（作为最终保存位置）。选中后进入 step 2，
     *   标题显示完整路径，禁用新建按钮。
     *
     * - **step 2**：已选到最终保存位置，无更深层级。
     *
     * @param baseQuickAdapter 列表适配器（未使用）
     * @param view             被点击的视图项
     * @param i                被点击项的位置索引
     */
    private fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
        // Clicks are ignored while no top-level folder is loaded. This also holds at step 1,
        // because step 1 is only reached by clicking an item of folders.
        if (folders == null || folders!!.size <= 0) {
            return
        }
        // At step 0 the adapter is showing folders, so i is an index into folders and becomes
        // selectedIndex.
        if (step == 0) {
            // ── 等级1：用户选中了一级目录 ──
            selectedIndex = i
            step = 1
            // 允许在此层级新建子文件夹
            requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled = true
            requireView().findViewById<TextView>(R.id.tv_new_create)
                .setBackgroundResource(2131165383)
            requireView().findViewById<TextView>(R.id.tv_title).text =
                "文档保存至'" + folders!![i].name + "'"
            requireView().findViewById<TextView>(R.id.tv_title_tip).text =
                folders!![i].name.toString()
            requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_title_tip).visibility = View.VISIBLE
            // 展开显示该目录下的子文件夹
            displayItems = ArrayList()
            // Both lists are replaced, so children of a previously entered folder do not carry
            // over.
            childSource = ArrayList()
            // A null or empty childrenJson, which folders created at step 0 have, means no
            // children: displayItems and childSource stay empty and the empty state is shown.
            if (folders!![i].children != null && folders!![i].children!!.isNotEmpty()) {
                // The TypeToken supplies the full generic List type to Gson, which cannot read the
                // element type from a plain List class.
                val listType = object : TypeToken<List<FileItem?>?>() {
                }.type
                val childList =
                    Gson().fromJson<List<FileItem>>(folders!![i].children, listType)
                // Only folders become selectable targets, but childSource keeps the full parsed
                // list. For example, children [subfolder X, file Y] gives displayItems [X] and
                // childSource [X, Y]. This keeps file Y when FolderNameListener serializes
                // childSource back into the parent.
                for (j in childList.indices) {
                    // 仅保留文件夹类型（文件不作为可选目标位置）
                    if (childList[j].isFolder) {
                        (displayItems as MutableList<FileItem?>).add(childList[j])
                    }
                }
                childSource = childList
            }
            // The empty view is shown when the chosen folder has no subfolders, even if it does
            // contain files.
            if (displayItems != null && displayItems!!.size > 0) {
                requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
            } else {
                // 该目录下没有子文件夹，显示空状态
                requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.VISIBLE
            }
            // The adapter is switched to displayItems even when the list is empty, so top-level
            // folders are no longer listed at step 1.
            adapter.ንኛኛኛልልኛ(displayItems)
        } else if (step == 1) {
            // ── 等级2：用户选中了子目录（作为最终保存位置） ──
            selectedChild = i
            // At step 1 the adapter is showing displayItems, so i indexes displayItems, not
            // folders. Creating folders is disabled from here, because FolderNameListener only
            // handles steps 0 and 1.
            step = 2
            // 注意：此层级下不能新建文件夹（已精确选定目标路径）
            requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled = false
            requireView().findViewById<TextView>(R.id.tv_new_create)
                .setBackgroundResource(2131165376)
            // 构建完整路径标题：文档保存至'一级目录 > 二级目录'
            requireView().findViewById<TextView>(R.id.tv_title).text = "文档" + (if (type == 2) "移动" else "保存") +
                    "至'" + folders!![selectedIndex].name +
                    '>' +
                    displayItems!![selectedChild].name +
                    '\''
            // The step 2 title shows the full path. For example, with type 2, folder A and
            // subfolder B it reads 文档移动至'A>B'; for any other type, 移动 becomes 保存.
            requireView().findViewById<TextView>(R.id.tv_title_tip).text =
                folders!![selectedIndex].name.toString()
            requireView().findViewById<TextView>(R.id.tv_child_title_tip).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_child_title_tip).text =
                displayItems!![selectedChild].name.toString()
            requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_title_tip).visibility = View.VISIBLE
            // 子目录列表不再展示（已选定终点）
            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
            // 收集选中子目录下的所有子项
            selectedItems = ArrayList()
            // Unlike step 0, every parsed child is kept here, files included. selectedItems stays
            // empty when the subfolder has no children JSON.
            if (displayItems!![selectedChild].children != null && displayItems!![selectedChild].children!!.isNotEmpty()) {
                val listType = object : TypeToken<List<FileItem?>?>() {
                }.type
                val childList = Gson().fromJson<List<FileItem>>(
                    displayItems!![selectedChild].children,
                    listType
                )
                for (j in childList.indices) {
                    (selectedItems as MutableList<FileItem?>).add(childList[j])
                }
            }
        } else {
            // ── 已到达最深层级，无法继续选择 ──
            requireView().findViewById<TextView>(R.id.tv_new_create).isEnabled = false
            // At step 2 the list is hidden, and this branch keeps creating folders disabled and
            // shows the empty view.
            requireView().findViewById<TextView>(R.id.tv_new_create)
                .setBackgroundResource(2131165376)
            requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.VISIBLE
        }
    }

    // ═══════════════════════════════════════════════
    //  外部调用方法
    // ═══════════════════════════════════════════════

    /** 关闭弹窗按钮点击回调。 */
    fun onCloseClick(view: View?) {
        // The dialog closes without calling SaveConfirmListener.
        this.dismiss()
    }

    // ═══════════════════════════════════════════════
    //  新建文件夹弹窗
    // ═══════════════════════════════════════════════

    /**
     * 显示新建文件夹弹窗。
     *
     * 复用已有的 [newFolderDialog] 实例（避免重复创建）。
     */
    fun showNewFolderDialog() {
        if (this.newFolderDialog == null) {
            // One LoadingDialog is created on first use and reused afterwards.
            // FolderNameListener dismisses it once the database write reports back.
            this.newFolderDialog = LoadingDialog(mContext, 1)
        }
        // newFolderDialog is non-null here because the branch above assigns it on first use. It is
        // shown through childFragmentManager, so this dialog fragment is its host.
        this.newFolderDialog!!.show(this.childFragmentManager)
    }
}
