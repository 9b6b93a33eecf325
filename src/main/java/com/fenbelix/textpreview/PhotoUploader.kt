/*
 * A dialog fragment that maps each menu row to a numeric action and passes it to the callback
 * after dismissing itself. Rename first opens an InputDialog and reports only once a name is
 * confirmed.
 */
package com.fenbelix.textpreview

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.widget.common.InputDialog
import com.elvoro.klkdfd.photodetail.PhotoDetailActivity
import com.rx.scan.quick.R
import com.welbeno.camera.DefaultDialogFragment

/**
 * Share menu of a document's [images]: 0 save as PDF, 1 save to the gallery, 2 open or share the files,
 * 3 rename (content is the new name). The choice goes to [SelectListener].
 */
class PhotoUploader(private val activity: FragmentActivity, val images: List<String>?) : DefaultDialogFragment() {
    private var callback: SelectListener? = null
    override val layoutId = R.layout.dialog_photo_uploader

    fun interface SelectListener {
        fun onSelectAction(selectType: Int, content: String)
    }

    fun setCallback(callback: SelectListener?) {
        this.callback = callback
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        // The type is the list index: tv_pdf gives 0, tv_png gives 1 and tv_open gives 2, so
        // reordering this list changes the codes the callback sees.
        listOf(R.id.tv_pdf, R.id.tv_png, R.id.tv_open).forEachIndexed { type, id ->
            view.findViewById<View>(id).setOnClickListener { dismiss(); callback?.onSelectAction(type, "") }
        }
        view.findViewById<View>(R.id.tv_rename).setOnClickListener {
            dismiss()
            // The input is prefilled with the current title only when the host is
            // PhotoDetailActivity; otherwise null is passed.
            val input = InputDialog(activity, "重命名", (activity as? PhotoDetailActivity)?.photo?.title)
            input.setOnInputConfirmListener(object : InputDialog.OnInputConfirmListener {
                override fun onInputConfirm(content: String) {
                    callback?.onSelectAction(3, content)
                }
            })
            input.show()
        }
        // Cancel closes the menu without calling the callback.
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }
}
