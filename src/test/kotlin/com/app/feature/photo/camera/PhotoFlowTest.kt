package com.app.feature.photo.camera

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bx.scan.kuaiwen.R
import com.media.photo.model.Photo
import com.solvolia.nskks.okskd.nosjs.dsoks.NoteDatabase
import org.junit.After
import org.junit.Assert.assertEquals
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
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { images.forEach { addRow(arrayOf(it)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    companion object {
        val images = mutableListOf<String>()
    }

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        images.clear()
        val dir = RuntimeEnvironment.getApplication().cacheDir
        for ((name, color) in listOf("a.jpg" to Color.RED, "b.png" to Color.BLUE, "c.txt" to Color.GREEN)) {
            val file = File(dir, name)
            file.outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            images.add(file.absolutePath)
        }
    }

    @After
    fun tearDown() {
        NoteDatabase.getInstance().close()
        NoteDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun albumRows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.rv_photo_album)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Picks the album's images at the given rows in doc-scan mode and returns the picker's answer. */
    private fun pickFromAlbum(vararg rows: Int): Pair<Int, Photo?> {
        val intent = Intent(RuntimeEnvironment.getApplication(), PhotoSelectActivity::class.java).putExtra("contentType", 0)
        val picker = Robolectric.buildActivity(PhotoSelectActivity::class.java, intent).setup().get()
        val shown = albumRows(picker)
        assertEquals(2, shown.size)
        rows.forEach { shown[it].findViewById<View>(R.id.cb_is_select).performClick() }
        picker.findViewById<View>(R.id.tv_next_step).performClick()
        idle()
        val result = shadowOf(picker)
        return result.resultCode to result.resultIntent?.getParcelableExtra("photos")
    }

    @Test
    fun albumPickCopiesTheChosenImages() {
        val (code, photo) = pickFromAlbum(0, 1)
        assertEquals(701, code)
        assertEquals("文档扫描", photo!!.type)
        assertEquals(2, photo.paths!!.size)
        assertEquals(listOf(File(images[0]).length(), File(images[1]).length()), photo.paths!!.map { File(it).length() })
    }

    @Test
    fun albumWithNothingChosenAsksForAnImage() {
        pickFromAlbum()
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())
    }
}
