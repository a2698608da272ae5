/*
 * Exercises FolderPickerDialog inside a bare host activity: creating folders at the top level and
 * inside another folder, the rows this writes to the database, what OnSaveCallback reports, and
 * how the picker behaves when its screen is rebuilt. Tests that create folders install a
 * TestScheduler as RxJava's computation scheduler. Before each tap they advance it 3 seconds, so
 * every click lands past any delay running on that scheduler. Database writes finish off the test
 * thread, so results are awaited with waitUntil, either on the adapter's item count or on rows
 * read through the DAO. tearDown resets the Rx hooks and RoomTesting after every test.
 */
package com.zenledex.cnjskee.folderpicker

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.data.local.db.Note
import com.app.filesync.CardScanViewModel
import com.braleria.module.ui.detail.SaveHostActivity
import com.bx.scan.kuaiwen.R
import com.folder.list.adapter.FolderAdapter
import com.google.gson.Gson
import com.solvolia.nskks.okskd.nosjs.dsoks.NoteDatabase
import com.solvolia.nskks.okskd.nosjs.dsoks.RoomTesting
import com.solvolia.nskks.okskd.nosjs.dsoks.RoomTesting.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FolderPickerDialogTest {
    /** A screen that saves documents, as the picker's callers are. */
    class Host : AppCompatActivity(), SaveHostActivity

    /**
     * A virtual clock: time on it moves only when a test calls advanceTimeBy.
     */
    private val clock = TestScheduler()

    @After
    fun tearDown() {
        // Both resets run after every test, including the one that never installs the clock.
        RxJavaHooks.reset()
        RoomTesting.reset()
    }

    /**
     * Reads every row of the file table straight from the DAO, blocking the test thread until the
     * suspend call returns.
     */
    private fun rows() = runBlocking { NoteDatabase.getInstance().fileDao().getAll() }

    /** Taps 新建文件夹 and confirms the name dialog with [name]. */
    private fun create(view: View, name: String) {
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        view.findViewById<TextView>(R.id.tv_new_create).performClick()
        // The name dialog is taken as the latest dialog shown, so it must open during the tap
        // itself.
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.et_content).setText(name)
        input.findViewById<TextView>(R.id.tv_confirm).performClick()
    }

    @Test
    fun createsFoldersOnTwoLevelsAndReportsTheTarget() {
        // The hook is installed before the activity and picker exist, so the picker's Rx work runs
        // on the virtual clock from the start.
        RxJavaHooks.setOnComputationScheduler { clock }
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val picker = FolderPickerDialog(host, host.getViewModel<CardScanViewModel>())
        var reported: Pair<Int, Int>? = null
        picker.callback = object : FolderPickerDialog.OnSaveCallback {
            override fun confirmSelection(position: Int, topNode: MutableList<Note>, currentLevel: Int, lastIndex: Int,
                                          childIndex: Int, oldnode: MutableList<Note>, mChildItems: MutableList<Note>) {
                reported = position to currentLevel
            }
        }
        picker.show(host.supportFragmentManager)
        // Idling lets the show transaction commit; requireView would throw before that.
        shadowOf(Looper.getMainLooper()).idle()
        val view = picker.requireView()

        // An empty name is refused with a toast and writes nothing, which the single() row check
        // below relies on.
        create(view, "")
        assertEquals("文件夹名称不能为空", ShadowToast.getTextOfLatestToast())

        create(view, "票据")
        val list = view.findViewById<RecyclerView>(R.id.ry_save_index)
        // The test waits for the list rather than the table, so it only goes on once the picker
        // has reloaded after the insert.
        waitUntil { list.adapter?.itemCount == 1 }
        val folder = rows().single()
        assertTrue(folder.isFolder)
        assertEquals("票据", folder.name)

        // Open the folder and make one inside it: it is written into the folder's JSON.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        // A RecyclerView has no child views until it is measured and laid out, so this pass is
        // needed before getChildAt(0) can be clicked.
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).performClick()
        assertEquals("票据", view.findViewById<TextView>(R.id.tv_title_tip).text.toString())
        create(view, "发票")
        // Making a folder inside another adds no new row: the table still holds one row, and the
        // new name appears in that row's childJson.
        waitUntil { rows().single().childJson.contains("发票") }

        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        view.findViewById<TextView>(R.id.tv_save).performClick()
        // position carries the opened folder's database id rather than a list index, and
        // currentLevel is 1 one step below the top.
        assertEquals(folder.id to 1, reported)
    }

    /** Records saved through the app's view model before the picker opens. */
    private fun save(host: Host, vararg notes: Note) {
        // Inserts go through the view model the same way the app saves them; the wait compares
        // counts, so it assumes the table starts empty.
        for (note in notes) host.getViewModel<CardScanViewModel>().saveInsert(note, "t")
        waitUntil { rows().size == notes.size }
    }

    /**
     * Builds an unsaved folder note whose children are serialized with Gson into childJson.
     */
    private fun folder(name: String, time: Long, vararg children: Note) = Note().apply {
        this.name = name
        timestamp = time
        isFolder = true
        childJson = if (children.isEmpty()) "" else Gson().toJson(children.toList())
    }

    private fun open(host: Host, picker: FolderPickerDialog): View {
        picker.show(host.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        return picker.requireView()
    }

    /**
     * getChildAt counts laid-out views, so index matches the adapter position only while every row
     * fits in the 1920 px layout.
     */
    private fun tapRow(view: View, index: Int) {
        val list = view.findViewById<RecyclerView>(R.id.ry_save_index)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(index).performClick()
    }

    @Test
    fun createsTwoFoldersInARowAndListsEachOnce() {
        RxJavaHooks.setOnComputationScheduler { clock }
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val view = open(host, FolderPickerDialog(host, host.getViewModel<CardScanViewModel>()))
        val list = view.findViewById<RecyclerView>(R.id.ry_save_index)
        create(view, "甲")
        waitUntil { list.adapter?.itemCount == 1 }
        create(view, "乙")
        // The test waits both for the second row and for CreateFolderDialog to leave the picker's
        // child fragments; single() assumes the picker is the host's only fragment.
        waitUntil { rows().size == 2 && host.supportFragmentManager.fragments.single().childFragmentManager.fragments.none { it is CreateFolderDialog } }
        // Idling the main looper 30 times over about 300 ms gives any late extra reload time to
        // run, so a duplicate row would show in the count below.
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test
    fun aFolderMadeInsideKeepsTheFilesOfItsParent() {
        RxJavaHooks.setOnComputationScheduler { clock }
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val file = Note().apply { name = "发票"; timestamp = 1500; paths = Gson().toJson(listOf("/x/b.jpg")); level = 1 }
        // The parent folder starts with one file, at level 1, in its childJson.
        save(host, folder("票据", 2000, file))
        val view = open(host, FolderPickerDialog(host, host.getViewModel<CardScanViewModel>()))
        waitUntil { view.findViewById<RecyclerView>(R.id.ry_save_index).adapter?.itemCount == 1 }
        tapRow(view, 0)
        create(view, "合同")
        waitUntil { rows().single().childJson.contains("合同") }
        val children = Gson().fromJson(rows().single().childJson, Array<Note>::class.java).map { it.name }
        // The new folder is appended after the existing file, and the file is kept.
        assertEquals(listOf("发票", "合同"), children)
    }

    @Test
    fun aFolderWithoutChildrenReportsNoneAfterAnotherWasOpened() {
        RxJavaHooks.setOnComputationScheduler { clock }
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val file = Note().apply { name = "发票"; timestamp = 1500; paths = Gson().toJson(listOf("/x/b.jpg")); level = 1 }
        // Two top-level folders are saved: one holding a file and one empty.
        save(host, folder("票据", 2000, file), folder("空夹", 3000))
        val picker = FolderPickerDialog(host, host.getViewModel<CardScanViewModel>())
        var reported: List<Note>? = null
        picker.callback = object : FolderPickerDialog.OnSaveCallback {
            override fun confirmSelection(position: Int, topNode: MutableList<Note>, currentLevel: Int, lastIndex: Int,
                                          childIndex: Int, oldnode: MutableList<Note>, mChildItems: MutableList<Note>) {
                // toList() copies the list as it is at the moment of the callback.
                reported = oldnode.toList()
            }
        }
        val view = open(host, picker)
        waitUntil { view.findViewById<RecyclerView>(R.id.ry_save_index).adapter?.itemCount == 2 }
        // Positions are looked up by name from the adapter's data, so the test does not depend on
        // how the list orders the two folders.
        val names = (view.findViewById<RecyclerView>(R.id.ry_save_index).adapter as FolderAdapter).data.map { it.name }
        tapRow(view, names.indexOf("票据"))
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        // The test steps back up after opening 票据, so nothing 票据 left behind may carry into 空夹.
        view.findViewById<TextView>(R.id.tv_back_level).performClick()
        tapRow(view, names.indexOf("空夹"))
        assertEquals("空夹", view.findViewById<TextView>(R.id.tv_title_tip).text.toString())
        create(view, "合同")
        waitUntil { rows().single { it.name == "空夹" }.childJson.contains("合同") }
        assertEquals(listOf("合同"), Gson().fromJson(rows().single { it.name == "空夹" }.childJson, Array<Note>::class.java).map { it.name })
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        view.findViewById<TextView>(R.id.tv_save).performClick()
        // The callback must report only 空夹's new child, with none of 票据's file.
        assertEquals(listOf("合同"), reported!!.map { it.name })
    }

    @Test
    fun aShownPickerClosesWhenItsScreenIsMadeAgain() {
        val controller = Robolectric.buildActivity(Host::class.java).setup()
        open(controller.get(), FolderPickerDialog(controller.get(), controller.get().getViewModel<CardScanViewModel>()))
        // recreate() destroys and rebuilds the host; once the looper is idle, no
        // FolderPickerDialog may remain in the new fragment manager.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.get().supportFragmentManager.fragments.none { it is FolderPickerDialog })
        // The picker opens again on the new screen.
        val picker = FolderPickerDialog(controller.get(), controller.get().getViewModel<CardScanViewModel>())
        open(controller.get(), picker)
        // A new picker must still show on the rebuilt screen.
        assertTrue(picker.dialog!!.isShowing)
    }
}
