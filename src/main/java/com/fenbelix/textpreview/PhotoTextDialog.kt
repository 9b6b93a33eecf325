/*
 * Shows a list of WordsResultBean entries one at a time in an editable text field, with
 * previous/next paging, copy, share, a content-hiding toggle and a complete action. The 1-based
 * currentIndex is shared by the paging handlers, the text watcher and updatePageButtons, so all of
 * them read and write the same entry. Edits are written back into the entry objects of
 * wordsResults. Actions are reported to actionListener as integer codes, and only the complete
 * action dismisses the dialog itself.
 */
package com.fenbelix.textpreview

import common.ui.util.ToastUtils
import common.io.FileUtil
import common.ui.util.onToggleOn
import common.ui.util.runAction
import com.welbeno.camera.DefaultDialogFragment
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.recognition.model.WordsResultBean
import com.rx.scan.quick.R

/**
 * wordsResults is changed in place through setWords. When it is null, the edit field is left empty
 * and no paging or toggle handlers are attached.
 */
class PhotoTextDialog(val activity: Activity, var wordsResults: List<WordsResultBean>?) : DefaultDialogFragment() {
    var actionListener: OnActionListener? = null
    /**
     * Page numbers are 1-based, so the list index is always currentIndex - 1; for example, page 2
     * of 3 reads wordsResults[1].
     */
    private var currentIndex: Int = 1  //当前页下标
    override val layoutId: Int get() {
        return R.layout.dialog_photo_text_preview
    }
    override fun initViews(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This local function only forwards to setupViews, which looks up every widget through
        // requireView.
        fun onCreate(
        ) {
            setupViews()
        }
        onCreate()
    }
    @SuppressLint("SuspiciousIndentation")
    fun setupViews() {
        //返回
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener{fun onBackClick(view: View) {
            // Back only reports code 0; closing the dialog is left to the listener.
            actionListener?.onActionSelected(0)
        }
            onBackClick(it)
        }
        //默认显示第一页
        if (wordsResults != null) {
            // The first entry is shown because currentIndex starts at 1.
            requireView().findViewById<EditText>(R.id.et_content).setText((wordsResults!![currentIndex - 1]).getWords())
            //有多页就显示页面选择器
            if (wordsResults!!.size > 1) {
                // The page selector appears only for two or more entries; with one entry, the
                // previous and next buttons keep their layout defaults.
                requireView().findViewById<LinearLayout>(R.id.ly_selector_index).setVisibility(View.VISIBLE)
                // This label reads as page/total, for example "1/3".
                requireView().findViewById<TextView>(R.id.tv_photo_number).setText(currentIndex.toString() + "/" + wordsResults!!.size)
                updatePageButtons()
            }
            //标签切换
            requireView().findViewById<TextView>(R.id.tv_photo_number).setSelected(false)

            //图片隐藏

        requireView().findViewById<TextView>(R.id.tv_check_photo).setOnClickListener{
            fun toggleContentVisibility(view: View) {
                // Each click flips the selected state. The selected state shows the on icon, hides
                // ly_content and calls onToggleOn, while the unselected state restores the off
                // icon and shows ly_content again.
                requireView().findViewById<TextView>(R.id.tv_check_photo).setSelected(requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected().not());

                if (requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected()) {
                    requireView().findViewById<TextView>(R.id.tv_check_photo).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.switch_on_svg), null)
                    requireView().findViewById<TextView>(R.id.tv_check_photo).setText("隐藏图片")
                    requireView().findViewById<LinearLayout>(R.id.ly_content).setVisibility(View.GONE)
                    requireView().findViewById<TextView>(R.id.tv_check_photo).onToggleOn()
                }else {
                    requireView().findViewById<TextView>(R.id.tv_check_photo).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.switch_off_svg), null)
                    requireView().findViewById<TextView>(R.id.tv_check_photo).setText("校验图片")
                    requireView().findViewById<LinearLayout>(R.id.ly_content).setVisibility(View.VISIBLE)
                }
                }
                toggleContentVisibility(it)
            }

            //上一页
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setOnClickListener{
                fun onPrevClick(view: View) {
                    // There is no lower-bound check here. The button is disabled on page 1 by
                    // updatePageButtons. The index changes before setText, so the text watcher
                    // fired by setText writes into the newly shown entry, not the previous one.
                    currentIndex--
                    requireView().findViewById<TextView>(R.id.tv_photo_number).setText(currentIndex.toString() + "/" + wordsResults!!.size).also {
                        //更新页面内容
                        (requireView().findViewById<EditText>(R.id.et_content).setText((wordsResults!![currentIndex - 1]).getWords()))
                    }
                    //更新按钮状态
                    updatePageButtons()
                    // Code 3 means previous page.
                    actionListener?.onActionSelected(3)
                }
                onPrevClick(it)
            }
            //下一页
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setOnClickListener{
                fun onNextClick(view: View) {
                    // As with previous, the upper bound is kept only by updatePageButtons
                    // disabling this button on the last page.
                    currentIndex++
                    requireView().findViewById<TextView>(R.id.tv_photo_number).setText(currentIndex.toString() + "/" + wordsResults!!.size).also {
                        //更新页面内容
                        (requireView().findViewById<EditText>(R.id.et_content).setText((wordsResults!![currentIndex - 1]).getWords()))
                    }
                    //更新按钮状态
                    updatePageButtons()

                    // Code 4 means next page.
                    actionListener?.onActionSelected(4)
                }
                onNextClick(it)
            }
        }
        //复制
        requireView().findViewById<TextView>(R.id.tv_copy).setOnClickListener{
            fun onCopyClick(view: View) {
                runAction(activity){
                    val clipboard: ClipboardManager = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The trimmed field text is copied, so leading and trailing whitespace never
                    // reach the clipboard.
                    val clip: ClipData = ClipData.newPlainText("文字提取", requireView().findViewById<EditText>(R.id.et_content).getText().toString().trim().toString())
                    clipboard.setPrimaryClip(clip)
                    ToastUtils.show("复制成功")
                }
            }
            onCopyClick(it)
        }
        //分享
        requireView().findViewById<TextView>(R.id.tv_share).setOnClickListener{
            fun onShareClick(view: View) {
                runAction(activity){
                    // Shares the same trimmed text that copy would use.
                    FileUtil.shareText(activity!!, requireView().findViewById<EditText>(R.id.et_content).getText().toString().trim().toString())
                }
            }
            onShareClick(it)
        }
        //完成
        requireView().findViewById<LinearLayout>(R.id.ly_complte).setOnClickListener{
            fun onCompleteClick(view: View) {
                runAction(activity){
                    // Reporting code 1 and dismissing both happen only when a listener is set;
                    // without one, complete does nothing.
                    actionListener?.apply {
                        onActionSelected(1)
                        this@PhotoTextDialog.dismiss()
                    }
                }
            }
            onCompleteClick(it)
        }

        //EditText监听
        requireView().findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {  //输入时也会触发
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable?) {  //输入完成时触发；
                // This also fires for the programmatic setText in paging, so every displayed entry
                // is stored back trimmed. For example, "  ab " becomes "ab" as soon as that page
                // is shown.
                wordsResults!![currentIndex - 1].setWords(s.toString().trim().toString())
            }
        })
    }




    /** 更新分页按钮状态 */
    fun updatePageButtons() {
        // Page 1 is checked before the last page. With 3 pages, page 1 disables previous, page 3
        // disables next, and page 2 enables both. With a single entry, the first branch would
        // still enable next, but this method is only called when there are two or more entries.
        if (currentIndex == 1) {
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setEnabled(false)
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.lefton_disable_svg)

            requireView().findViewById<ImageView>(R.id.iv_next_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.righton_enable_svg)
        }
        else if (currentIndex == wordsResults!!.size) {
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.lefton_enable_svg)

            requireView().findViewById<ImageView>(R.id.iv_next_photo).setEnabled(false)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.righton_disable_svg)
        }
        else {
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.lefton_enable_svg)

            requireView().findViewById<ImageView>(R.id.iv_next_photo).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.righton_enable_svg)
        }
    }


    /**
     * The codes sent are 0 for back, 1 for complete, 3 for previous and 4 for next.
     */
    interface OnActionListener {
        fun onActionSelected(position: Int)
    }
}
