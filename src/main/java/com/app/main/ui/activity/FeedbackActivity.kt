/*
 * Feedback screen where the user picks a category, types content and an 11-character phone number,
 * and submits them to FeedbackViewModel as a FeedbackRequest. onInitData wires every view
 * listener. The radio group keeps feedbackType and the button tints in step, and onSubmitClick
 * reads feedbackType when it builds the request. The result comes back through the view model's
 * feedback LiveData, observed in observeViewModel, which shows it as a toast and closes the
 * screen. A lazily created contact dialog is shared by showFeedbackDialog, its button handlers and
 * onDestroy.
 */
package com.app.main.ui.activity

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

import com.scanner.app.ui.base.BaseVmActivity
import com.bx.scan.kuaiwen.R
import com.app.filesync.FeedbackViewModel
import com.fenbetra.cnxmsj.epskks.FeedbackRequest

import app.core.AppInfo
import app.core.ConfigStore
import app.core.DeviceInfo
import app.core.StatusBarUtil
import app.core.StringUtils
import app.core.ToastUtil
import org.koin.androidx.viewmodel.ext.android.getViewModel
import support.util.view.ViewTint

class FeedbackActivity : BaseVmActivity<FeedbackViewModel>() {
    /**
     * Category code sent with the request: 1, 2, 3 or 99, set by the radio group. It starts at 1,
     * the same value as the rb_jy branch, so a submit without touching the group sends 1.
     */
    private var feedbackType = 1
    /**
     * Null until the first showFeedbackDialog call, which creates it; later calls reuse the same
     * instance.
     */
    private var dialog: Dialog? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {}

