package com.fenbelix.textpreview

import common.ui.util.ToastUtils
import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.rx.scan.quick.R
import com.elvoro.klkdfd.photodetail.FolderManageActivity
import data.db.bean.FileItem
import app.widget.common.InputDialog

/**
 * 新建文件夹名称输入监听器。
 *
 * 当用户在输入弹窗中输入文件夹名称并点击确认后被调用，
 * 根据 [FolderSaveDialog] 当前所处的步骤层级（step）插入不同位置：
 *
 * ## step == 0：创建一级目录
 * 直接在根目录下新建一个空的文件夹项（level=0, childrenJson=""），
 * 插入数据库后自动刷新列表。
 *
 * ## step == 1：在已选一级目录中创建二级目录
 * 在 [FolderSaveDialog.displayItems] 中追加新的文件夹项，
 * 并将该项加入 [FolderSaveDialog.childSource]，
 * 然后用 Gson 将更新后的子项列表序列化回所选一级目录的 childrenJson 字段，
 * 最终通过 CameraViewModel.updateFile 更新数据库中的对应记录。
 *
 * @param dialog 持有弹窗上下文的 [FolderSaveDialog] 实例
 */
class FolderNameListener(private val dialog: FolderSaveDialog) :
    InputDialog.OnInputConfirmListener {

    @SuppressLint("SuspiciousIndentation")
    override fun onInputConfirm(content: String) {
        // Only the empty string is rejected; a name made of spaces passes.
        if (content.isEmpty()) {
            // 用户未输入名称，提示并中断流程
            ToastUtils.show("文件夹名称不能为空")
            return
        }
        // Outside FolderManageActivity nothing is created, matching the guard in loadFolders.
        if (dialog.mContext !is FolderManageActivity) return

        // There is no branch for step 2. Creation is disabled there, and a confirm does nothing.
        when (dialog.step) {
            // ── 等级0：在根目录创建新的一级目录 ──
            0 -> {
                val folderItem = FileItem()
                folderItem.isFolder = true
                folderItem.name = content
                folderItem.time = System.currentTimeMillis()
                folderItem.level = 0  // 一级目录层级为 0
                // An empty childrenJson makes onItemClick treat this folder as having no children.
                folderItem.children = ""  // 新建目录的 childJson 默认为空
                dialog.showNewFolderDialog()
                // 调用 ViewModel 插入数据库，插入完成后通知 onInsertResult 刷新列表
                dialog.mViewModel.insertFile(folderItem, "dialog_insert")
                // The "dialog_insert" tag lets the observer ignore keyEvent values from
                // other operations.
                dialog.mViewModel.keyEvent
                    .observe(dialog) { data -> onInsertResult(dialog, data) }
            }

            // ── 等级1：在已选一级目录下创建子目录 ──
            1 -> {
                val folderItem = FileItem()
                folderItem.isFolder = true
                folderItem.name = content
                folderItem.time = System.currentTimeMillis()
                folderItem.level = 1  // 二级目录层级为 1
                (dialog.displayItems as MutableList<FileItem>).add(folderItem)
                // 同时加入完整子项列表
                (dialog.childSource as MutableList<FileItem>).add(folderItem)
                // 序列化最新的 childSource（含文件）到所选一级目录的 childrenJson 字段中
                val gson = Gson()
                val selectedFolderItem: FileItem = dialog.folders!![dialog.selectedIndex]
                // The parent is changed in memory before updateFile. Going back to step 0 and
                // choosing it again reparses this JSON, which is childSource with the new folder
                // included.
                selectedFolderItem.children = gson.toJson(dialog.childSource)
                dialog.showNewFolderDialog()
                // 更新数据库中父目录的 childrenJson，完成后通知 onUpdateResult
                dialog.mViewModel.updateFile(
                    dialog.folders!![dialog.selectedIndex], "dialog_update"
                )
                // The "dialog_update" tag lets the observer ignore keyEvent values from
                // other operations.
                dialog.mViewModel.keyEvent
                    .observe(dialog) { data -> onUpdateResult(dialog, data) }
            }
        }
    }

    /**
     * 创建一级目录的数据库写入结果回调。
     *
     * 当 type 为 "dialog_insert" 时表示插入成功，执行以下刷新操作：
     *  1. 清空本地 folders 列表
     *  2. 调用 loadFolders 重新加载
     *  3. 显示文档列表视图（RecyclerView）、隐藏空状态视图
     *  4. 关闭新建文件夹弹窗
     *
     * @param dialog 持有弹窗上下文的 [FolderSaveDialog] 实例
     * @param type   数据库操作回调标识，"dialog_insert" 表示插入成功
     */
    private fun onInsertResult(dialog: FolderSaveDialog, type: String?) {
        if (type == "dialog_insert") {
            // onFoldersLoaded appends, so folders is replaced with an empty ArrayList first to
            // avoid duplicates.
            dialog.folders = ArrayList()
            dialog.loadFolders()
            dialog.requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =
                View.VISIBLE
            dialog.requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
            dialog.newFolderDialog?.dismiss()
        }
    }

    private fun onUpdateResult(dialog: FolderSaveDialog, type: String?) {
        if (type == "dialog_update") {
            // The list is shown because displayItems now holds at least the new folder.
            dialog.requireView().findViewById<RecyclerView>(R.id.ry_save_index).visibility =
                View.VISIBLE
            dialog.requireView().findViewById<LinearLayout>(R.id.lt_empty).visibility = View.GONE
            dialog.adapter.notifyDataSetChanged()
            dialog.newFolderDialog?.dismiss()
        }
    }
}
