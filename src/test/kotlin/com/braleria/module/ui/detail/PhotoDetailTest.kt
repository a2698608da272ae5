/*
 * Drives the photo record detail screens against the app's Room database through CameraRepository,
 * looked up from Koin. setUp writes three 40×60 PNGs in red, blue and green into the cache, and
 * tearDown resets the database so each test starts empty. Most tests save a record of the first
 * two images, open PhotoDetailActivity with its id and wait until the activity has loaded that
 * record. They then act through views and read the stored paths back from Room. Other tests cover
 * PDF and gallery export, a record deleted before opening, and the plain viewer.
 */
package com.braleria.module.ui.detail

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.FileUtil
import app.data.local.db.Note
import com.app.feature.photo.camera.ComicCameraActivity
import com.app.feature.photo.camera.PhotoPreviewActivity
import com.app.filesync.CameraRepository
import com.bx.scan.kuaiwen.R
import com.google.gson.Gson
import com.media.photo.model.Photo
import com.solvolia.nskks.okskd.nosjs.dsoks.RoomTesting
import com.solvolia.nskks.okskd.nosjs.dsoks.RoomTesting.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoDetailTest {
    private val app = RuntimeEnvironment.getApplication()
    private val images = mutableListOf<String>()
    /**
     * This is a getter, so each access asks Koin again rather than keeping one instance for the
     * whole class.
     */
    private val repo get() = KoinJavaComponent.get<CameraRepository>(CameraRepository::class.java)

    @Before
    fun setUp() {
        // Granted on the application shadow so the permission check passes for the screens in
        // every test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        for ((name, color) in listOf("a.png" to Color.RED, "b.png" to Color.BLUE, "c.png" to Color.GREEN)) {
            val file = File(app.cacheDir, name)
            // Each image is a single solid colour, so one pixel later tells which source a saved
            // image came from; the gallery test expects red, then blue.
            file.outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            images.add(file.absolutePath)
        }
    }

    @After
    fun tearDown() {
        RoomTesting.reset()
    }

    /**
     * Builds the Photo extra the screens receive. The plain viewer takes its title from this
     * object alone, so "合同" here is what it must show.
     */
    private fun photo(paths: List<String>) = Photo(paths.toMutableList(), "文档扫描", "合同", "", 0, 1L)

    /** A record of images a and b, saved through the repository. */
    private fun saveRecord(): Int = runBlocking {
        // The paths are stored as a JSON array of image a and image b. insertPhoto's returned row
        // id becomes the Int used in intents and queries.
        repo.insertPhoto(Note().apply { name = "合同"; paths = Gson().toJson(images.take(2)) }).toInt()
    }

    /**
     * Reads the row fresh on each call and parses its paths JSON back to a list. The !! makes a
     * missing row fail at once.
     */
    private fun pathsInRoom(id: Int): List<String> = runBlocking { Gson().fromJson(repo.queryFile(id)!!.paths, Array<String>::class.java).toList() }

    private fun open(id: Int): PhotoDetailActivity {
        val intent = Intent(app, PhotoDetailActivity::class.java).putExtra("id", id).putExtra("photos", photo(images.take(2)))
        val activity = Robolectric.buildActivity(PhotoDetailActivity::class.java, intent).setup().get()
        // setup returns before the record arrives from Room, so the test waits until rootData
        // carries the same id before it touches any view.
        waitUntil { activity.rootData.id == id }
        return activity
    }

    /** The rows a tall screen shows (a page may take a whole screen once its image is loaded). */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(19200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 19200)
        // Only laid-out children are returned, so the count is the number of rows the adapter
        // bound within the 1080×19200 area.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun title(activity: PhotoDetailActivity) = activity.findViewById<TextView>(R.id.tv_title).text.toString()

    @Test
    fun showsTheImagesAndDeletesTheChosenOne() {
        val id = saveRecord()
        val activity = open(id)
        assertEquals("合同", title(activity))
        assertEquals(2, rows(activity.findViewById(R.id.ry_photo)).size)

        // tv_right switches to choose mode: its text turns to "全选" and the separate
        // ry_photo_choose list takes the taps.
        activity.findViewById<View>(R.id.tv_right).performClick()
        assertEquals("全选", activity.findViewById<TextView>(R.id.tv_right).text.toString())
        // Tapping the first row's image selects image a, and the title then counts the chosen
        // pages.
        rows(activity.findViewById(R.id.ry_photo_choose))[0].findViewById<View>(R.id.iv_photo).performClick()
        assertEquals("已选择图片1张", title(activity))
        activity.findViewById<View>(R.id.tv_delete).performClick()
        // The deletion is saved asynchronously, so the test polls Room for one path. Only image b
        // must remain, and the right button returns to "批量", ending choose mode.
        waitUntil { pathsInRoom(id).size == 1 }
        assertEquals(listOf(images[1]), pathsInRoom(id))
        assertEquals("批量", activity.findViewById<TextView>(R.id.tv_right).text.toString())
    }

    @Test
    fun addedPagesAreAppendedAndSaved() {
        val id = saveRecord()
        val activity = open(id)
        activity.findViewById<View>(R.id.tv_add).performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(600, camera.requestCode)
        assertEquals(ComicCameraActivity::class.java.name, camera.intent.component!!.className)
        assertEquals(2, camera.intent.getIntExtra("isagin", -1))
        assertEquals(18, camera.intent.getIntExtra("isSelectorqNumber", -1))
        // The camera answers with code 601 and a Photo holding image c. The screen must append it
        // after a and b, so Room ends with all three in order.
        shadowOf(activity).receiveResult(camera.intent, 601, Intent().putExtra("photos", photo(images.drop(2))))
        waitUntil { pathsInRoom(id).size == 3 }
        assertEquals(images, pathsInRoom(id))
    }

    @Test
    fun addedPagesOfAFileTwoLevelsDownAreSavedIntoThatFile() {
        // file builds a level 2 note holding one page, and folder builds a level 1 note whose
        // childJson holds that file. The root holds three such folders and is the only stored row.
        fun file(id: Int, name: String, path: String) = Note().apply { this.id = id; this.name = name; level = 2; paths = Gson().toJson(listOf(path)) }
        fun folder(name: String, file: Note) = Note().apply { this.name = name; isFolder = true; level = 1; childJson = Gson().toJson(listOf(file)) }
        val root = Note().apply {
            name = "票据"
            isFolder = true
            childJson = Gson().toJson(listOf(folder("甲", file(5, "甲文件", images[0])), folder("乙", file(7, "乙文件", images[1])), folder("丙", file(9, "丙文件", images[2]))))
        }
        val id = runBlocking { repo.insertPhoto(root).toInt() }
        // The opened Photo is at level 2 with fileId 7, naming the file inside folder 乙. Added
        // pages must land in that nested file, not in the root record.
        val opened = Photo(mutableListOf(images[1]), "文档扫描", "乙文件", "", 2, 1L).apply { fileId = 7 }
        val intent = Intent(app, PhotoDetailActivity::class.java).putExtra("id", id).putExtra("photos", opened)
        val activity = Robolectric.buildActivity(PhotoDetailActivity::class.java, intent).setup().get()
        waitUntil { activity.rootData.id == id }

        activity.findViewById<View>(R.id.tv_add).performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(camera.intent, 601, Intent().putExtra("photos", photo(images.drop(2))))
        // Each folder with its files and their pages.
        fun tree(json: String) = Gson().fromJson(json, Array<Note>::class.java).map { folder ->
            folder.name to Gson().fromJson(folder.childJson, Array<Note>::class.java).map { it.name to Gson().fromJson(it.paths, Array<String>::class.java).toList() }
        }
        fun stored() = tree(runBlocking { repo.queryFile(id)!! }.childJson)
        // Waiting until the stored tree differs from the inserted one catches the asynchronous
        // save. The expected result adds image c to 乙文件 only and leaves the other files' pages
        // alone.
        waitUntil { stored() != tree(root.childJson) }
        assertEquals(listOf(
            "甲" to listOf("甲文件" to listOf(images[0])),
            "乙" to listOf("乙文件" to listOf(images[1], images[2])),
            "丙" to listOf("丙文件" to listOf(images[2]))
        ), stored())
    }

    @Test
    fun editedPagesReplaceTheRecordsPages() {
        val id = saveRecord()
        val activity = open(id)
        activity.findViewById<View>(R.id.tv_edit).performClick()
        val preview = shadowOf(activity).nextStartedActivityForResult
        // tv_edit opens PhotoPreviewActivity in edit mode with code 1008. The answer 1009,
        // carrying images b and c, must replace the record's pages rather than append to them, and
        // the list then shows two rows.
        assertEquals(1008, preview.requestCode)
        assertEquals(PhotoPreviewActivity::class.java.name, preview.intent.component!!.className)
        assertTrue(preview.intent.getBooleanExtra("isEdit", false))
        val edited = listOf(images[1], images[2])
        shadowOf(activity).receiveResult(preview.intent, 1009, Intent().putExtra("photos", photo(edited)))
        waitUntil { pathsInRoom(id) == edited }
        assertEquals(2, rows(activity.findViewById(R.id.ry_photo)).size)
    }

    @Test
    fun savesThePagesAsOnePdf() {
        val activity = open(saveRecord())
        activity.findViewById<View>(R.id.tv_share).performClick()
        // Item 1 of the share dialog saves a PDF into the app-named folder under
        // FileUtil.getAppDir(). single() also fails if that folder holds any other file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("保存本地成功", ShadowToast.getTextOfLatestToast())
        val pdf = File(FileUtil.getAppDir(), app.getString(R.string.app_name)).listFiles()!!.single()
        assertTrue(pdf.name.endsWith(".pdf"))
        // ISO-8859-1 maps each byte to one char, so binary PDF content reads as text without
        // decode errors. Two "/Type /Page" objects mean one page per image, and the \b keeps
        // "/Pages" from being counted.
        val text = pdf.readText(Charsets.ISO_8859_1)
        assertTrue(text.startsWith("%PDF-"))
        assertEquals(2, Regex("/Type\\s*/Page\\b").findAll(text).count())
    }

    @Test
    fun savesThePagesIntoTheGallery() {
        val activity = open(saveRecord())
        activity.findViewById<View>(R.id.tv_share).performClick()
        // Item 2 saves each page into MediaStore. Reading every row's first pixel shows that both
        // pages arrived in order: red for a, then blue for b.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val gallery = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // The cursor is walked with generateSequence until moveToNext fails, and each id is turned
        // into a content Uri so the stored image can be decoded.
        val saved = app.contentResolver.query(gallery, arrayOf(android.provider.MediaStore.Images.Media._ID), null, null, null)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() }
            .map { id -> app.contentResolver.openInputStream(android.content.ContentUris.withAppendedId(gallery, id))!!.use { BitmapFactory.decodeStream(it).getPixel(0, 0) } }
        assertEquals(listOf(Color.RED, Color.BLUE), saved)
    }

    @Test
    fun aDeletedRecordClosesTheScreen() {
        val id = saveRecord()
        // The record is deleted before the screen opens, so loading finds no row. The activity
        // must then finish and toast that the file was deleted.
        runBlocking { repo.deletePhoto(repo.queryFile(id)!!) }
        val intent = Intent(app, PhotoDetailActivity::class.java).putExtra("id", id).putExtra("photos", photo(images.take(2)))
        val activity = Robolectric.buildActivity(PhotoDetailActivity::class.java, intent).setup().get()
        waitUntil { activity.isFinishing }
        assertEquals("当前文件已被删除", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theViewerShowsTheTitleAndImages() {
        // PlainPhotoDetailActivity needs no id and no database. It shows the title and all three
        // images from the Photo extra alone, and its back icon finishes it.
        val intent = Intent(app, PlainPhotoDetailActivity::class.java).putExtra("photos", photo(images))
        val viewer = Robolectric.buildActivity(PlainPhotoDetailActivity::class.java, intent).setup().get()
        assertEquals("合同", viewer.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(3, rows(viewer.findViewById(R.id.ry_photo)).size)
        viewer.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(viewer.isFinishing)
    }
}
