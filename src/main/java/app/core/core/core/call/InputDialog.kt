/*
 * A plain Dialog whose title, hint and input type are set in onCreate from the constructor values.
 * The listener is read only when confirm is tapped, so it may be set after show. Both setters
 * write onConfirm, so only the last call counts.
 */
package app.core.core.core.call

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import com.bx.scan.kuaiwen.R

/**
 * Asks for the fake caller's name (type 0) or number (type 1), or for a text under the given
 * title and hint, and hands the text to the listener.
 */
class InputDialog(activity: Activity, private val type: Int) : Dialog(activity) {
    private var onConfirm: ((String) -> Unit)? = null
    private var title: String? = null
    private var hint: String? = null

    /**
     * With the primary constructor hint stays null, and onCreate then sets the input's hint to
     * null.
     */
    constructor(activity: Activity, title: String, hint: String) : this(activity, 0) {
        this.title = title
        this.hint = hint
    }

    interface Callback {
        fun onNameConfirmed(content: String)
    }

    fun setOnConfirmListener(listener: (String) -> Unit) {
        onConfirm = listener
    }

    fun setCallback(callback: Callback) {
        onConfirm = callback::onNameConfirmed
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input)
        val input = findViewById<EditText>(R.id.et_content)
        if (type == 1) {
            findViewById<TextView>(R.id.tv_title).text = "来电号码"
            input.inputType = InputType.TYPE_CLASS_PHONE
        }
        // A given title replaces the type-1 text set just above.
        title?.let { findViewById<TextView>(R.id.tv_title).text = it }
        input.hint = hint
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // The dialog closes before the listener runs, and the listener gets the text as typed,
            // which may be empty.
            dismiss()
            onConfirm?.invoke(input.text.toString())
        }
    }
}
