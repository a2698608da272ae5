/*
 * Screen that either creates a new note or edits an existing one, depending on the note_id intent
 * extra. initView reads that extra. In edit mode it asks NoteRepository for the note and fills the
 * title and content fields from the callback. The save button calls saveNote only after
 * AdHelper.showConfirm calls back. saveNote checks the fields, then inserts a new Note or updates
 * the loaded one, and closes the activity from the repository's callback. noteId, note and
 * isNoteLoaded are the state shared between the load callback and the save path.
 */
package com.solvolia.nskks.okskd.nosjs.noskkd

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextClock
import android.widget.TextView
import app.ads.base.banner.AdHelper
import app.core.StatusBarUtil
import app.core.ConfigStore
import app.core.ToastUtil
import app.core.ViewClickHelper
import app.main.module.tool.note.db.Note
import app.core.data.local.note.repository.NoteRepository
import com.solvolia.nskks.okskd.absndj.BaseActivity
import com.bx.scan.kuaiwen.R

class EditNoteActivity : BaseActivity() {

    private var note: Note? = null
    /**
     * Set only inside the loadNote callback, so until that callback runs an existing note cannot
     * be saved.
     */
    private var isNoteLoaded: Boolean = false
    // -1 means a new note is being created
    private var noteId: Int? = -1

    private fun onBackClicked(v: View?) {
        finish()
    }

    /**
     * Empty fields stop the save before the repository is touched: for example, title "a" with
     * empty content shows the content toast and returns. The stored time is the text the TextClock
     * shows at save time, so an edit replaces the note's earlier time with the current clock text.
     */
    private fun saveNote() {
        val title = findViewCached<EditText?>(R.id.et_title)!!.text.toString()
        if (TextUtils.isEmpty(title)) {
            ToastUtil.show("请输入标题！")
            return
        }
        val content = findViewCached<EditText?>(R.id.et_content)!!.text.toString()
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show("请输入内容！")
            return
        }
        // The -1 sentinel chooses insert; any other id, as set by initView, chooses update of the
        // loaded note.
        if (noteId == -1) {
            val newNote = Note()
            newNote.title = findViewCached<EditText?>(R.id.et_title)!!.text.toString()
            newNote.content = findViewCached<EditText?>(R.id.et_content)!!.text.toString()
            newNote.time = findViewCached<TextClock?>(R.id.tc_create_time)!!.text.toString()

            val noteRepository = NoteRepository.getInstance()
            noteRepository.insert(newNote) {
                this@EditNoteActivity.finish()
            }
        } else {
            // False means the load callback has not run yet, so the user is asked to retry instead
            // of the code treating the note as missing.
            if (isNoteLoaded) {
                if (note == null) {
                    ToastUtil.show("未知异常，请退出重试")
                    return
                }
                note!!.title = findViewCached<EditText?>(R.id.et_title)!!.text.toString()
                note!!.content = findViewCached<EditText?>(R.id.et_content)!!.text.toString()
                note!!.time = findViewCached<TextClock?>(R.id.tc_create_time)!!.text.toString()

                val noteRepository = NoteRepository.getInstance()

                noteRepository.update(note!!) {
                    this@EditNoteActivity.finish()
                }
            } else {
                ToastUtil.show("请稍后再试")
            }
        }
    }

    override fun initAd() {
        val flAContainer = findViewCached<FrameLayout?>(R.id.fl_a_container)
        AdHelper.showBanner(this, flAContainer!!, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_note
    }

    override fun initView(savedInstanceState: Bundle?) {
        ConfigStore.put("is_note_native", true)
        ConfigStore.put("isFirst", true)

        val rlTop = findViewCached<RelativeLayout?>(R.id.rl_top)
        StatusBarUtil.setTopBar(this, rlTop!!)
        StatusBarUtil.setStatusBarMode(this, true)

        ConfigStore.put("isFirst", true)

        findViewCached<ImageView?>(R.id.iv_back)!!.setOnClickListener { v: View? ->
            this.onBackClicked(
                v
            )
        }

        // A missing extra gives the default -1, so the screen opens in create mode.
        noteId = intent?.getIntExtra("note_id", -1)
        if (noteId == -1) {
            findViewCached<TextView?>(R.id.tv_title)!!.setText("添加便签")
        } else {
            findViewCached<TextView?>(R.id.tv_title)!!.setText("编辑便签")
            val noteRepository = NoteRepository.getInstance()
            // A null result still sets isNoteLoaded, so the save step reports the
            // unknown-error toast.
            noteRepository.loadNote(noteId!!) { loadedNote: Note? ->
                isNoteLoaded = true
                note = loadedNote

                if (note != null) {
                    findViewCached<EditText?>(R.id.et_title)!!
                        .setText(Editable.Factory.getInstance().newEditable(note!!.title))
                    findViewCached<EditText?>(R.id.et_content)!!.setText(
                        Editable.Factory.getInstance().newEditable(note!!.content)
                    )
                }
            }
        }

        // Saving goes through AdHelper.showConfirm, so saveNote runs only if that helper invokes
        // its callback.
        findViewCached<TextView?>(R.id.tv_add)!!.let {
            ViewClickHelper.onClick(it, object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(this@EditNoteActivity) {
                        saveNote()
                    }
                }
            })
        }
    }

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Each found view is cached by id, so the repeated lookups in saveNote skip findViewById. A
     * lookup that returns null is not cached and is tried again on the next call. The cast to T is
     * unchecked, so asking for the wrong type only fails where the result is used.
     */
    private fun <T : View?> findViewCached(resId: Int): T? {
        return (viewCache[resId] ?: run {
            val view: T? = this.findViewById<T?>(resId)
            view?.let { viewCache[resId] = it }
            view
        }) as T?
    }
}
