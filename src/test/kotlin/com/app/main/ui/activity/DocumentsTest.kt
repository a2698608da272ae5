/*
 * Tests the document tab (DocumentFoldFragment inside a bare host activity) and
 * DocumentSearchActivity on a Room database. setUp saves two files and one folder through
 * CardScanViewModel, at timestamps 1000, 3000 and 2000; the folder's childJson holds one more
 * file. Tests tap laid-out rows and the dialogs that ShadowDialog reports. They then check both
 * the adapter's data and the stored rows. Saves and loads finish off the main thread, so each
 * check waits with waitUntil instead of asserting at once. RoomTesting.reset runs after every
 * test.
 */
package com.app.main.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.data.local.db.Note
import com.app.filesync.CardScanViewModel
import com.braleria.module.ui.detail.PhotoDetailActivity
import com.bx.scan.kuaiwen.R
import com.djskd.cnns.epdksk.DocumentListAdapter
import com.google.gson.Gson
import com.media.photo.model.Photo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.solvolia.nskks.okskd.nosjs.dsoks.NoteDatabase
import com.solvolia.nskks.okskd.nosjs.dsoks.RoomTesting
import com.solvolia.nskks.okskd.nosjs.dsoks.RoomTesting.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DocumentsTest {
    /**
     * A bare activity that hosts the fragment and owns the view models fetched with getViewModel.
     */
    class Host : AppCompatActivity()

    private lateinit var host: Host
    private lateinit var fragment: DocumentFoldFragment
    /**
     * Counts photoList emissions once openTab starts observing: 2 after the tab opens, 3 after a
     * search is started from it.
     */
    private var loads = 0

    @Before
    fun setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        host = Robolectric.buildActivity(Host::class.java).setup().get()
        // Two files and a folder holding one file, saved through the app's view model.
        val vm = host.getViewModel<CardScanViewModel>()
        // The child is never saved on its own. It exists only inside the folder's childJson, so
        // the table holds 3 rows, not 4.
        val child = record("发票", 1500, "/x/b.jpg").apply { level = 1 }
        vm.saveInsert(record("旧文件", 1000, "/x/a.jpg"), "t")
        // The folder is given an empty path, so record() leaves its paths unset.
        vm.saveInsert(record("票据", 2000, "").apply { isFolder = true; childJson = Gson().toJson(listOf(child)) }, "t")
        vm.saveInsert(record("新文件", 3000, "/x/c.jpg"), "t")
        waitUntil { rows().size == 3 }
    }

    @After
    fun tearDown() {
        RoomTesting.reset()
    }

    /**
     * Builds an unsaved Note. A non-empty path is stored as a one-element JSON array, so
     * "/x/a.jpg" becomes ["/x/a.jpg"].
     */
    private fun record(name: String, time: Long, path: String) = Note().apply {
        this.name = name
        timestamp = time
        if (path.isNotEmpty()) paths = Gson().toJson(listOf(path))
    }

    /**
     * Blocks on the DAO's suspend getAll. It is polled repeatedly inside waitUntil conditions.
     */
    private fun rows() = runBlocking { NoteDatabase.getInstance().fileDao().getAll() }

    private fun openTab(): View {
        // The tab loads twice on resume (lazyLoad and resetState); each load clears the choice.
        host.getViewModel<CardScanViewModel>().photoList.observeForever { loads++ }
        fragment = DocumentFoldFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        waitUntil { loads == 2 }
        return fragment.requireView()
    }

    private fun names() = fragment.listAdapter.data.map { it.name }

    /** The row of the named record, laid out so it can be tapped. */
    private fun row(list: RecyclerView, name: String): View {
        // Measuring and laying out at 1080×1920 makes the RecyclerView create its child views. The
        // adapter index then matches the child index only while every row fits and the list is not
        // scrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val adapter = list.adapter as DocumentListAdapter
        return list.getChildAt(adapter.data.indexOfFirst { it.name == name })
    }

    /**
     * Fills the latest dialog's text field and confirms it. It serves both for renaming and for
     * naming a new folder.
     */
    private fun rename(to: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_content).setText(to)
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
    }

    @Test
    fun listsNewestFirstOpensFolderGoesBackAndSortsByName() {
        val view = openTab()
        // Newest first by timestamp: 3000, 2000, then 1000.
        assertEquals(listOf("新文件", "票据", "旧文件"), names())
        val list = view.findViewById<RecyclerView>(R.id.rv_document)
        // Tapping a folder row opens it, and the list then holds only its children.
        row(list, "票据").performClick()
        assertEquals(listOf("发票"), names())
        view.findViewById<TextView>(R.id.tv_back_level).performClick()
        assertEquals(listOf("新文件", "票据", "旧文件"), names())

        view.findViewById<View>(R.id.iv_sort).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ly_date_label).performClick()
        // After the date option is chosen, the folder moves to the end while the files keep their
        // newest-first order.
        assertEquals(listOf("新文件", "旧文件", "票据"), names())
    }

    @Test
    fun renamesTheChosenFile() {
        val view = openTab()
        // iv_select marks the row, and tv_rename acts on what is marked.
        row(view.findViewById(R.id.rv_document), "旧文件").findViewById<View>(R.id.iv_select).performClick()
        view.findViewById<TextView>(R.id.tv_rename).performClick()
        rename("合同")
        waitUntil { rows().any { it.name == "合同" } }
        assertTrue(rows().none { it.name == "旧文件" })
    }

    @Test
    fun deletesTheChosenRecords() {
        val view = openTab()
        val list = view.findViewById<RecyclerView>(R.id.rv_document)
        row(list, "新文件").findViewById<View>(R.id.iv_select).performClick()
        row(list, "旧文件").findViewById<View>(R.id.iv_select).performClick()
        // This delete removes both marked files without a confirmation dialog, leaving only the
        // folder.
        view.findViewById<TextView>(R.id.tv_delete).performClick()
        waitUntil { rows().size == 1 }
        assertEquals(listOf("票据"), names())
    }

    @Test
    fun deletesAFolderAfterConfirm() {
        val view = openTab()
        // iv_more opens a menu. Its tv_delete opens a confirmation, and tv_confirm in that
        // confirmation deletes the folder.
        row(view.findViewById(R.id.rv_document), "票据").findViewById<View>(R.id.iv_more).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        waitUntil { names() == listOf("新文件", "旧文件") }
        assertTrue(rows().none { it.isFolder })
    }

    @Test
    fun deletesTwoFoldersOneAfterTheOther() {
        // At timestamp 2500 this folder sits between the files at 3000 and 2000.
        host.getViewModel<CardScanViewModel>().saveInsert(record("合同夹", 2500, "").apply { isFolder = true }, "t")
        waitUntil { rows().size == 4 }
        val view = openTab()
        assertEquals(listOf("新文件", "合同夹", "票据", "旧文件"), names())
        for (folder in listOf("合同夹", "票据")) {
            row(view.findViewById(R.id.rv_document), folder).findViewById<View>(R.id.iv_more).performClick()
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_delete).performClick()
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
            // Each deletion is awaited before the next, so the next dialogs found belong to the
            // next folder.
            waitUntil { !names().contains(folder) }
        }
        // Lets late list updates land before the final checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("新文件", "旧文件"), names())
        // getAll lists the two remaining files in the order they were saved, not newest first as
        // the tab does.
        assertEquals(listOf("旧文件", "新文件"), rows().map { it.name })
    }

    @Test
    fun plusMakesAFolderAtTheTopAndInsideTheOpenedFolder() {
        val view = openTab()
        view.findViewById<View>(R.id.iv_add_fold).performClick()
        rename("")
        // An empty folder name is refused with a toast.
        assertEquals("文件夹名称不能为空", ShadowToast.getTextOfLatestToast())
        view.findViewById<View>(R.id.iv_add_fold).performClick()
        rename("合同夹")
        waitUntil { names().contains("合同夹") }
        assertTrue(rows().single { it.name == "合同夹" }.isFolder)
        // The progress is removed by a fragment transaction, which may still be queued behind the list's reload.
        waitUntil { fragment.childFragmentManager.fragments.isEmpty() }

        // Inside an opened folder, a new folder is written into the parent's childJson instead of
        // becoming a new row. It is listed after the existing child.
        row(view.findViewById(R.id.rv_document), "票据").performClick()
        view.findViewById<View>(R.id.iv_add_fold).performClick()
        rename("子夹")
        waitUntil { rows().single { it.name == "票据" }.childJson.contains("子夹") }
        assertEquals(listOf("发票", "子夹"), names())
        waitUntil { fragment.childFragmentManager.fragments.isEmpty() }
    }

    @Test
    fun pullToRefreshShowsANewFolder() {
        val view = openTab()
        host.getViewModel<CardScanViewModel>().saveInsert(record("新建文件夹", 4000, "").apply { isFolder = true }, "t")
        waitUntil { rows().size == 4 }
        // Calls the refresh handler directly instead of simulating a pull. The folder saved at
        // 4000 is the newest, so it must come first.
        fragment.onRefresh(view.findViewById<SmartRefreshLayout>(R.id.sry_content))
        waitUntil { names().firstOrNull() == "新建文件夹" }
    }

    @Test
    fun tappingAFileOpensItsDetail() {
        val view = openTab()
        row(view.findViewById(R.id.rv_document), "旧文件").performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(PhotoDetailActivity::class.java.name, started.component!!.className)
        // The intent carries the record's database id (the default -1 would mean it is missing)
        // and a Photo whose paths equal the stored path list.
        assertEquals(rows().single { it.name == "旧文件" }.id, started.getIntExtra("id", -1))
        assertEquals(listOf("/x/a.jpg"), started.getParcelableExtra<Photo>("photos")!!.paths)
    }

    @Test
    fun searchNeedsAKeywordAndOpensTheSearchScreen() {
        val view = openTab()
        val input = view.findViewById<EditText>(R.id.et_search_content)
        // The IME search action with empty input only shows a toast.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast())
        input.setText("发票")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val started = shadowOf(host).nextStartedActivity
        assertEquals(DocumentSearchActivity::class.java.name, started.component!!.className)
        assertEquals("发票", started.getStringExtra("keyword"))
        // A third load of the tab follows the start of the search screen.
        waitUntil { loads == 3 }
    }

    @Test
    fun searchDeletesItsLastResult() {
        // "旧" matches only "旧文件", so exactly one result is expected.
        val intent = Intent(RuntimeEnvironment.getApplication(), DocumentSearchActivity::class.java).putExtra("keyword", "旧")
        val search = Robolectric.buildActivity(DocumentSearchActivity::class.java, intent).setup().get()
        waitUntil { search.listAdapter.data.size == 1 }
        row(search.findViewById(R.id.rv_document), "旧文件").findViewById<View>(R.id.iv_select).performClick()
        search.findViewById<TextView>(R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Waits both for the delete to be saved and for the progress DialogFragment to be gone.
        waitUntil { rows().none { it.name == "旧文件" } && search.supportFragmentManager.fragments.none { it is DialogFragment } }
        assertTrue(search.listAdapter.data.isEmpty())
    }

    @Test
    fun searchFindsAFileInAFolderAndRenamesIt() {
        // "发票" is found only inside the folder's childJson, so the search must look into children.
        val intent = Intent(RuntimeEnvironment.getApplication(), DocumentSearchActivity::class.java).putExtra("keyword", "发票")
        val controller = Robolectric.buildActivity(DocumentSearchActivity::class.java, intent).setup()
        val search = controller.get()
        waitUntil { search.listAdapter.data.size == 1 }
        val list = search.findViewById<RecyclerView>(R.id.rv_document)
        row(list, "发票").findViewById<View>(R.id.iv_select).performClick()
        search.findViewById<TextView>(R.id.tv_rename).performClick()
        rename("收据")
        waitUntil { rows().single { it.isFolder }.childJson.contains("收据") }
        // The search runs again and the renamed file no longer matches.
        waitUntil { search.listAdapter.data.isEmpty() }
        controller.pause().stop().destroy()
    }

    private fun openSearch(keyword: String) =
        Robolectric.buildActivity(DocumentSearchActivity::class.java, Intent(RuntimeEnvironment.getApplication(), DocumentSearchActivity::class.java).putExtra("keyword", keyword)).setup()

    private fun results(search: DocumentSearchActivity) = search.listAdapter.data.map { it.name }

    /** Lets the main looper and Room run for a while, so late results arrive too. */
    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }

    /** Counts the record lists the search screen's view model loads from now on. */
    private fun countLoads(search: DocumentSearchActivity): () -> Int {
        var count = 0
        search.vm.photoList.observeForever { count++ }
        val before = count
        return { count - before }
    }

    @Test
    fun searchKeepsANewWordWhenItComesBackAndShowsItsResultsOnce() {
        val controller = openSearch("旧")
        val search = controller.get()
        waitUntil { results(search) == listOf("旧文件") }
        val input = search.findViewById<EditText>(R.id.et_search_content)
        input.setText("新")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { results(search) == listOf("新文件") }

        // Open the result, then come back: the search runs again with the new word.
        row(search.findViewById(R.id.rv_document), "新文件").performClick()
        // Only the started intent is checked. The detail screen itself is never built.
        assertEquals(PhotoDetailActivity::class.java.name, shadowOf(search).nextStartedActivity.component!!.className)
        var shown = 0
        // Counts only full data changes. shown must end at 1, so the return refreshes the list
        // exactly once.
        search.listAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { shown++ }
        })
        val loads = countLoads(search)
        // Replays leaving for another screen and coming back.
        controller.pause().stop().restart().start().resume()
        waitUntil { loads() == 1 }
        assertEquals(listOf("新文件"), results(search))
        assertEquals(1, shown)
        controller.pause().stop().destroy()
    }

    @Test
    fun searchRenamesTwiceAndSearchesAgainOnceAfterEachSave() {
        val controller = openSearch("旧")
        val search = controller.get()
        waitUntil { results(search) == listOf("旧文件") }
        val loads = countLoads(search)
        // Each pair holds the expected total of loads after that rename and a new name that still
        // contains "旧", so the file stays in the results.
        for ((count, name) in listOf(1 to "旧合同", 2 to "旧票据")) {
            row(search.findViewById(R.id.rv_document), results(search).single()).findViewById<View>(R.id.iv_select).performClick()
            search.findViewById<TextView>(R.id.tv_rename).performClick()
            rename(name)
            waitUntil { results(search) == listOf(name) }
            // Settling before counting proves that each save triggers exactly one search, not
            // more.
            settle()
            assertEquals(count, loads())
        }
        assertTrue(rows().any { it.name == "旧票据" })
        controller.pause().stop().destroy()
    }

    @Test
    fun searchDeletesTwiceAndKeepsTheProgressUntilEachDeleteIsSaved() {
        // "文件" matches both "新文件" and "旧文件".
        val controller = openSearch("文件")
        val search = controller.get()
        waitUntil { results(search).size == 2 }
        // Whether the progress shows when each delete's result arrives (this observer is told first).
        val showingAtResult = mutableListOf<Boolean?>()
        // folderDialog or its dialog may be null, which records null. The final assertion requires
        // true at both results.
        search.vm.changeResult.observeForever { showingAtResult.add(search.folderDialog?.dialog?.isShowing) }
        for (name in listOf("新文件", "旧文件")) {
            row(search.findViewById(R.id.rv_document), name).findViewById<View>(R.id.iv_select).performClick()
            search.findViewById<TextView>(R.id.tv_delete).performClick()
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
            waitUntil { rows().none { it.name == name } && search.supportFragmentManager.fragments.none { it is DialogFragment } }
        }
        assertEquals(listOf(true, true), showingAtResult)
        assertTrue(search.listAdapter.data.isEmpty())
        controller.pause().stop().destroy()
    }
}
