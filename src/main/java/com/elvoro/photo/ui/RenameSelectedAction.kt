/*
 * Calls fragment.showRenameDialog with the index of each selected item in the current list;
 * several selections mean several calls, an empty list none.
 */
package com.elvoro.photo.ui

class RenameSelectedAction(private val fragment: DocumentListFragment) : () -> Unit {
    override fun invoke() {
        if ((fragment.getCurrentList() != null) && (fragment.getCurrentList().size > 0)) {
            for (i in fragment.getCurrentList().indices) {
                if (fragment.getCurrentList().get(i).isSelected()) {
                    fragment.showRenameDialog(i, "renmae_fifle") //选中项显示重命名弹窗
                }
            }
        }
    }
}
