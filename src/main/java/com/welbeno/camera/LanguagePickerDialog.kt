/*
 * Dialog with two wheels for choosing a source and a target language from one shared list; on
 * confirm it reports the names and codes to a listener. initViews calls setupViews once the view
 * exists. setupViews rebuilds both lists, makes each wheel update fromIndex or toIndex, and wires
 * the buttons. The target list drops the auto-detect entry, so the same index points to a
 * different language on each side.
 */
package com.welbeno.camera

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.app.bean.LanguageOption
import com.rx.scan.quick.R

class LanguagePickerDialog(mContext: FragmentActivity? = null) : DefaultDialogFragment() {

    private var listener: OnLanguageSelectedListener? = null
    var fromItems: MutableList<LanguageOption> = mutableListOf()
        private set
    var toItems: MutableList<LanguageOption> = mutableListOf()
        private set
    /**
     * The default of 1 selects the auto-detect entry in fromItems.
     */
    var fromIndex = 1
        private set
    /**
     * The default of 1 is English in toItems, because removing index 1 moves English from index 2
     * to index 1.
     */
    var toIndex = 1
        private set

    private val cachedViews: MutableMap<Int, View> = mutableMapOf()

    override val layoutId = R.layout.dialog_select_language

    fun setOnLanguageSelectedListener(listener: OnLanguageSelectedListener?) {
        this.listener = listener
    }

    fun setupViews() {
        // New lists on each call, so running setup again does not append the languages twice.
        fromItems = mutableListOf()
        toItems = mutableListOf()

        val languages = createLanguages()

        // 设置源语言
        requireView().findViewById<WheelView>(R.id.ry_form).apply {
            setSelectedTextColor(resources.getColor(R.color.colorAccent))
            fromItems.addAll(languages)
            setItems(fromItems)
        }

        // 设置目标语言
        requireView().findViewById<WheelView>(R.id.ry_to).apply {
            setSelectedTextColor(resources.getColor(R.color.colorAccent))
            toItems.addAll(languages)
            // Index 1 is the auto entry from createLanguages; after removing it the list has 21
            // entries.
            toItems.removeAt(1) // 去掉自动检测选项
            setItems(toItems)
        }

        // 监听滚轮选择变化
        requireView().findViewById<WheelView>(R.id.ry_form).setOnWheelViewListener { selectedIndex, item ->
            fromIndex = selectedIndex
        }

        requireView().findViewById<WheelView>(R.id.ry_to).setOnWheelViewListener { selectedIndex, item ->
            toIndex = selectedIndex
        }

        // 取消按钮
        requireView().findViewById<TextView>(R.id.tv_cancle).setOnClickListener { dismiss() }

        // 向下箭头
        requireView().findViewById<ImageView>(R.id.iv_down).setOnClickListener { dismiss() }

        // 确认按钮
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            listener?.let {
                // The listener gets the entries at the last reported indices, or at index 1 on
                // both sides if no wheel moved; dismiss runs whether or not a listener is set.
                if (fromItems.size > 0 && toItems.size > 0) {
                    it.onLanguagesSelected(
                        fromItems[fromIndex].lable,
                        toItems[toIndex].lable,
                        fromItems[fromIndex].content,
                        toItems[toIndex].content
                    )
                }
            }
            dismiss()
        }
    }

    /**
     * Returns a new list of 22 entries on every call, with an entry of two empty strings at each
     * end.
     */
    fun createLanguages(): MutableList<LanguageOption> {
        val languages = mutableListOf<LanguageOption>()
        languages.add(LanguageOption("", ""))
        languages.add(LanguageOption("自动检测", "auto")) // 仅用于源语言
        languages.add(LanguageOption("英语", "en"))
        languages.add(LanguageOption("中文", "zh"))
        languages.add(LanguageOption("日语","jp"))
        languages.add(LanguageOption("韩语","kor"))
        languages.add(LanguageOption("葡萄牙语","pt"))
        languages.add(LanguageOption("法语","fra"))
        languages.add(LanguageOption("德语","de"))
        languages.add(LanguageOption("意大利语","it"))
        languages.add(LanguageOption("西班牙","spa"))
        languages.add(LanguageOption("俄语","ru"))
        languages.add(LanguageOption("荷兰语","nl"))
        languages.add(LanguageOption("马来语","may"))
        languages.add(LanguageOption("瑞典语","swe"))
        languages.add(LanguageOption("印尼语","id"))
        languages.add(LanguageOption("波兰语","pl"))
        languages.add(LanguageOption("罗马尼亚语","rom"))
        languages.add(LanguageOption("土耳其语","tr"))
        languages.add(LanguageOption("希腊语","el"))
        languages.add(LanguageOption("匈牙利语","hu"))
        languages.add(LanguageOption("", ""))
        return languages
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        super.initViews(view, savedInstanceState)
        setupViews()
    }

    override fun clearViewCache() {
        super.clearViewCache()
        cachedViews.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    interface OnLanguageSelectedListener {
        fun onLanguagesSelected(
            fromLanguageName: String,
            toLanguageName: String,
            fromLanguageCode: String,
            toLanguageCode: String
        )
    }
}