    override fun onInitData(savedInstanceState: Bundle?) {
        // Both flags are written as true each time this screen initializes its data.
        ConfigStore.put("isFirst",true)
        ConfigStore.put("isFirst1",true)
        StatusBarUtil.setTopBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.setStatusBarMode(this, false)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { view: View -> onBackClick(view) }
        findViewById<TextView>(R.id.tv_title).setText("意见反馈")
        // A non-empty "feedbackTitle" intent extra replaces the default title; a missing or empty
        // one keeps it.
        if (intent?.getStringExtra("feedbackTitle").isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_title).setText("意见反馈")
        }else{
            findViewById<TextView>(R.id.tv_title).setText( intent?.getStringExtra("feedbackTitle"))
        }
        findViewById<EditText>(R.id.et_idea)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Checks the untrimmed length, so the toast repeats on every change while the
                    // text is 200 characters or longer.
                    if (findViewById<EditText>(R.id.et_idea).getText().length >= 200) {
                        ToastUtil.show("已达到最大输入限制")
                    }
                    // The counter shows the trimmed length, so typing "  hello " gives "5/200".
                    // When the trimmed text is empty the counter keeps its previous value.
                    val trim = findViewById<EditText>(R.id.et_idea).getText().toString().trim()
                    if (!trim.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tv_number).text = (findViewById<EditText>(R.id.et_idea).getText().toString().trim())
                            .length.toString() + "/200"
                    }
                }

                override fun afterTextChanged(s: Editable) {
                }
            })
        // Both callbacks are empty; the phone field is only read when the user submits.
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
            }
        })
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { group, checkedId ->
            onFeedbackTypeChanged(
                group,
                checkedId
            )
        }
        // This listener replaces the one set earlier on the same back view; both handlers just
        // finish the activity.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { view: View -> onCloseClick(view) }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener { view: View ->
            onSubmitClick(
                view
            )
        }
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener { view: View ->
            onContactServiceClick(
                view
            )
        }
    }

    override fun onDestroy() {
        // The contact dialog is closed with the screen, so its window does not outlive it.
        dialog?.dismiss()
        super.onDestroy()
    }

    override fun createViewModel(): FeedbackViewModel {
        return getViewModel<FeedbackViewModel>()
    }

    override fun observeViewModel() {
        // Every value the view model posts is shown as a toast and then ends the screen, whatever
        // the string says.
        viewModel.feedback.observe(this) { str -> onSubmitResult(str) }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onSubmitResult(result: String) {
        ToastUtil.show(result)
        finish()
    }

    /**
     * Each branch sets feedbackType, tints the checked button with color_main and tints the other
     * three with color_33. For example, checking rb_qt sets 99 and highlights only rb_qt. An id
     * outside these four changes neither feedbackType nor the tints.
     */
    private fun onFeedbackTypeChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.rb_jy ->{
                feedbackType = 1
                ViewTint.tintButton(
                    findViewById<RadioButton>(R.id.rb_jy),
                    resources.getColor(R.color.color_main)
                )
                ViewTint.tintButton(
                    findViewById<RadioButton>(R.id.rb_ts),
                    resources.getColor(R.color.color_33)
                )
                ViewTint.tintButton(
                    findViewById<RadioButton>(R.id.rb_gz),
                    resources.getColor(R.color.color_33)
                )
                ViewTint.tintButton(
                    findViewById<RadioButton>(R.id.rb_qt),
                    resources.getColor(R.color.color_33)
                )
            }

            R.id.rb_ts ->{
                feedbackType = 2
                ViewTint.tintButton(
                    findViewById<RadioButton>(R.id.rb_jy),
                    resources.getColor(R.color.color_33)
                )
                ViewTint.tintButton(
                    findViewById<RadioButton>(R.id.rb_ts),
                    resources.getColor(R.color.color_main)
                )
                ViewTint.tintButton(
                    findViewById<RadioButton>(R.id.rb_gz),
                    resources.getColor(R.color.color_33)
                )
                ViewTint.tintButton(
                    findViewById<RadioButton>(R.id.rb_qt),
                    resources.getColor(R.color.color_33)
                )
            }

            R.id.rb_gz -> {
                feedbackType = 3
                ViewTint.tintButton(
                    findViewById<RadioButton>(R.id.rb_jy),
                    resources.getColor(R.color.color_33)
                )
                ViewTint.tintButton(
                    findViewById<RadioButton>(R.id.rb_ts),
                    resources.getColor(R.color.color_33)
                )
                ViewTint.tintButton(
                    findViewById<RadioButton>(R.id.rb_gz),
                    resources.getColor(R.color.color_main)
                )
                ViewTint.tintButton(
                    findViewById<RadioButton>(R.id.rb_qt),
                    resources.getColor(R.color.color_33)
                )
            }

            R.id.rb_qt -> {
                feedbackType = 99
                ViewTint.tintButton(
                    findViewById<RadioButton>(R.id.rb_jy),
                    resources.getColor(R.color.color_33)
                )
                ViewTint.tintButton(
                    findViewById<RadioButton>(R.id.rb_ts),
                    resources.getColor(R.color.color_33)
                )
                ViewTint.tintButton(
                    findViewById<RadioButton>(R.id.rb_gz),
                    resources.getColor(R.color.color_33)
                )
                ViewTint.tintButton(
                    findViewById<RadioButton>(R.id.rb_qt),
                    resources.getColor(R.color.color_main)
                )
            }
        }
    }

    /**
     * Checks run in order, and the first one that fails shows its toast and returns without
     * calling the view model. The request gets the trimmed content and phone text.
     */
    private fun onSubmitClick(view: View) {
        val phoneNum: String
        phoneNum = findViewById<EditText>(R.id.et_phone).text.toString()
        // The phone number must have exactly 11 characters and pass StringUtils.isValidPhone. This runs
        // before the empty-content check, so a bad number is reported first even when the content
        // is also empty.
        if (phoneNum.length != 11 || !StringUtils.isValidPhone(phoneNum)) {
            ToastUtil.show("请输入正确的手机号码")
            return
        }
        // "Empty" here means empty after trimming characters up to and including space, the same
        // trim used when the request fields are filled.
        if (StringUtils.isEmpty(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }) || StringUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString()
                .trim { it <= ' ' })
        ) {
            ToastUtil.show("反馈内容或者联系人不能为空")
            return
        }
        if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11) {
            ToastUtil.show("反馈内容或者联系人不能为空")
            return
        }
        val feedbackRequest = FeedbackRequest()
        // Apart from the two user inputs, the request carries a fixed source tag, the app version
        // name and the device id.
        feedbackRequest.appSource ="kwsm"
        feedbackRequest.appVersion = AppInfo.getAppVersionName()
        feedbackRequest.deviceId = DeviceInfo.getDeviceId()

        feedbackRequest.content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
        feedbackRequest.contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
        feedbackRequest.feedbackType = feedbackType
        // The outcome is not handled here; it arrives through the feedback observer set in
        // observeViewModel.
        viewModel.loadFeedback(feedbackRequest)
    }

    private fun onContactServiceClick(view: View) {
        showFeedbackDialog()
    }

    /**
     * The dialog object is reused, but each call sets its content view again and re-attaches both
     * click listeners, so every show starts from a freshly inflated layout. Tapping outside the
     * dialog dismisses it.
     */
    fun showFeedbackDialog() {
        if (dialog == null) {
            dialog = Dialog(this, R.style.DialogStyle)
        }
        dialog!!.setContentView(R.layout.dialog_contact_service)
        dialog!!.findViewById<View>(R.id.bt_cancel_dialog).setOnClickListener {
                onDialogCancelClick(
                    it
                )
            }
        dialog!!.findViewById<View>(R.id.iv_copy).setOnClickListener { view: View ->
                onCopyQqClick(
                    view
                )
            }
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    private fun onDialogCancelClick(view: View) {
        // dialog is non-null here because this handler is only attached inside showFeedbackDialog,
        // after the dialog has been created.
        dialog!!.dismiss()
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onCopyQqClick(view: View) {
        // Puts a fixed plain-text value on the clipboard under the label "Label", then confirms
        // with a short toast that uses the application context.
        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", "123456789"))
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
    }
}
