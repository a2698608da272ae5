package com.solvolia.nskks.okskd.nosjs.noskkd

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.util.common.ActivityHelper
import app.base.util.common.ConfigStore
import app.base.util.common.ViewClickHelper
import app.extra.feature.action.ActionHelper
import app.main.note.core.data.bean.Note
import app.main.note.core.data.repo.NoteDao
import app.main.note.core.data.repo.NoteDialog
import com.solvolia.nskks.okskd.absndj.BaseFragment
import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import org.jetbrains.anko.internals.AnkoInternals

class NoteListFragment : BaseFragment() {

    var adapter: NoteListAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_note_list
    }

    override fun initView() {
        // Set on every view creation and cleared in onResume, so the container below is shown once
        // per created view rather than on every resume.
        ConfigStore.put("is_note_native", true)
        ActivityHelper.setTopBar(
            requireActivity(),
            requireView().findViewById(R.id.rl_top)
        )
        ActivityHelper.setStatusBar(requireActivity())

        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        adapter = NoteListAdapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // Shown by the adapter whenever the loaded list is empty.
        adapter!!.setEmptyView(R.layout.empty_note_list)

        adapter!!.setOnItemChildClickListener { adapter, view, position ->
            this.onItemChildClick(adapter, view, position)
        }

        loadNotes()

        ViewClickHelper.setOnClick(requireView().findViewById<ImageView>(R.id.iv_notelist_add), object :
            ViewClickHelper.OnClickCallback {
            override fun onClick() {
                var activity = requireActivity()
                ActionHelper.runAction(activity) {
                    // -1 opens the editor for a new note
                    startActivityForResult(AnkoInternals.createIntent(requireActivity(), EditNoteActivity::class.java, arrayOf(Pair("note_id",-1))),999)
                }
            }
        })

    }

    override fun initData() {}

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The adapter holds Note items, so the position from the click maps directly to the note
        // it acts on.
        val note = adapter.data[position] as Note
        when (view.id) {
            R.id.pin -> {
                var activity = requireActivity()
                ActionHelper.runAction(activity) {
                    // The flag is flipped on the in-memory item before saving, and the list is
                    // reloaded only after the update callback.
                    note.isPinned = !note.isPinned
                    NoteDao.getInstance().update(note){
                        loadNotes()
                    }
                }

            }
            R.id.share -> {
                var activity = requireActivity()
                ActionHelper.runAction(activity) {
                    NoteDialog(requireActivity()).apply {
                        setOnConfirmListener(object : NoteDialog.OnConfirmListener {
                            override fun onConfirm() {
                                updateNote(note)
                            }
                        })
                        show()
                    }
                }
            }
            R.id.edit -> {
                var activity = requireActivity()
                ActionHelper.runEditAction(activity) {
                    // Passing the existing id makes the editor load this note, unlike the -1 used
                    // for a new one.
                    startActivityForResult(AnkoInternals.createIntent(requireActivity(), EditNoteActivity::class.java, arrayOf(Pair("note_id",note.id))),999)
                }
            }
        }
    }

    fun updateNote(note: Note){
        // Confirming the dialog deletes this note, then reloads the list from storage.
        NoteDao.getInstance().delete(note){
            loadNotes()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 999 is the request code used when opening the note editor
        if(requestCode == 999){
            loadNotes()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun loadNotes() {
        NoteDao.getInstance().queryAll {
            // A null query result is treated as an empty list so that the adapter is cleared and
            // the empty view appears instead of stale rows.
            if (it != null) {
                adapter!!.しさせしししせしせす(it)
            }else{
                adapter!!.しさせしししせしせす(arrayListOf<Note>())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag first keeps later resumes, such as returning from the editor, from
        // showing the container again.
        if (ConfigStore.getBoolean("is_note_native")) {
            ConfigStore.put("is_note_native", false)
            var activity = requireActivity()
            ActionHelper.showInContainer(activity,requireView().findViewById(R.id.fl_a_container),0)
        }
    }

}
