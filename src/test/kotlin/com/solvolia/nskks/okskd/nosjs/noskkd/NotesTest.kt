/*
 * Tests the note feature against its Room database through NoteDatabase's DAO, resetting the
 * database after each test. NoteListFragment is hosted in a bare activity. To add a note, the test
 * clicks the add button, runs EditNoteActivity with the intent the fragment started, types into it
 * and saves. It then feeds the editor's result back so that the list reloads. The tests cover
 * storing, refusing empty input, rewriting, pinning and deleting only after confirmation.
 */
package com.solvolia.nskks.okskd.nosjs.noskkd

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.main.module.tool.note.db.Note
import com.bx.scan.kuaiwen.R
import com.solvolia.nskks.okskd.nosjs.dsoks.NoteDatabase
import com.solvolia.nskks.okskd.nosjs.dsoks.RoomTesting
import com.solvolia.nskks.okskd.nosjs.dsoks.RoomTesting.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotesTest {
    private val dao get() = NoteDatabase.getInstance().noteDao()

    @After
    fun tearDown() {
        RoomTesting.reset()
    }

    /**
     * The DAO queries by pinned flag, so the two queryTop calls together return every stored note.
     */
    private fun allNotes() = runBlocking { dao.queryTop(true) + dao.queryTop(false) }

    private fun openList(): Pair<AppCompatActivity, NoteListFragment> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = NoteListFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    private fun rows(fragment: NoteListFragment): List<View> {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Measuring and laying out at 1080×1920 makes the RecyclerView create its child rows,
        // which do not exist before a layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // The empty view stands in the list when there are no notes.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.tv_title) != null }
    }

    /**
     * Reads the adapter's data rather than the views, so it reflects a reload even before any
     * layout pass.
     */
    private fun titles(fragment: NoteListFragment) = fragment.adapter!!.data.map { it.title }

    private fun edit(intent: Intent, title: String, content: String): EditNoteActivity {
        val editor = Robolectric.buildActivity(EditNoteActivity::class.java, intent).setup().get()
        // With a note_id other than -1, the editor loads that note first. Waiting for a non-empty
        // title keeps the loaded text from overwriting what is typed next.
        if (intent.getIntExtra("note_id", -1) != -1) {
            waitUntil { editor.findViewById<EditText>(R.id.et_title).text.isNotEmpty() }
        }
        editor.findViewById<EditText>(R.id.et_title).setText(title)
        editor.findViewById<EditText>(R.id.et_content).setText(content)
        editor.findViewById<View>(R.id.tv_add).performClick()
        return editor
    }

    private fun addNote(activity: Activity, fragment: NoteListFragment, title: String) {
        fragment.requireView().findViewById<View>(R.id.iv_notelist_add).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        val editor = edit(request.intent, title, "内容 $title")
        waitUntil { editor.isFinishing }
        // The editor's result goes back as the app gets it: the activity hands it on to the fragment under its code 999.
        shadowOf(activity).receiveResult(request.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        waitUntil { titles(fragment).contains(title) }
    }

    @Test
    fun addNoteStoresRowAndListsIt() {
        val (activity, fragment) = openList()
        addNote(activity, fragment, "购物")

        val stored = allNotes().single()
        assertEquals("购物", stored.title)
        assertEquals("内容 购物", stored.content)
        assertEquals("购物", rows(fragment).single().findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun emptyTitleOrContentIsRefused() {
        // A note_id of -1 means a new note, so edit does not wait for loading. Each refused save
        // must show its toast and store nothing, which the idle and the empty check confirm.
        val intent = Intent().putExtra("note_id", -1)
        edit(intent, "", "内容")
        assertEquals("请输入标题！", ShadowToast.getTextOfLatestToast())
        edit(intent, "标题", "")
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(allNotes().isEmpty())
    }

    @Test
    fun editingRewritesTheNote() {
        val (activity, fragment) = openList()
        addNote(activity, fragment, "旧标题")

        // Tapping the row must open the editor with that note's id. The new title and content must
        // replace the stored ones while the table still holds a single row.
        rows(fragment)[0].findViewById<View>(R.id.fl_all).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(allNotes().single().id, request.intent.getIntExtra("note_id", -1))
        val editor = edit(request.intent, "新标题", "新内容")
        waitUntil { editor.isFinishing }

        val stored = allNotes().single()
        assertEquals("新标题", stored.title)
        assertEquals("新内容", stored.content)
    }

    @Test
    fun pinMovesNoteFirst() {
        val (activity, fragment) = openList()
        runBlocking {
            // The second note has the later time, and the list shows it first, so the earlier note
            // sits in row 1.
            dao.insert(Note().apply { title = "早"; content = "a"; time = "2026-01-01 08:00:00" })
            dao.insert(Note().apply { title = "晚"; content = "b"; time = "2026-01-02 08:00:00" })
        }
        // Rows inserted straight through the DAO are not seen by the fragment until loadNotes
        // reloads the list.
        fragment.loadNotes()
        waitUntil { titles(fragment) == listOf("晚", "早") }

        // Pinning row 1 must move that note to the top, change its button to "取消置顶" and set isTop
        // in the database.
        rows(fragment)[1].findViewById<View>(R.id.update_btn).performClick()
        waitUntil { titles(fragment) == listOf("早", "晚") }
        assertEquals("取消置顶", rows(fragment)[0].findViewById<TextView>(R.id.update_btn).text.toString())
        assertTrue(allNotes().single { it.title == "早" }.isTop)
    }

    @Test
    fun deleteOnlyAfterDialogConfirm() {
        val (activity, fragment) = openList()
        addNote(activity, fragment, "待删")

        // Cancelling must leave the note in place; only confirming with tv_ok removes it from both
        // the list and the database.
        rows(fragment)[0].findViewById<View>(R.id.delete_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, allNotes().size)

        rows(fragment)[0].findViewById<View>(R.id.delete_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        waitUntil { titles(fragment).isEmpty() }
        assertTrue(allNotes().isEmpty())
    }
}
