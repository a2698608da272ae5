/*
 * Robolectric tests of the photo flow: camera, album picker, page preview, text sheet and result
 * screen. setUp serves images through an in-test MediaStore provider and writes three 40x60 PNG
 * files. The helpers chain the screens by hand: camera opens the album, pick returns the picker's
 * answer, receiveResult feeds it back, and the camera then starts the preview with request code
 * 602. Saved records are read from the Room database, which tearDown resets. Recognition tests
 * call StubServer.start so that app.baseUrl points at the local server.
 */
package com.app.feature.photo.camera

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.net.client.StubServer
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowDialog
import androidx.recyclerview.widget.RecyclerView
import com.bx.scan.kuaiwen.R
import com.fenbetra.cnxmsj.epskks.CarIdentyResponse
import com.fenbetra.cnxmsj.epskks.LocationBean
import com.media.photo.model.Photo
import com.solvolia.nskks.okskd.nosjs.dsoks.NoteDatabase
import com.solvolia.nskks.okskd.nosjs.dsoks.RoomTesting
import com.solvolia.nskks.okskd.nosjs.dsoks.RoomTesting.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoFlowTest {
    /** The device's image library: the files the test writes. */
    class Media : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores projection, selection and sort. Every query returns one DATA column with a row
         * for each path in images, in list order.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { images.forEach { addRow(arrayOf(it)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    companion object {
        /**
         * Kept in the companion object because Robolectric creates the provider instance, and the
         * provider must read the list the test fills. setUp clears the list for each test.
         */
        val images = mutableListOf<String>()
    }

    @Before
    fun setUp() {
        // Registering Media under MediaStore.AUTHORITY sends the app's image queries to it. The
        // permission is granted so that the picker's permission check passes.
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        images.clear()
        val dir = RuntimeEnvironment.getApplication().cacheDir
        for ((name, color) in listOf("a.jpg" to Color.RED, "b.png" to Color.BLUE, "c.txt" to Color.GREEN)) {
            val file = File(dir, name)
            // Each file is PNG-encoded whatever its extension. The rotation tests depend on the
            // 40x60 size becoming 60x40.
            file.outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            images.add(file.absolutePath)
        }
    }

    @After
    fun tearDown() {
        RoomTesting.reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun rows(activity: Activity, id: Int = R.id.rv_photo_album): List<View> {
        val list = activity.findViewById<RecyclerView>(id)
        // A RecyclerView has no child views until it is measured and laid out. Forcing a 1080x1920
        // layout creates the rows, so they can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Runs the picker the intent opens, ticks the album rows given and returns its answer. */
    private fun pick(intent: Intent, vararg picked: Int): Pair<Int, Intent?> {
        val picker = Robolectric.buildActivity(PhotoSelectActivity::class.java, intent).setup().get()
        val shown = rows(picker)
        // Three files are written but only two rows are listed, so c.txt is not among them.
        // idCardAlbumTakesNoThirdImage gets a third row by swapping in a .png copy.
        assertEquals(2, shown.size)
        // The picked values are row indexes in the list as shown.
        picked.forEach { shown[it].findViewById<View>(R.id.cb_is_select).performClick() }
        picker.findViewById<View>(R.id.tv_next_step).performClick()
        idle()
        // Returns the result code and intent, which the caller passes back to the activity that
        // opened the picker.
        return shadowOf(picker).resultCode to shadowOf(picker).resultIntent
    }

    /** Width and height of the image file. */
    private fun size(path: String) = BitmapFactory.Options().apply { inJustDecodeBounds = true; BitmapFactory.decodeFile(path, this) }
        .let { it.outWidth to it.outHeight }

    private fun camera(extras: Intent) = Robolectric.buildActivity(ComicCameraActivity::class.java,
        extras.setClass(RuntimeEnvironment.getApplication(), ComicCameraActivity::class.java)).setup().get()

    /** Camera, album button, picker: the preview the camera opens with the picked pages. */
    private fun previewFromAlbum(contentType: Int, vararg picked: Int, cardRow: Int = -1): Pair<ComicCameraActivity, PhotoPreviewActivity> {
        val camera = camera(Intent().putExtra("contentType", contentType))
        // A negative cardRow skips choosing a card type.
        if (cardRow >= 0) rows(camera, R.id.rv_card_type)[cardRow].performClick()
        camera.findViewById<View>(R.id.iv_album).performClick()
        val album = shadowOf(camera).nextStartedActivityForResult
        val (code, answer) = pick(album.intent, *picked)
        // Answering the album request makes the camera start the preview for result. The preview
        // is then built from that very intent.
        shadowOf(camera).receiveResult(album.intent, code, answer)
        val next = shadowOf(camera).nextStartedActivityForResult
        assertEquals(602, next.requestCode)
        return camera to Robolectric.buildActivity(PhotoPreviewActivity::class.java, next.intent).setup().get()
    }

    /**
     * Reads every row in the file table, inside runBlocking.
     */
    private fun rowsInRoom() = runBlocking { NoteDatabase.getInstance().fileDao().getAll() }

    @Test
    fun albumWithNothingChosenAsksForAnImage() {
        // With no row ticked, the next step shows a toast asking for an image.
        pick(Intent(RuntimeEnvironment.getApplication(), PhotoSelectActivity::class.java))
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cameraModeSwitchAndAlbumButton() {
        val camera = camera(Intent().putExtra("contentType", 0))
        idle()
        val modes = camera.findViewById<android.widget.LinearLayout>(R.id.ly_mode)
        // For contentType 0 the mode row holds exactly these two labels, in this order.
        assertEquals(listOf("文档扫描", "文字提取"), (0 until modes.childCount).map { (modes.getChildAt(it) as TextView).text.toString() })
        modes.getChildAt(1).performClick()
        assertTrue(modes.getChildAt(1).isSelected)
        camera.findViewById<View>(R.id.rb_take_more).performClick()
        assertEquals("启用多张拍摄", ShadowToast.getTextOfLatestToast())
        camera.findViewById<View>(R.id.iv_album).performClick()
        val album = shadowOf(camera).nextStartedActivityForResult
        assertEquals(700, album.requestCode)
        assertEquals(PhotoSelectActivity::class.java.name, album.intent.component!!.className)
        // After the switch to the second mode, the album intent carries contentType 2 and isagin
        // 0.
        assertEquals(2, album.intent.getIntExtra("contentType", -1))
        assertEquals(0, album.intent.getIntExtra("isagin", -1))
    }

    @Test
    fun albumPagesArePagedAndSavedAsOneRecord() {
        // Uses contentType 0 and rows 0 and 1. The preview's photo holds two distinct paths whose
        // files match a.jpg and b.png in length.
        val (camera, preview) = previewFromAlbum(0, 0, 1)
        val photo = preview.sourcePhoto!!
        assertEquals(2, photo.paths!!.toSet().size)
        assertEquals(listOf(File(images[0]).length(), File(images[1]).length()), photo.paths!!.map { File(it).length() })
        assertEquals("文档扫描", text(preview, R.id.tv_title))
        assertEquals("1/2", text(preview, R.id.tv_photo_number))
        preview.findViewById<View>(R.id.iv_next_photo).performClick()
        assertEquals("2/2", text(preview, R.id.tv_photo_number))
        // On the last page the next arrow is disabled.
        assertTrue(!preview.findViewById<View>(R.id.iv_next_photo).isEnabled)
        preview.findViewById<View>(R.id.iv_back_photo).performClick()
        assertEquals("1/2", text(preview, R.id.tv_photo_number))

        preview.findViewById<View>(R.id.ly_complte).performClick()
        // Idling attaches the sheet fragment, which has to exist before sheet() can find it.
        idle()
        sheet(preview).findViewById<View>(R.id.ly_complte).performClick()
        // The preview finishes later than the click, so waitUntil polls for it.
        waitUntil { preview.isFinishing }
        assertEquals(999, shadowOf(preview).resultCode)
        val row = rowsInRoom().single()
        // The single row stores the page paths as Gson JSON, and the photo title as the row's
        // name.
        assertEquals(com.google.gson.Gson().toJson(photo.paths), row.paths)
        assertEquals(photo.title, row.name)
        // Passing result 999 back to the camera makes the camera finish too.
        shadowOf(camera).receiveResult(preview.intent, 999, null)
        assertTrue(camera.isFinishing)
    }

    @Test
    fun chosenImageGoneBeforeNextStepLeavesTheOthers() {
        val picker = Robolectric.buildActivity(PhotoSelectActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PhotoSelectActivity::class.java)).setup().get()
        rows(picker).forEach { it.findViewById<View>(R.id.cb_is_select).performClick() }
        // a.jpg is deleted after it was ticked. The next step still answers 701, with only b.png's
        // page in the Photo.
        File(images[0]).delete()
        picker.findViewById<View>(R.id.tv_next_step).performClick()
        idle()
        assertEquals(701, shadowOf(picker).resultCode)
        val photo = shadowOf(picker).resultIntent.getParcelableExtra<Photo>("photos")!!
        assertEquals(listOf(File(images[1]).length()), photo.paths!!.map { File(it).length() })
    }

    @Test
    fun watermarkedPageIsTheOneSaved() {
        val (_, preview) = previewFromAlbum(0, 0)
        preview.findViewById<View>(R.id.tv_wate_matermark).performClick()
        // Watermarking replaces the pager's page path, and the saved record holds that new path.
        val watermarked = preview.pagerAdapter.data[0]
        preview.findViewById<View>(R.id.ly_complte).performClick()
        idle()
        sheet(preview).findViewById<View>(R.id.ly_complte).performClick()
        waitUntil { rowsInRoom().isNotEmpty() }
        assertEquals(com.google.gson.Gson().toJson(listOf(watermarked)), rowsInRoom().single().paths)
    }

    @Test
    fun exportWritesTheChosenFormat() {
        // The preview is started directly with contentType 4 and some text, skipping the camera
        // and the picker.
        val photo = Photo(arrayListOf(images[0]), "二维码扫描", "二维码", "", 0, 0L).apply { text = "第一行\n第二行" }
        val preview = Robolectric.buildActivity(PhotoPreviewActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity::class.java)
            .putExtra("photos", photo).putExtra("contentType", 4)).setup().get()
        preview.findViewById<View>(R.id.tv_export).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.rl_pdf).performClick()
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        // The started intent wraps the view intent under EXTRA_INTENT, and the inner intent's type
        // names the chosen format.
        val opened = shadowOf(preview).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", opened.type)
        val pdf = preview.getExternalFilesDir(null)!!.listFiles()!!.single { it.name.endsWith(".pdf") }
        // The file's first four bytes must be the PDF header.
        assertEquals("%PDF", pdf.readBytes().copyOf(4).toString(Charsets.ISO_8859_1))
    }

    @Test
    fun retakeReplacesThePageAndDeleteRemovesOne() {
        val (_, preview) = previewFromAlbum(0, 0, 1)
        preview.findViewById<View>(R.id.iv_next_photo).performClick()
        preview.findViewById<View>(R.id.tv_agin_shoot).performClick()
        // Confirming the retake prompt starts the camera for result with request code 600 and
        // isagin 1.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        val retake = shadowOf(preview).nextStartedActivityForResult
        assertEquals(600, retake.requestCode)
        assertEquals(1, retake.intent.getIntExtra("isagin", -1))
        // The camera opened for the retake: its album gives the new page.
        val camera = camera(retake.intent)
        camera.findViewById<View>(R.id.iv_album).performClick()
        val album = shadowOf(camera).nextStartedActivityForResult
        val (code, answer) = pick(album.intent, 0)
        shadowOf(camera).receiveResult(album.intent, code, answer)
        // In retake mode the camera finishes with 601 and its picked page. Fed to the preview,
        // that page replaces the second one (index 1).
        assertEquals(601, shadowOf(camera).resultCode)
        shadowOf(preview).receiveResult(retake.intent, 601, shadowOf(camera).resultIntent)
        val paths = preview.sourcePhoto!!.paths!!
        assertEquals(File(images[0]).length(), File(paths[1]).length())
        // The pager's data must equal the photo's paths.
        assertEquals(paths, preview.pagerAdapter.data)

        // Delete removes the page on screen and leaves "1/1".
        preview.findViewById<View>(R.id.iv_delete).performClick()
        assertEquals(1, preview.sourcePhoto!!.paths!!.size)
        assertEquals("1/1", text(preview, R.id.tv_photo_number))
    }

    @Test
    fun textPageTurnsLeftInThePager() {
        val (_, preview) = previewFromAlbum(2, 0)
        // With contentType 2, turning left writes a 60x40 page. The photo and the pager share the
        // new path.
        preview.findViewById<View>(R.id.tv_to_left).performClick()
        val page = preview.sourcePhoto!!.paths!![0]
        assertEquals(60 to 40, size(page))
        assertEquals(page, preview.pagerAdapter.data[0])
    }

    @Test
    fun cardPagesTurnedInTheRotateRowAreSaved() {
        // contentType 1 with card row 0 shows both pages side by side, as nv_img_two.
        val (_, preview) = previewFromAlbum(1, 0, 1, cardRow = 0)
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.nv_img_two).visibility)
        preview.findViewById<View>(R.id.tv_to_left_one).performClick()
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.ry_to_left).visibility)
        // Inside the rotate row, the action turns only the first page. The saved record keeps page
        // 1 turned (60x40) and page 2 as picked (40x60).
        preview.findViewById<View>(R.id.tv_to_left_one_action).performClick()
        assertEquals(60 to 40, size(preview.pagerAdapter.data[0]))
        preview.findViewById<View>(R.id.iv_left_complate).performClick()
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.nv_img_two).visibility)
        preview.findViewById<View>(R.id.ly_complte).performClick()
        idle()
        sheet(preview).findViewById<View>(R.id.ly_complte).performClick()
        waitUntil { rowsInRoom().isNotEmpty() }
        val saved = com.google.gson.Gson().fromJson(rowsInRoom().single().paths, Array<String>::class.java)
        assertEquals(listOf(60 to 40, 40 to 60), saved.map { size(it) })
    }

    /**
     * Starts the server, puts the given file in place of the first album image and taps the
     * recognise button. The button's label differs for contentType 11.
     */
    private fun recognize(image: File, contentType: Int = 8): PhotoPreviewActivity {
        StubServer.start()
        images[0] = image.absolutePath
        val (_, preview) = previewFromAlbum(contentType, 0)
        assertEquals(if (contentType == 11) "立即核验" else "立即识别", text(preview, R.id.tv_immediate_verification))
        preview.findViewById<View>(R.id.tv_immediate_verification).performClick()
        return preview
    }

    @Test
    fun landmarkTheServerKnowsIsShownAndSaved() {
        val known = File(RuntimeEnvironment.getApplication().cacheDir, "landmark.png")
        // Copies an image the server has a canned answer for.
        File(System.getProperty("user.dir"), "../stubs/server/data/baidu/landmark.png").copyTo(known, true)
        val preview = recognize(known)
        // The answer arrives later, so the test polls until the result screen is started, with
        // request code 777.
        waitUntil { shadowOf(preview).peekNextStartedActivityForResult() != null }
        val shown = shadowOf(preview).nextStartedActivityForResult
        assertEquals(777, shown.requestCode)
        val result = Robolectric.buildActivity(ResultActivity::class.java, shown.intent).setup().get()
        assertEquals("地点名称：天安门", text(result, R.id.tv_photo_result_message))
        result.findViewById<View>(R.id.tv_right).performClick()
        // Confirming on the result screen answers 778. Fed back, that makes the preview save a row
        // with contentType 8 and finish with 999.
        assertEquals(778, shadowOf(result).resultCode)
        shadowOf(preview).receiveResult(shown.intent, 778, null)
        waitUntil { rowsInRoom().isNotEmpty() }
        assertEquals(8, rowsInRoom().single().contentType)
        assertEquals(999, shadowOf(preview).resultCode)
    }

    @Test
    fun sealTheServerKnowsReachesTheResultScreen() {
        val known = File(RuntimeEnvironment.getApplication().cacheDir, "seal.png")
        File(System.getProperty("user.dir"), "../stubs/server/data/baidu/seal.png").copyTo(known, true)
        val preview = recognize(known, 10)
        waitUntil { shadowOf(preview).peekNextStartedActivityForResult() != null }
        val result = Robolectric.buildActivity(ResultActivity::class.java, shadowOf(preview).nextStartedActivityForResult.intent).setup().get()
        assertEquals("印章识别结果", text(result, R.id.tv_title))
        assertTrue(text(result, R.id.tv_photo_result_message).contains("上环主要文字：某某科技有限公司"))
    }

    /** The text sheet the preview shows. */
    private fun sheet(preview: PhotoPreviewActivity) =
        preview.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().first { it.view?.findViewById<View>(R.id.et_content) != null }.requireView()

    @Test
    fun textPagesTheServerKnowsFillTheSheetAndItsArrowTurnsThePager() {
        StubServer.start()
        for (page in 0..1) {
            images[page] = File(RuntimeEnvironment.getApplication().cacheDir, "page$page.png").absolutePath
            // Pages 0 and 1 become the server's two known text images, so each page gets its own
            // text.
            File(System.getProperty("user.dir"), "../stubs/server/data/baidu/general_basic_${page + 1}.png").copyTo(File(images[page]), true)
        }
        val (_, preview) = previewFromAlbum(2, 0, 1)
        preview.findViewById<View>(R.id.ly_complte).performClick()
        waitUntil { preview.wordEditDialog?.view != null }
        assertEquals("会议纪要\n时间：周一上午九点", sheet(preview).findViewById<TextView>(R.id.et_content).text.toString())
        assertEquals("1/2", sheet(preview).findViewById<TextView>(R.id.tv_photo_number).text.toString())
        // The sheet's next arrow also turns the preview's pager, which then shows "2/2".
        sheet(preview).findViewById<View>(R.id.iv_next_photo).performClick()
        assertEquals("参会人员：全体成员", sheet(preview).findViewById<TextView>(R.id.et_content).text.toString())
        assertEquals("2/2", text(preview, R.id.tv_photo_number))
    }

    @Test
    fun textPageTheServerDoesNotKnowHasNoResult() {
        StubServer.start()
        // The server knows none of the default images, so a no-result toast appears and no sheet
        // opens.
        val (_, preview) = previewFromAlbum(2, 0)
        preview.findViewById<View>(R.id.ly_complte).performClick()
        waitUntil { ShadowToast.showedToast("无识别结果") }
        assertEquals(null, preview.wordEditDialog)
    }

    @Test
    fun idCardAlbumTakesNoThirdImage() {
        val camera = camera(Intent().putExtra("contentType", 1))
        rows(camera, R.id.rv_card_type)[0].performClick()
        camera.findViewById<View>(R.id.iv_album).performClick()
        // Adding a .png copy gives the picker three listed images. In card mode, ticking all three
        // stops at two with a toast.
        images[2] = File(images[1]).copyTo(File(images[1] + ".png"), true).absolutePath
        val picker = Robolectric.buildActivity(PhotoSelectActivity::class.java, shadowOf(camera).nextStartedActivityForResult.intent).setup().get()
        rows(picker).forEach { it.findViewById<View>(R.id.cb_is_select).performClick() }
        assertEquals("最多支持选择2张", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cropAfterWatermarkShowsTheCroppedPage() {
        val (_, preview) = previewFromAlbum(0, 0)
        preview.findViewById<View>(R.id.tv_wate_matermark).performClick()
        val watermarked = preview.pagerAdapter.data[0]
        preview.findViewById<View>(R.id.tv_corp_photo).performClick()
        preview.findViewById<View>(R.id.iv_corp_complate).performClick()
        val saved = preview.sourcePhoto!!.paths!![0]
        // Cropping a watermarked page saves a new path, and the pager shows that path.
        assertTrue(saved != watermarked)
        assertEquals(saved, preview.pagerAdapter.data[0])
    }

    @Test
    fun tokenServerOutOfReachIsToldAndHasNoResult() {
        StubServer.start()
        val (_, preview) = previewFromAlbum(8, 0)
        // app.baseUrl is pointed at port 9 only after the preview has opened, so recognition can't
        // reach the server. The network toast and the no-result toast both appear.
        System.setProperty("app.baseUrl", "http://127.0.0.1:9/")
        try {
            preview.findViewById<View>(R.id.tv_immediate_verification).performClick()
            waitUntil { ShadowToast.showedToast("无识别结果") }
            assertTrue(ShadowToast.showedToast("请检查网络是否连接!"))
        } finally {
            // Calling start again sets app.baseUrl back to the server, even if an assertion fails.
            StubServer.start()
        }
    }

    @Test
    fun carWithoutCandidatesShowsTheLinesItHas() {
        val car = CarIdentyResponse(color_result = "白色", location_result = LocationBean(180, 150), result = emptyList())
        val result = Robolectric.buildActivity(ResultActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ResultActivity::class.java)
            .putExtra("typeResult", 4).putExtra("image", images[0]).putExtra("carResult", car)).setup().get()
        // With an empty candidate list, only the height line from the second LocationBean value is
        // shown.
        assertEquals("车辆高度：150cm\n", text(result, R.id.tv_photo_result_message))
    }

    @Test
    fun unknownImageHasNoResult() {
        // b.png is unknown to the server, so no result screen is started.
        val preview = recognize(File(images[1]))
        waitUntil { ShadowToast.showedToast("无识别结果") }
        assertEquals(null, shadowOf(preview).peekNextStartedActivityForResult())
    }
}
