/*
 * Collects feedback on a form and submits it through FeedbackViewModel: a category picked in a
 * radio group, free text and an 11-character phone number. initView wires the listeners.
 * onFeedbackTypeChanged records the category in feedbackType, and onSubmitClicked reads it when it
 * builds the request. The view model's result string arrives through observeViewModel, which
 * toasts it and closes the screen. A reusable contact dialog copies a fixed string to the
 * clipboard. Every screen view is reached through findCachedView.
 */
package com.elvoro.photo.ui

import common.data.prefs.Prefs
import common.ui.util.ToastUtils
import common.ui.util.TitleBarHelper
import common.ui.util.TextUtil
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.teltanix.rertyh.FeedbackViewModel
import com.dffggh.jkmnlo.FeedbackRequest
import com.rx.scan.quick.R
import com.elvoro.klkdfd.seedff.BaseActivity2

import org.koin.androidx.viewmodel.ext.android.getViewModel
class FeedbackActivity : BaseActivity2<FeedbackViewModel>() {
    /**
     * Created on the first showContactDialog call and then reused for the life of the activity.
     */
    private var feedbackDialog: Dialog? = null
    // 1 = suggestion, 2 = complaint, 3 = fault, 99 = other
    private var feedbackType = 1
    /**
     * Keyed by view id. Only non-null lookups are stored, so an id missing from the layout is
     * searched again on every call.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    private fun onBackClicked(v: View) {
        finish()
    }

    private fun onSubmitResult(message: String) {
        ToastUtils.show(message)
        finish()
    }

    /**
     * Opens the contact dialog.
     */
    private fun onContactServiceClick(v: View) {
        showContactDialog()
    }

    private fun onCloseClicked(v: View) {
        finish()
    }

    /**
     * Only wired to a button inside feedbackDialog, so the dialog exists whenever this runs.
     */
    private fun onDialogCancelClicked(v: View) {
        feedbackDialog!!.dismiss()
    }

    /**
     * Maps each radio id to a type code and gives the checked button default_text_color and the
     * other three white. For example, checking rb_gz stores 3 and colours only rb_gz. An id
     * outside the four leaves feedbackType and all colours unchanged.
     */
    private fun onFeedbackTypeChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.rb_jy -> {
                feedbackType = 1
                TextUtil.setTextColor(findCachedView(R.id.rb_jy) as RadioButton, resources.getColor(R.color.default_text_color))
                TextUtil.setTextColor(findCachedView(R.id.rb_ts) as RadioButton, resources.getColor(R.color.white))
                TextUtil.setTextColor(findCachedView(R.id.rb_gz) as RadioButton, resources.getColor(R.color.white))
                TextUtil.setTextColor(findCachedView(R.id.rb_qt) as RadioButton, resources.getColor(R.color.white))
            }

            R.id.rb_ts -> {
                feedbackType = 2
                TextUtil.setTextColor(findCachedView(R.id.rb_jy) as RadioButton, resources.getColor(R.color.white))
                TextUtil.setTextColor(findCachedView(R.id.rb_ts) as RadioButton, resources.getColor(R.color.default_text_color))
                TextUtil.setTextColor(findCachedView(R.id.rb_gz) as RadioButton, resources.getColor(R.color.white))
                TextUtil.setTextColor(findCachedView(R.id.rb_qt) as RadioButton, resources.getColor(R.color.white))
            }

            R.id.rb_gz -> {
                feedbackType = 3
                TextUtil.setTextColor(findCachedView(R.id.rb_jy) as RadioButton, resources.getColor(R.color.white))
                TextUtil.setTextColor(findCachedView(R.id.rb_ts) as RadioButton, resources.getColor(R.color.white))
                TextUtil.setTextColor(findCachedView(R.id.rb_gz) as RadioButton, resources.getColor(R.color.default_text_color))
                TextUtil.setTextColor(findCachedView(R.id.rb_qt) as RadioButton, resources.getColor(R.color.white))
            }

