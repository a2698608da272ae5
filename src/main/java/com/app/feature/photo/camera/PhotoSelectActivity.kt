/*
 * Lists the gallery's image files, lets the user tick some of them up to a limit, copies the
 * ticked files into new files and hands their paths back to the caller. initData reads the intent
 * extras, which set contentType and maxCount, and then loadImages fills photoItems and binds the
 * adapter. Checkbox taps keep selectedCount up to date. The next-step button runs a
 * PermissionHelper request, and its callback runs copySelectedPhotos. That method reports progress
 * in the dialog and ends in finishWithResult, which returns a Photo with result code 701.
 * photoItems, selectedCount and selectedPaths are the state these steps share.
 */
package com.app.feature.photo.camera

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvolia.nskks.okskd.absndj.BaseActivity
import com.bx.scan.kuaiwen.R
import com.photo.album.adapter.PhotoAlbumAdapter
import com.fenbetra.cnxmsj.epskks.PhotoItem
import com.zenledex.cnjskee.folderpicker.CreateFolderDialog
import com.media.photo.model.Photo
import app.ads.base.banner.AdHelper
import app.core.ConfigStore
import app.core.DateUtils
import app.core.FileUtil
import app.core.PermissionHelper
import app.core.StatusBarUtil
import app.core.ToastUtil
import app.core.ViewClickHelper
import java.io.File

/**
 * 相册选择界面
 */
