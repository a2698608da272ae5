/*
 * Shows a centred dialog where the user taps one of three tiles to save content as PDF, DOC or
 * text, then confirms. A tile click records its type in selectedType and highlights only its own
 * icon. Confirm sends id and content to the matching FileUtil writer and passes the writer's
 * return value to OnFileSavedListener. The dialog closes on confirm whether or not a listener is
 * set.
 */
package app.ui.export

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.bx.scan.kuaiwen.R

import app.ads.base.banner.AdHelper
import app.core.FileUtil
import app.core.ViewClickHelper

/**
 * 保存文件弹窗
 */
class SaveFileDialog(private val activity: Activity, private val id: Long?, private val content: String?) : Dialog(activity, 2131755530) {
    /**
     * This can be assigned only through setOnFileSavedListener. While it is null, confirm writes
     * no file and just closes the dialog.
     */
    var listener: OnFileSavedListener? = null
        private set
    private var ivPdf: ImageView? = null
    private var ivDoc: ImageView? = null
    private var ivTxt: ImageView? = null
    /**
     * 0 means nothing is chosen yet; confirm then writes a text file, as for 3.
     */
    private var selectedType = 0 // 1=PDF, 2=DOC, 3=TXT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427419)

        // A tap outside or the back key closes the dialog without calling the listener or writing
        // anything.
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        val window = window
        // Centres the window and swaps its default background for a transparent one, so only the
        // inflated layout is drawn.
        window!!.attributes.gravity = Gravity.CENTER
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // This must follow setContentView, because initView looks up its views in that layout.
        initView()
    }

    fun initView() {
        val viewGroup = findViewById<FrameLayout>(R.id.fl_n)
        AdHelper.showBanner(activity, viewGroup, 1)

        ivPdf = findViewById(R.id.iv_pdf)
        ivDoc = findViewById(R.id.iv_doc)
        ivTxt = findViewById(R.id.iv_txt)

        // 2131493015 为选中背景,2131493004 为未选中背景
        val llPdf = findViewById<View>(R.id.rl_pdf)
        // Each tile handler sets its own icon to the selected background and resets the other two.
        // A later tap on another tile therefore moves the highlight instead of adding a second
        // one.
        ViewClickHelper.onClick(llPdf, object: ViewClickHelper.OnEvent {
            override fun onEvent() {
                selectedType = 1
                ivPdf!!.setBackgroundResource(2131493015)
                ivDoc!!.setBackgroundResource(2131493004)
                ivTxt!!.setBackgroundResource(2131493004)
            }
        })

        val llDoc = findViewById<View>(R.id.rl_doc)
        ViewClickHelper.onClick(llDoc, object: ViewClickHelper.OnEvent {
            override fun onEvent() {
                selectedType = 2
                ivPdf!!.setBackgroundResource(2131493004)
                ivDoc!!.setBackgroundResource(2131493015)
                ivTxt!!.setBackgroundResource(2131493004)
            }
        })

        val llTxt = findViewById<View>(R.id.rl_txt)
        ViewClickHelper.onClick(llTxt, object: ViewClickHelper.OnEvent {
            override fun onEvent() {
                selectedType = 3
                ivPdf!!.setBackgroundResource(2131493004)
                ivDoc!!.setBackgroundResource(2131493004)
                ivTxt!!.setBackgroundResource(2131493015)
            }
        })

        val tvSure = findViewById<View>(R.id.tv_sure)
        ViewClickHelper.onClick(tvSure, object: ViewClickHelper.OnEvent {
            override fun onEvent() {
                if (listener != null) {
                    if (listener!= null) {
                        // 执行保存文件逻辑
                        val fileName = when (selectedType) {
                            1 -> FileUtil.writePdfToFile(activity, id!!, content)
                            2 -> FileUtil.writeDocToFile(activity, id!!, content)
                            else -> FileUtil.writeTxtToFile(activity, id!!, content)
                        }
                        // The listener gets whatever the chosen writer returns, which the
                        // signature allows to be null.
                        listener!!.onFileSaved(fileName)
                    }
                }
                // This runs in every case, so one confirm tap always closes the dialog, saved or
                // not.
                dismiss()
            }
        })
    }
    interface OnFileSavedListener {
        fun onFileSaved(filePath: String?)
    }
    fun setOnFileSavedListener(listener: OnFileSavedListener?) {
        this.listener = listener
    }

}