            R.id.rb_qt -> {
                feedbackType = 99
                TextUtil.setTextColor(findCachedView(R.id.rb_jy) as RadioButton, resources.getColor(R.color.white))
                TextUtil.setTextColor(findCachedView(R.id.rb_ts) as RadioButton, resources.getColor(R.color.white))
                TextUtil.setTextColor(findCachedView(R.id.rb_gz) as RadioButton, resources.getColor(R.color.white))
                TextUtil.setTextColor(findCachedView(R.id.rb_qt) as RadioButton, resources.getColor(R.color.default_text_color))
            }
        }
    }

    /**
     * Puts a fixed plain-text clip on the system clipboard, replacing any current clip, then
     * toasts on the application context.
     */
    private fun onCopyQqClicked(v: View) {
        val clipData =
            ClipData.newPlainText("Label", "100000000")
        (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(clipData)
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
    }

    private fun onSubmitClicked(v: View) {
        // The raw, untrimmed text must be exactly 11 characters and pass TextUtil.isMobile, so a
        // number with a leading or trailing space is rejected here.
        if ((findCachedView(R.id.et_phone) as android.widget.EditText).text.toString().length == 11 && TextUtil.isMobile((findCachedView(R.id.et_phone) as android.widget.EditText).text.toString())) {
            // Empty or whitespace-only text in et_idea shows a toast and returns before any
            // request is built. For example, "   " trims to blank.
            if (TextUtil.isBlank((findCachedView(R.id.et_idea) as android.widget.EditText).text.toString().trim { it <= ' ' }) || TextUtil.isBlank((findCachedView(R.id.et_phone) as android.widget.EditText).text.toString().trim { it <= ' ' }) || (findCachedView(R.id.et_phone) as android.widget.EditText).text.toString().length != 11) {
                ToastUtils.show(
                    "\u53cd\u9988\u5185\u5bb9\u6216\u8005\u8054\u7cfb\u4eba\u4e0d\u80fd\u4e3a\u7a7a"
                )
                return
            }
            // Content and contact are sent trimmed, appSource is a fixed string, and the type is
            // whatever the radio group last stored.
            val req = FeedbackRequest()
            req.appSource = "kstwsm"
            req.appVersion = (TextUtil.getVersionName())
            req.deviceId = (TextUtil.getDeviceId())
            req.content = (findCachedView(R.id.et_idea) as android.widget.EditText).text.toString().trim { it <= ' ' }
            req.contactInformation = (findCachedView(R.id.et_phone) as android.widget.EditText).text.toString().trim { it <= ' ' }
            req.feedbackType = feedbackType
            // The outcome is not handled here. It comes back as a message through the LiveData
            // observed in observeViewModel.
            viewModel.submitFeedback(req)
        }else{
            // Reached when the phone text is not exactly 11 characters or fails TextUtil.isMobile.
            ToastUtils.show(
                "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801"
            )
        }

    }

    /**
     * Marks both Prefs flags true each time this screen initialises, then sets up the title bar
     * and all listeners.
     */
    override fun initView(savedInstanceState: Bundle?) {
        Prefs.put("isFirst", true)
        Prefs.put("isFirst1", true)
        TitleBarHelper.setup(
            this,
            findCachedView(R.id.rl_top) as RelativeLayout
        )

        TitleBarHelper.setFullScreen(this, false)

        (findCachedView(R.id.iv_back) as ImageView).setOnClickListener { onBackClicked(it) }

        (findCachedView(R.id.tv_title) as TextView).text = "意见反馈"

        // The title comes from the "feedbackTitle" extra when that extra is non-empty. Null or ""
        // keeps the default title set just above.
        var feedbackTitle: String? = null
        if (intent != null) {
            feedbackTitle = intent.getStringExtra("feedbackTitle")
        }

        if (!feedbackTitle.isNullOrEmpty()) {
            (findCachedView(R.id.tv_title) as TextView).text = if (intent != null) intent.getStringExtra("feedbackTitle") else null
        } else {
            (findCachedView(R.id.tv_title) as TextView).text = "意见反馈"
        }

        (findCachedView(R.id.et_idea) as android.widget.EditText).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable) {

            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            // The limit check uses the raw length, so the toast fires on every edit while the text
            // is 200 characters or longer, counting spaces. The counter below uses the trimmed
            // length instead.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                val str = (findCachedView(R.id.et_idea) as EditText).text.toString()
                if (str.length >= 200) {
                    ToastUtils.show("已达到最大输入限制")
                }
                // The counter shows the trimmed length, e.g. "  ab " gives 2/200, and 0/200 when the
                // trimmed text is empty.
                if ((findCachedView(R.id.et_idea) as EditText).text.toString().trim().isNotEmpty()) {
                    (findCachedView(R.id.tv_number) as TextView).text = "${(findCachedView(R.id.et_idea) as EditText).text.toString().trim().length}/200"
                } else (findCachedView(R.id.tv_number) as TextView).text = "0/200"
            }

        })

        (findCachedView(R.id.et_phone) as EditText).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable) {

            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Input in the phone field is only checked at submit time.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        (findCachedView(R.id.rg_feedback) as RadioGroup).setOnCheckedChangeListener { group, checkedId -> onFeedbackTypeChanged(group,checkedId) }

        (findCachedView(R.id.iv_back) as ImageView).setOnClickListener { onCloseClicked(it) }

        (findCachedView(R.id.tv_commit) as TextView).setOnClickListener { onSubmitClicked(it) }

        (findCachedView(R.id.tv_lxkf) as TextView).setOnClickListener { onContactServiceClick(it) }
    }

    /**
     * Resolves the view model through Koin's getViewModel for FeedbackViewModel.
     */
    override fun createViewModel(): FeedbackViewModel? {
        return getViewModel(clazz = FeedbackViewModel::class)
    }

    /**
     * Observing with the activity as lifecycle owner means messages are delivered only while the
     * screen is active. Each message toasts and finishes the activity.
     */
    override fun observeViewModel() {
        viewModel.submitResult().observe(this,{onSubmitResult(it)})
    }

    /**
     * The Dialog object is built once, but the content view and both button listeners are set
     * again on every show. The cancel and copy buttons therefore always belong to the layout
     * currently inflated.
     */
    private fun showContactDialog() {
        if (feedbackDialog == null) {
            feedbackDialog = Dialog(this, R.style.MyTransitionTheme)
        }
        feedbackDialog!!.setContentView(R.layout.dialog_contact)
        feedbackDialog!!.findViewById<View>(R.id.tv_cancel).setOnClickListener { onDialogCancelClicked(it) }
        feedbackDialog!!.findViewById<View>(R.id.tv_copy).setOnClickListener { onCopyQqClicked(it) }
        // A touch outside the dialog cancels it, just as the cancel button does.
        feedbackDialog!!.setCanceledOnTouchOutside(true)
        feedbackDialog!!.show()
    }

    override fun initData() {
    }

    /**
     * Layout that every findCachedView id is looked up in.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    // Looks a view up once and keeps it for later calls
    fun findCachedView(resId: Int): View? {
        var v = viewCache[resId]
        if (v == null) {
            v = findViewById(resId)
            if (v != null) viewCache[resId] = v
        }
        return v
    }
}