class PhotoSelectActivity : BaseActivity() {
    /**
     * Set from the "contentType" extra, 0 when absent; it picks single-select mode in the tap
     * handler and the action label in finishWithResult.
     */
    var contentType: Int = 0                                // 内容类型
    var cardType: String? = null // 卡片类型
    var selectedPaths: MutableList<String> = ArrayList()   // 选中的图片路径列表
    /**
     * Lowered to 2 for some card types in initData, and replaced by selectorNumber when isAgain is
     * non-zero.
     */
    var maxCount: Int = 20                              // 最大可选图片数量
    /**
     * Kept by the checkbox handler; copySelectedPhotos uses it as its target count and
     * updateProgress uses it as the total.
     */
    var selectedCount: Int = 0
    var isProcessing: Boolean = false                   // 是否正在处理
    var isAgain: Int = 0                                   // 是否是重新识别
    var selectorNumber: Int = 0
    var loadingDialog: CreateFolderDialog? = null  // 加载对话框
    /**
     * Created on first use, so the tap listener and loadImages share one adapter.
     */
    val photoAdapter: PhotoAlbumAdapter by lazy {
        PhotoAlbumAdapter(this@PhotoSelectActivity)
    }
    /**
     * Indexes here match adapter positions, so the tap handler reads photoItems[position]
     * directly.
     */
    var photoItems: MutableList<PhotoItem> = ArrayList()
    override fun initView() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_select
    }

    override fun initData(savedInstanceState: Bundle?) {
        ConfigStore.put("isFirst", true)
        // 返回
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener { finish() }
        val intent: Intent? = getIntent()
        if (intent != null) {
            contentType = intent.getIntExtra("contentType", 0)
            selectorNumber = intent.getIntExtra("isSelectorqNumber", 0)
            isAgain = intent.getIntExtra("isagin", 0)
            val cardType = intent.getStringExtra("cardType")
            if (cardType != null) {
                this.cardType = cardType
                // A card type not listed keeps the default of 20; "身份证" gives 2.
                when (cardType) {
                    "户口本" -> {
                        maxCount = 20
                    }

                    "户口本(双拼)" -> {
                        maxCount = 2
                    }

                    "行驶证" -> {
                        maxCount = 20
                    }

                    "驾驶证" -> {
                        maxCount = 20
                    }

                    "银行卡" -> {
                        maxCount = 20
                    }

                    "卡证(双拼)" -> {
                        maxCount = 2
                    }

                    "身份证" -> {
                        maxCount = 2
                    }

                    "卡证" -> {
                        maxCount = 20
                    }

                    "护照" -> {
                        maxCount = 20
                    }
                }
            }
            // In re-recognition mode the passed number wins over the card type, e.g. isagin=1 with
            // isSelectorqNumber=3 gives maxCount 3.
            if (isAgain != 0) {
                maxCount = selectorNumber
            }
        }
        val titleLayout: RelativeLayout = findViewById(R.id.ly_top_title)
        StatusBarUtil.setTopBar(this, titleLayout)
        loadImages(this)
        photoAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.cb_is_select) {
                // These modes allow one image: selectSingle replaces any earlier choice and the
                // count is fixed at 1.
                when (contentType) {
                    3, 4, 5, 7, 8, 10, 11 -> {
                        photoAdapter?.selectSingle(position)
                        selectedCount = 1
                    }
                    else -> {
                        // At the limit only a new pick is refused; with maxCount 2 and two ticked,
                        // tapping a third shows the toast, while tapping a ticked one still
                        // unticks it.
                        if (selectedCount == maxCount && !photoItems[position].isChoose && contentType != 4) {
                            ToastUtil.show("最多支持选择$maxCount" + "张")
                        } else {
                            photoAdapter?.toggleSelect(position)
                            // Reads isChoose after toggleSelect, so the count follows the state
                            // the toggle just set.
                            if (photoItems[position].isChoose) selectedCount++ else selectedCount--
                        }
                    }
                }
                // The label and the button colour are refreshed after every checkbox tap, blue
                // once at least one image is chosen.
                findViewById<TextView>(R.id.tv_selector_number).text = "已选择$selectedCount" + "张"

                if (selectedCount > 0) {
                    findViewById<TextView>(R.id.tv_next_step).setBackgroundResource(R.drawable.bt_blue)
                } else {
                    findViewById<TextView>(R.id.tv_next_step).setBackgroundResource(R.drawable.bt_blue_gray)
                }
            }
        }
        val tvNextStep = findViewById<TextView>(R.id.tv_next_step)
        ViewClickHelper.onClick(tvNextStep, object : ViewClickHelper.OnEvent {
            override fun onEvent() {
                // With nothing chosen only a toast appears; a true isProcessing skips saving.
                if (selectedCount > 0) {
                    if (!isProcessing) {
                        checkPermissionAndSave()
                    }
                } else {
                    ToastUtil.show("请选择图片")
                }
            }
        })
        val adContainer = findViewById<FrameLayout>(R.id.fl_container)
        AdHelper.showBanner(this, adContainer, 1)
    }

    /**
     * Reads every row of the external images table and keeps paths ending in jpg, png, jpeg or
     * bmp, in any case, whose files still exist.
     */
    fun loadImages(context: Context) {
        photoItems.clear()
        val imageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI //外部存储器
        val cr: ContentResolver = context.contentResolver
        val cursor: Cursor? = cr.query(imageUri, null, null, null, null)
        // An empty or null cursor returns early only below SDK 14; otherwise a null cursor stops
        // at the next check and an empty one binds an empty list.
        if (cursor == null || cursor.count <= 0) {
            try {
                if (Build.VERSION.SDK.toInt() < 14) {
                    cursor?.close()
                    return
                }
            } catch (e: Exception) {
            }
        }
        if (cursor == null) return
        while (cursor!!.moveToNext()) {
            val path: String = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) //图片的绝对路径
            // Takes the text after the last dot: "/a/B.JPG" gives "JPG", then "jpg"; a path with
            // no dot yields the whole path, which fails the check.
            var suffixName = path.substring(path.lastIndexOf(".") + 1, path.length)
            suffixName = suffixName.lowercase()
            if (suffixName == "jpg" || suffixName == "png" || suffixName == "jpeg" || suffixName == "bmp") {
                val file = File(path)
                if (file.exists()) {
                    val item = PhotoItem()
                    item.path = path
                    photoItems.add(item)
                }
            }
        }
        try {
            cursor.close()
        } catch (e: Exception) {
        }
        // The adapter is attached only after the list is filled, on every call.
        findViewById<RecyclerView>(R.id.rv_photo_album).adapter = photoAdapter
        photoAdapter?.setList(photoItems)
    }

    @SuppressLint("SuspiciousIndentation")
    fun copySelectedPhotos() {
        // Starts a fresh list on each save so earlier copies are not returned again.
        selectedPaths = ArrayList()
        if (loadingDialog == null) {
            loadingDialog = CreateFolderDialog(this)
        }
        // The dialog is created once and reused on later saves.
        loadingDialog!!.show(supportFragmentManager)
        var copiedCount = 0
        updateProgress(0)

        for (index in 0 until photoItems.size) {
            if (photoItems[index].isChoose) {
                // A chosen item with an empty path or a missing file is skipped and not counted.
                val filePath: String? = photoItems[index].path
                if (filePath== null || filePath.isEmpty() ){
                    continue
                }
                if (!File(photoItems[index].path).exists()) {
                    continue
                }
                // Each copy is named from the current millisecond time and its index with a ".jpg"
                // suffix, whatever the source format was.
                val file = FileUtil.createFile(this,System.currentTimeMillis().toString() + "_" + index + ".jpg")
                FileUtil.copyFile(photoItems[index].path, file.absolutePath)
                selectedPaths.add(file.absolutePath)
                copiedCount++
                updateProgress(copiedCount)
                // Once the copies reach selectedCount, the dialog closes and the result is sent.
                if (selectedPaths.size == selectedCount) {
                    loadingDialog?.dismiss()
                    finishWithResult()
                }
            }
        }
        // A chosen file that is gone leaves the count short: the copies made go back, if any.
        if (selectedPaths.size < selectedCount) {
            loadingDialog?.dismiss()
            if (selectedPaths.isEmpty()) ToastUtil.show("请选择图片") else finishWithResult()
        }
    }

    fun updateProgress(progress: Int) {
        // Posts to the UI thread and updates only a dialog that is showing, e.g. 2 of 3 after the
        // second copy.
        runOnUiThread {
            if (loadingDialog != null &&loadingDialog?.dialog != null  && loadingDialog?.dialog?.isShowing == true) {
                loadingDialog?.setProgress(progress, selectedCount)
            }
        }
    }

    fun finishWithResult() {
        val action: String
        // Each known contentType gives an action label; any other value gives an empty label.
        when (contentType) {
            0 -> action = "文档扫描"
            1 -> action = "电子证件"
            2 -> action = "文字提取"
            3 -> action = "红酒识别"
            4 -> action = "二维码扫描"
            5 -> action = "格式转换"
            6 -> action = "拍照翻译"
            7 -> action = "车辆合格证识别"
            8 -> action = "地标识别"
            9 -> action = "车型识别"
            10 -> action = "印章识别"
            11 -> action = "营业执照核验"
            12 -> action = "添加水印"
            else -> action = ""
        }

        val timeMillis = System.currentTimeMillis()
        // The title joins the label and the formatted time; a missing cardType becomes an empty
        // string.
        val photo = Photo(selectedPaths, action, action + DateUtils.formatTime(timeMillis), cardType ?: "", 0, timeMillis)
        val intent = Intent()
        intent.putExtra("photos", photo)
        // The caller receives result code 701 with the Photo under the "photos" key.
        setResult(701, intent)
        finish()
    }

    fun checkPermissionAndSave() {
        // Copying happens only inside the callback handed to PermissionHelper.request.
        PermissionHelper.request(
            this
        ) { copySelectedPhotos() }
    }
}
