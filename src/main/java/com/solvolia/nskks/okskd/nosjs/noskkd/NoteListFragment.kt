/*
 * Shows the stored notes in a vertical list and lets the user pin, delete, open or create them.
 * Each action first goes through AdHelper.showConfirm. Each repository change and each return from
 * the editor ends in loadNotes, which replaces the adapter's whole list. A ConfigStore flag set in
 * initView is cleared by the next onResume that sees it, so the banner is requested once each time
 * the flag is set. initView must run before loadNotes or any click, because those use the adapter
 * with !!.
 */
package com.solvolia.nskks.okskd.nosjs.noskkd

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.base.banner.AdHelper
import app.core.StatusBarUtil
import app.core.ConfigStore
import app.core.ViewClickHelper
import app.main.module.tool.note.db.Note
import app.core.data.local.note.repository.NoteRepository
import app.main.module.tool.note.dialog.NoteDialog
import com.solvolia.nskks.okskd.absndj.BaseFragment
import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import org.jetbrains.anko.internals.AnkoInternals

class NoteListFragment : BaseFragment() {

    /**
     * Null until initView assigns it, so loadNotes and the click handlers rely on initView having
     * run first.
     */
    var adapter: NoteListAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_note_list
    }

    override fun initView() {
        // Arms the one-shot banner flag that onResume reads and clears.
        ConfigStore.put("is_note_native", true)
        StatusBarUtil.setTopBar(
            requireActivity(),
            requireView().findViewById(R.id.rl_top)
        )
        StatusBarUtil.setStatusBarMode(requireActivity(), true)

        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        adapter = NoteListAdapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // Shown when setList gets an empty list, which loadNotes passes when the query returns
        // null.
        adapter!!.setEmptyView(R.layout.empty_note_list)

        adapter!!.setOnItemChildClickListener { adapter, view, position ->
            this.onItemChildClick(adapter, view, position)
        }

        loadNotes()

        ViewClickHelper.onClick(requireView().findViewById<ImageView>(R.id.iv_notelist_add), object :
            ViewClickHelper.OnEvent {
            override fun onEvent() {
                var activity = requireActivity()
                AdHelper.showConfirm(activity) {
                    // -1 opens the editor for a new note
                    startActivityForResult(AnkoInternals.createIntent(requireActivity(), EditNoteActivity::class.java, arrayOf(Pair("note_id",-1))),999)
                }
            }
        })

    }

    override fun initData() {}

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position indexes the adapter's current data, and the cast assumes every item is a
        // Note.
        val note = adapter.data[position] as Note
        when (view.id) {
            R.id.update_btn -> {
                var activity = requireActivity()
                AdHelper.showConfirm(activity) {
                    // Flips the pinned state in memory and then saves it; the list is reloaded
                    // only in the update callback, so the refreshed rows come from the repository.
                    note.isTop = !note.isTop
                    NoteRepository.getInstance().update(note){
                        loadNotes()
                    }
                }

            }
            R.id.delete_btn -> {
                var activity = requireActivity()
                AdHelper.showConfirm(activity) {
                    // Deletion needs a second confirmation in NoteDialog, and only its onConfirm
                    // calls deleteNote.
                    NoteDialog(requireActivity()).apply {
                        callback = object : NoteDialog.Callback {
                            override fun onConfirm() {
                                deleteNote(note)
                            }
                        }
                        show()
                    }
                }
            }
            R.id.fl_all -> {
                var activity = requireActivity()
                AdHelper.showConfirm(activity) {
                    // Passes the note's real id, so the editor opens that note instead of a new
                    // one.
                    startActivityForResult(AnkoInternals.createIntent(requireActivity(), EditNoteActivity::class.java, arrayOf(Pair("note_id",note.id))),999)
                }
            }
        }
    }

    fun deleteNote(note: Note){
        NoteRepository.getInstance().delete(note){
            loadNotes()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 999 is the request code used when opening the note editor
        if(requestCode == 999){
            // resultCode is not checked, so the list reloads even when the editor was cancelled.
            loadNotes()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A null query result becomes an empty list, so the empty view replaces any stale rows.
     */
    fun loadNotes() {
        NoteRepository.getInstance().queryAll {
            if (it != null) {
                adapter!!.setList(it)
            }else{
                adapter!!.setList(arrayListOf<Note>())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the banner is shown, so later resumes skip the banner until
        // initView sets the flag again.
        if (ConfigStore.getBoolean("is_note_native")) {
            ConfigStore.put("is_note_native", false)
            var activity = requireActivity()
            AdHelper.showBanner(activity,requireView().findViewById(R.id.fl_a_container),0)
        }
    }

}
