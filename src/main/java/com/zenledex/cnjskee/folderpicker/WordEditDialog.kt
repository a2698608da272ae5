/*
 * Shows a list of WordsResultBean entries one at a time in an editable text field, with paging
 * between entries, copy, share, a panel toggle and a finish action. currentIndex is 1-based and is
 * shared by the text watcher, the paging handlers and updateNavigationButtons; each of them reads
 * the entry at currentIndex - 1. Edits are written back into the entry as the user types, so they
 * survive paging. The caller hears about back, finish, previous and next through ActionListener
 * codes 0, 1, 3 and 4.
 */
package com.zenledex.cnjskee.folderpicker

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
import com.bx.scan.kuaiwen.R
import com.fenbetra.cnxmsj.epskks.WordsResultBean
import app.core.ShareHelper
import app.ads.base.banner.AdHelper
import app.common.util.view.CommonUtils
import app.core.ToastUtil

class WordEditDialog() :
    BaseDialogFragment() {
    /**
     * Set only by the two-argument constructor. It is the context for AdHelper, the clipboard
     * service and ShareHelper.
     */
    private lateinit var activity: Activity
    /**
     * The text watcher calls setWords on these same bean objects, so the caller's list holds the
     * edited text.
     */
    var wordsResults: MutableList<WordsResultBean>? = null

    /** The app's constructor; the framework re-creates a shown dialog with the one without arguments. */
    constructor(activity: Activity, wordsResults: MutableList<WordsResultBean>?) : this() {
        this.activity = activity
        this.wordsResults = wordsResults
    }

    /**
     * 1-based position of the shown entry. Code that reads the list uses currentIndex - 1, so 1
     * means element 0.
     */
    private var currentIndex: Int = 1


    /**
     * Codes sent by this dialog: 0 back, 1 finish, 3 previous, 4 next.
     */
    interface ActionListener {
        fun onAction(actionCode: Int)
    }

    var listener: ActionListener? = null

    /**
     * initViews uses requireView(), so it can only run once the content view exists, as it does
     * here.
     */
    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    @SuppressLint("SuspiciousIndentation")
    fun initViews() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }

        // Copied to a local val so that the non-null, non-empty check smart-casts for the rest of
        // the block.
        val list = wordsResults
        if (!list.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.et_content).setText(list[currentIndex - 1].getWords())
            // With one entry, no counter text is set and the index row keeps its layout
            // visibility. With three entries, the counter shows 1/3.
            if (list.size > 1) {
                requireView().findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_photo_number).text = "$currentIndex/${list.size}"
            }
            requireView().findViewById<TextView>(R.id.tv_photo_number).isSelected = false
            requireView().findViewById<TextView>(R.id.tv_check_photo).setOnClickListener { onCheckPhotoClick(it) }
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setOnClickListener { onPrevPhotoClick(it) }
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setOnClickListener { onNextPhotoClick(it) }
            // The arrows start as the first entry needs them: no previous one.
            updateNavigationButtons()
        }
        requireView().findViewById<TextView>(R.id.tv_copy).setOnClickListener { onCopyClick(it) }
        requireView().findViewById<TextView>(R.id.tv_share).setOnClickListener { onShareClick(it) }
        requireView().findViewById<LinearLayout>(R.id.ly_complte).setOnClickListener { onCompleteClick(it) }

        requireView().findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // 编辑后的文字写回当前条目
            override fun afterTextChanged(s: Editable?) {
                // getOrNull skips an index outside the list. Stored text is trimmed. The setText
                // calls in the paging handlers also fire this watcher, which writes the loaded
                // text back in trimmed form.
                wordsResults?.getOrNull(currentIndex - 1)?.setWords(s.toString().trim())
            }
        })
    }

    /**
     * 导航按钮外观修改
     */
    fun updateNavigationButtons() {

        // There are three cases. At the first entry only next is enabled, at the last only
        // previous is enabled, and otherwise both are enabled. For example, with 3 entries, index
        // 2 takes the else branch. Each case also sets its own icons.
        if (currentIndex == 1) {
            // 禁用上一步按钮并更改图标
            requireView().findViewById<ImageView>(R.id.iv_back_photo).isEnabled = false
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(2131492879)
            // 启用下一步按钮并更改图标
            requireView().findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(2131492922)
        } else if (currentIndex == wordsResults!!.size) {
            // 启用上一步按钮并更改图标
            requireView().findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(2131492878)
            // 禁用下一步按钮并更改图标
            requireView().findViewById<ImageView>(R.id.iv_next_photo).isEnabled = false
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(2131492923)
        } else {
            // 启用上一步按钮并更改图标
            requireView().findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(2131492878)
            // 启用下一步按钮并更改图标
            requireView().findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(2131492922)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onCopyClick(view: View) {
        // The copy runs inside the block handed to AdHelper.showConfirm, so it happens only if and
        // when that helper invokes the block.
        AdHelper.showConfirm(activity) {
            // 将文本复制到剪贴板
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the current field content, trimmed, rather than the stored bean.
            val clip = ClipData.newPlainText("文字提取", requireView().findViewById<EditText>(R.id.et_content).text.toString().trim())
            clipboard.setPrimaryClip(clip)
            ToastUtil.show("复制成功")

        }
    }

    private fun onShareClick(view: View) {
        AdHelper.showConfirm(activity)  {
            ShareHelper.share(activity, requireView().findViewById<EditText>(R.id.et_content).text.toString().trim())

        }
    }

    private fun onCheckPhotoClick(view: View) {
        // Flips the selected state first, then branches on the new value. Hiding ly_content waits
        // for the AdHelper block, while restoring it happens at once.
        requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected = !requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected
        if (requireView().findViewById<TextView>(R.id.tv_check_photo).isSelected) {
            AdHelper.showConfirm(activity) {
                requireView().findViewById<TextView>(R.id.tv_check_photo).setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    resources.getDrawable(2131492936), null)
                requireView().findViewById<TextView>(R.id.tv_check_photo).text = "隐藏图片"
                requireView().findViewById<LinearLayout>(R.id.ly_content).visibility = View.GONE
                CommonUtils.pulse(requireView().findViewById<TextView>(R.id.tv_check_photo))
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_check_photo).setCompoundDrawablesWithIntrinsicBounds(
                null, null,
                resources.getDrawable(2131492901), null)
            requireView().findViewById<TextView>(R.id.tv_check_photo).text = "校验图片"
            requireView().findViewById<LinearLayout>(R.id.ly_content).visibility = View.VISIBLE
        }
    }

    private fun onCompleteClick(view: View) {
        AdHelper.showConfirm(activity) {
            // dismiss is called only when a listener is set, so without one the dialog stays open.
            if (listener != null) {
                listener?.onAction(1)
                dismiss()
            }
        }
    }

    private fun onBackClick(view: View) {
        // Only notifies the listener; this handler does not dismiss the dialog.
        listener?.onAction(0)
    }

    private fun onPrevPhotoClick(view: View) {
        // 上一步按钮点击事件
        currentIndex--
        requireView().findViewById<TextView>(R.id.tv_photo_number).text = "$currentIndex/${wordsResults!!.size}"
        // Loading the next entry through setText triggers afterTextChanged, which stores the
        // trimmed text back into that same entry.
        requireView().findViewById<EditText>(R.id.et_content).setText(wordsResults!![currentIndex - 1].getWords())
        updateNavigationButtons()
        listener?.onAction(3)
    }

    private fun onNextPhotoClick(view: View) {
        // 下一步按钮点击事件
        currentIndex++
        requireView().findViewById<TextView>(R.id.tv_photo_number).text = "$currentIndex/${wordsResults!!.size}"
        requireView().findViewById<EditText>(R.id.et_content).setText(wordsResults!![currentIndex - 1].getWords())
        updateNavigationButtons()
        listener?.onAction(4)
    }

    override fun getLayoutId(): Int {
        // Layout resource id handed to BaseDialogFragment for the dialog's content view.
        return 2131427406
    }
}
