/*
 * Lets the user pick a target image format in a bottom sheet and hides the button of the source
 * format, so the same format cannot be picked again. Each format button writes its trimmed label
 * into targetFormat and clears the opposite radio group, so the last tap wins. Confirm either
 * hands the choice to the registered OnFormatSelectedListener and dismisses, or shows a toast when
 * nothing has been picked. A banner ad is placed in fl_container when an activity context is
 * present.
 */
package app.ui.export

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.bx.scan.kuaiwen.R

import app.ads.base.banner.AdHelper
import app.core.ToastUtil

class FormatPickerDialog(context: Context, format: String?) : BaseBottomSheetDialog(context) {
    override val layoutId: Int = 2131427415
    // 将source类型赋值给成员变量
    var sourceFormat: String?
    override val customView: Void?
        get() = null
    // 目标格式
    var targetFormat = ""

    override val customTitleView: Void?
        get() = null
    override fun getHeightRatio(): Float {
        return 0.8f
    }

    init {
        this.sourceFormat = format
    }
    /**
     * Each click handler below reads its label from the view, not a fixed string. The jpg, png,
     * bmp and webp buttons clear rg_format_two, while heic, gif and auto clear rg_format_one, so a
     * tap in one group unchecks whatever was checked in the other.
     */
    override fun initView() {
        // 初始化视图
        (findViewById<View>(R.id.tv_title) as TextView).text = "目标格式"
        (findViewById<View>(R.id.tv_cancle) as TextView).setOnClickListener { v: View? ->
            dismiss()
        }
        // Only these exact lowercase names match, so "JPG", an unknown name or null hides nothing
        // and every button stays visible. The auto button is never hidden.
        when (sourceFormat) {
            "jpg" -> (findViewById<View>(R.id.rb_jpg) as RadioButton).visibility = View.GONE
            "png" -> (findViewById<View>(R.id.rb_png) as RadioButton).visibility = View.GONE
            "bmp" -> (findViewById<View>(R.id.rb_bmp) as RadioButton).visibility = View.GONE
            "webp" -> (findViewById<View>(R.id.rb_webp) as RadioButton).visibility = View.GONE
            "heic" -> (findViewById<View>(R.id.rb_heic) as RadioButton).visibility = View.GONE
            "gif" ->  (findViewById<View>(R.id.rb_gif) as RadioButton).visibility = View.GONE
        }

        (findViewById<View>(R.id.rb_jpg) as RadioButton).setOnClickListener { v: View? ->
            targetFormat = (findViewById<View>(R.id.rb_jpg) as RadioButton).text.toString().trim()
            (findViewById<View>(R.id.rg_format_two) as RadioGroup).clearCheck()
        }
        (findViewById<View>(R.id.rb_png) as RadioButton).setOnClickListener { v: View? ->
            targetFormat = (findViewById<View>(R.id.rb_png) as RadioButton).text.toString().trim()
            (findViewById<View>(R.id.rg_format_two) as RadioGroup).clearCheck()
        }
        (findViewById<View>(R.id.rb_bmp) as RadioButton).setOnClickListener { v: View? ->
            targetFormat = (findViewById<View>(R.id.rb_bmp) as RadioButton).text.toString().trim()
            (findViewById<View>(R.id.rg_format_two) as RadioGroup).clearCheck()
        }
        (findViewById<View>(R.id.rb_webp) as RadioButton).setOnClickListener { v: View? ->
            targetFormat = (findViewById<View>(R.id.rb_webp) as RadioButton).text.toString().trim()
            (findViewById<View>(R.id.rg_format_two) as RadioGroup).clearCheck()
        }
        (findViewById<View>(R.id.rb_heic) as RadioButton).setOnClickListener { v: View? ->
            targetFormat = (findViewById<View>(R.id.rb_heic) as RadioButton).text.toString().trim()
            (findViewById<View>(R.id.rg_format_one) as RadioGroup).clearCheck()
        }
        (findViewById<View>(R.id.rb_gif) as RadioButton).setOnClickListener { v: View? ->
            targetFormat = (findViewById<View>(R.id.rb_gif) as RadioButton).text.toString().trim()
            (findViewById<View>(R.id.rg_format_one) as RadioGroup).clearCheck()
        }
        (findViewById<View>(R.id.rb_auto) as RadioButton).setOnClickListener { v: View? ->
            targetFormat = (findViewById<View>(R.id.rb_auto) as RadioButton).text.toString().trim()
            (findViewById<View>(R.id.rg_format_one) as RadioGroup).clearCheck()
        }
        (findViewById<View>(R.id.tv_confirm) as TextView).setOnClickListener { v: View? ->
            if (formatListener != null) {
                // 把选择的类型回调出去
                if (targetFormat.isEmpty()) {
                    // targetFormat starts empty, so confirming before any format tap lands here
                    // and the sheet stays open.
                    ToastUtil.show("请选择转换格式")
                } else {
                    // The argument is the label text of the last tapped button and is never empty
                    // at this point.
                    formatListener!!.onFormatSelected(targetFormat)
                    dismiss()
                }
            }
        }

        // The banner is shown only when activityContext is non-null. Without it the sheet works
        // the same, just with no ad.
        val activity = this.activityContext as Activity?
        if (activity != null) {
            val viewGroup = findViewById<FrameLayout>(R.id.fl_container)
            AdHelper.showBanner(activity, viewGroup, 1)
        }
    }

    /**
     * While this is null, confirm does nothing at all: no toast, no callback and no dismiss.
     */
    private var formatListener: OnFormatSelectedListener? = null

    fun setOnFormatSelectedListener(onClickListen: OnFormatSelectedListener) {
        this.formatListener = onClickListen
    }

    interface OnFormatSelectedListener {
        /**
         * From this dialog the value is always a non-empty button label, even though the parameter
         * is nullable.
         */
        fun onFormatSelected(format: String?)
    }
}
