/*
 * Shows one saved photo record as a list of page images and lets the user add, edit, delete,
 * share, rename and export those pages. The record is stored as a root row whose childJson can
 * nest children and grandchildren, and mode selects which level owns the photo. initView loads the
 * root through CardScanViewModel and finds the target entry, filling groupIndex, childIndex and
 * cardType. After that, saveImageList and updateName write changes into that entry, serialize each
 * level back up into rootData, and persist the whole row. Activity results from the add and edit
 * screens feed new path lists into saveImageList, which shows the loading dialog until the update
 * result arrives.
 */
package com.braleria.module.ui.detail

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.core.StatusBarUtil
import app.core.FileUtil
import app.core.ToastUtil
import app.core.ViewClickHelper
import app.core.ConfigStore.put as putSpData
import app.data.local.db.Note as FileBean
import appcore.pdf.core.utils.export.PdfExporter
import app.ads.base.banner.AdHelper
import app.core.BitmapUtil
import app.core.PermissionHelper
import android.graphics.BitmapFactory
import com.bx.scan.kuaiwen.R
import com.app.filesync.CardScanViewModel
import com.media.photo.model.Photo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenbetra.cnxmsj.epskks.PhotoItem
import com.photolist.view.adapter.ChildPhotoAdapter
import com.photolist.view.adapter.PhotoListAdapter
import com.scanner.app.ui.base.BaseVmActivity
import com.umeng.umzid.R as UmengR
import com.zenledex.cnjskee.folderpicker.CreateFolderDialog
import java.io.File
import java.lang.reflect.Type
import java.util.ArrayList
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Takes a photo record from the "photos" and "id" extras and keeps the parsed root, child and
 * grandchild lists in fields, so that later saves can rebuild the nested JSON.
 */
class PhotoDetailActivity() : BaseVmActivity<CardScanViewModel>() {
    /**
     * Adapter that refreshes after a successful image save; listAdapter is the one attached to
     * ry_photo.
     */
    val pageAdapter: ChildPhotoAdapter by lazy { ChildPhotoAdapter(this) }
    val listAdapter: PhotoListAdapter by lazy { PhotoListAdapter(this) }

    /**
     * cardType and cardTypeName are filled by initView from the matched entry and decide in
     * canAddPhotos whether more pages may be added.
     */
    var cardType = 0
    var photoId = 0
    var selectedIndex = 0
    var photo: Photo? = null
    /**
     * Root row returned by queryFile; every save rewrites its paths or childJson and persists it
     * as a whole.
     */
    var rootData = FileBean()
    /**
     * Parsed copies of rootData.childJson and of one child's childJson. Edits go into these lists
     * first and are then serialized back.
     */
    var childDatas: MutableList<FileBean> = mutableListOf()
    var childTwoDatas: MutableList<FileBean> = mutableListOf()
    /**
     * Level that owns the photo, taken from Photo.dataId. 0 is the root, 1 is a child and 2 is a
     * grandchild.
     */
    var mode = 0
    /**
     * Positions of the matched child in childDatas and grandchild in childTwoDatas. Both stay 0
     * when initView finds no match.
     */
    var groupIndex = 0
    var childIndex = 0
    var adapterItems: MutableList<PhotoItem> = arrayListOf()
    /**
     * Views by resource id, filled lazily by findViewCached.
     */
    val viewCache = mutableMapOf<Int, View>()

    var cardTypeName: String? = null
    /**
     * Handles three requests: 600/601 appends pages returned by the add flow, 1008/1009 replaces
     * all pages with the edited set, and 1001 retries a pending export once all-files access is
     * held. All branches run inside one try block, and any exception is caught there with no
     * message.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // The returned paths are appended to the current list, and the whole list is copied
            // into strings and saved.
            if (requestCode == 600 && resultCode == 601 && data != null) {
                val photo = data.getParcelableExtra<Photo>("photos")
                this.photo!!.paths!!.addAll(photo?.paths!!)
                listAdapter.notifyDataSetChanged()

                if (this.photo != null) {
                    showLoadingDialog()
                    val strings = ArrayList<String>()
                    for (i in this.photo!!.paths!!.indices) {
                        strings.add(
                            this.photo!!.paths!![i]
                        )
                    }
                    saveImageList(strings)
                    // Matches the 20-page limit in canAddPhotos. Example: 18 existing pages plus 2
                    // returned gives 20, so the add button is hidden.
                    if (strings.size == 20) {
                        findViewCached<TextView>(R.id.tv_add).visibility = View.GONE
                    }
                }
            }
            // This chain is separate from the 600 check above, so the 1001 branch runs only when
            // the request is not 1008.
            if (requestCode == 1008 && resultCode == 1009) {
                if (data != null) {
                    val photo = data.getParcelableExtra<Photo>("photos")
                    // Request 1008 empties the page list before adding the returned (edited)
                    // images, then replaces the adapter data with the new list.
                    this.photo!!.paths = ArrayList()
                    this.photo!!.paths!!.addAll(photo?.paths!!)
                    listAdapter.setNewData(this.photo!!.paths)

                    if (this.photo != null) {
                        showLoadingDialog()
                        val strings = ArrayList<String>()
                        for (i in this.photo!!.paths!!.indices) {
                            strings.add(
                                this.photo!!.paths!![i]
                            )
                        }
                        saveImageList(strings)
                    }
                }
            } else if (requestCode == 1001) {
                // Applies only above API 30, where Environment.isExternalStorageManager reports
                // all-files access. pendingSaveType 0 means no export is waiting.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        if (pendingSaveType != 0) {
                            savePhotos(pendingSaveType)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Export kind held while access is requested. savePhotos treats 1 as PDF and 2 as separate
     * images.
     */
    var pendingSaveType = 0

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Writes every page path of photo either into one PDF or into PNG files that are also
     * registered in the system gallery. Any other type does nothing.
     */
    fun savePhotos(type: Int) {
        //保存为pdf
        if (type == 1) {
            // Each run gets a new PDF named by the current millisecond time under the app
            // directory's app-name folder.
            var destFilePath =
                FileUtil.getAppDir().path + "/" + resources.getString(UmengR.string.app_name) + "/" +
                        System.currentTimeMillis() + ".pdf"
            var destFile = File(destFilePath)
            // Each page is appended to the same destination file in list order. The success toast
            // fires only after the last page, and only if the file exists. Example: with 3 pages,
            // the check passes only when i is 2.
            for (i in 0 until photo!!.paths!!.size) {
                PdfExporter.addImageToPdf(photo!!.paths!!.get(i), destFile.getAbsolutePath())
                if (i == photo!!.paths!!.size - 1 && destFile.exists()) {
                    ToastUtil.show("保存本地成功")
                }
            }
        }
        //保存为图片
        else if (type == 2) {
            // Images go to the app-name folder under the app directory, which is created on the
            // first pass if it is missing.
            var storageFilePath =
                FileUtil.getAppDir().path + "/" + resources.getString(UmengR.string.app_name)
            var storageFile: File
            for (i in 0 until photo!!.paths!!.size) {
                if (!File(storageFilePath).exists()) {
                    File(storageFilePath).mkdirs()
                }
                // Each file is named by the current millisecond time and saved as PNG from the
                // decoded page bitmap.
                storageFile = File(storageFilePath, System.currentTimeMillis().toString() + ".png")
                BitmapUtil.saveBitmap(BitmapFactory.decodeFile(photo!!.paths!!.get(i)), storageFile)
                //采用插入文件方法，将文件插入系统图库
                var values = ContentValues()
                // Before Android 10 the gallery row points at the saved file through the DATA
                // column; since then the MediaStore makes the file under Pictures and the image is
                // written through the row's uri. The scan broadcast below asks the media scanner
                // to index the saved path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + resources.getString(UmengR.string.app_name))
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, storageFile.name)
                } else {
                values.put(MediaStore.Images.Media.DATA, storageFile.getAbsolutePath())
                }
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                // Each saved file gets its own MediaStore row. The insert result is
                // force-unwrapped, so a null row ends the loop with an exception.
                var uri: Uri =
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentResolver.openOutputStream(uri)!!.use { out -> storageFile.inputStream().use { it.copyTo(out) } }
                }
                //最后通知图库更新
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + storageFile.absolutePath)
                    )
                )
            }
            ToastUtil.show("保存成功")
        }

    }

    /**
     * Returns the screen from batch selection to normal viewing. It restores the back button, the
     * title and the "批量" label, shows the bottom bar and photo scroll view, and hides the delete
     * button and the choice list.
     */
    fun resetTitleBar() {
        findViewCached<TextView>(R.id.tv_left).text = ""
        findViewCached<TextView>(R.id.tv_left).visibility = View.GONE
        findViewCached<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        findViewCached<TextView>(R.id.tv_title).text = photo!!.title
        findViewCached<TextView>(R.id.tv_right).text = "批量"
        findViewCached<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
        findViewCached<TextView>(R.id.tv_delete).visibility = View.GONE
        findViewCached<RecyclerView>(R.id.ry_photo_choose).visibility = View.GONE
        findViewCached<NestedScrollView>(R.id.rly_photo).visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_detail
    }

    override fun createViewModel(): CardScanViewModel {
        return getViewModel()
    }

    /**
     * Sets the two first-use flags, styles the top bar and reads the intent extras. initView
     * depends on photoId and mode being set here.
     */
    override fun setupViews(savedInstanceState: Bundle?) {
        putSpData("isFirst", true)
        putSpData("isFirst2", true)
        val relativeLayout= findViewCached<RelativeLayout>(R.id.rl_top)

        StatusBarUtil.setTopBar(this, relativeLayout)

        findViewCached<ImageView>(R.id.iv_back).setImageResource(R.drawable.return_black)
        findViewCached<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewCached<TextView>(R.id.tv_right).text = "批量"


        findViewCached<RecyclerView>(R.id.ry_photo).adapter = listAdapter
        intent?.let {
            photo = it.getParcelableExtra<Photo>("photos")
            photoId = it.getIntExtra("id", 0)
            // The list adapter gets data only when the photo has at least one path, so a null or
            // empty list leaves it unset.
            photo?.let {
                mode = it.dataId
                findViewCached<TextView>(R.id.tv_title).text = it.title
                if (it.paths != null) {
                    if (it.paths!!.size > 0) {
                        listAdapter.setNewData(it.paths)
                    }
                }
            }
        }
        // Every action below, such as batch mode, delete, edit, add and share, goes through
        // AdHelper.showConfirm with an action object bound to this activity. ViewClickHelper wraps
        // the bottom-bar buttons.
        findViewCached<TextView>(R.id.tv_right)
            .setOnClickListener { v: View? -> AdHelper.showConfirm(this, ChooseModeToggle(this)) }
        findViewCached<TextView>(R.id.tv_left)
            .setOnClickListener { v: View? -> resetTitleBar() }

        ViewClickHelper.onClick(findViewCached<TextView>(R.id.tv_delete), object : ViewClickHelper.OnEvent {
            override fun onEvent() {
                AdHelper.showConfirm(
                    this@PhotoDetailActivity,
                    DeletePhotosAction(this@PhotoDetailActivity)
                )
            }
        })

          ViewClickHelper.onClick(
              findViewCached<TextView>(R.id.tv_edit),
              object : ViewClickHelper.OnEvent {
                  override fun onEvent() {
                      AdHelper.showConfirm(
                          this@PhotoDetailActivity,
                          EditPhotosAction(this@PhotoDetailActivity)
                      )
                  }
              })

       ViewClickHelper.onClick(
           findViewCached<TextView>(R.id.tv_add),
           object : ViewClickHelper.OnEvent {
               override fun onEvent() {
                   AdHelper.showConfirm(
                       this@PhotoDetailActivity,
                       AddPhotoAction(this@PhotoDetailActivity)
                   )
               }
           })

        //详情时点击分享按钮
        ViewClickHelper.onClick(
            findViewCached<TextView>(R.id.tv_share),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(
                        this@PhotoDetailActivity,
                        ShareAction(this@PhotoDetailActivity)
                    )
                }
            })
       // Shows a banner ad in the bottom container, passing 1 as its third argument.
       AdHelper.showBanner(this, findViewCached<FrameLayout>(R.id.fl_container_complte), 1)
    }

    override fun initListener() {}

    /**
     * Persists the given row through updateFile and waits for the "complate_update_images" result
     * before refreshing.
     */
    fun savePhotoData(photo: FileBean) {
        // The observers of earlier saves and renames are dropped before this update starts.
        viewModel.changeResult.removeObservers(this@PhotoDetailActivity)
        viewModel
            .updateFile(photo, "complate_update_images")
        // A new Observer is added on every call and reacts only to this call's
        // "complate_update_images" result, so each save runs the refresh body once.
        viewModel.changeResult
            .observe(this@PhotoDetailActivity,
                Observer { s ->
                    if (s.equals("complate_update_images")) {
                        // Marks that other screens should reload, and closes the dialog opened by
                        // onActivityResult.
                        putSpData("isrefresh", true)
                        loadingDialog?.dismiss()
                        pageAdapter.notifyDataSetChanged()
                    }
                })
    }

    // 当前类型是否还能继续添加照片（最多20张）
    fun canAddPhotos(): Boolean {
        return when (cardType) {
            0 -> photo!!.paths!!.size < 20
            1 -> when (cardTypeName) {
                "卡证", "护照", "户口本", "银行卡", "驾驶证" -> photo!!.paths!!.size < 20
                else -> false
            }
            else -> false
        }
    }

    /**
     * One dialog instance is created on first use and reused for every later show.
     */
    var loadingDialog: CreateFolderDialog? = null
    fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = CreateFolderDialog(
                this@PhotoDetailActivity
            )
        }
        loadingDialog!!.show(
            supportFragmentManager
        )
    }

    @SuppressLint("CheckResult")
    fun requestPermission(type: Int) {
        PermissionHelper.request(
            this
        ) { savePhotos(type) }
    }

    /**
     * Loads the root row for photoId and resolves where the photo sits in the nested data. A null
     * result means the record is gone, so the screen shows a toast and closes.
     */
    override fun initView() {
        showLoadingDialog()
        viewModel.queryFile(photoId)
        viewModel.queriedFile.observe(this@PhotoDetailActivity, Observer { data: FileBean? ->
            if (data != null) {
                rootData = data
                // mode comes from the Photo extra read in setupViews. 0 means the photo belongs to
                // the root record, 1 to a child inside rootData.childJson, and 2 to a
                // grandchild one level further down.
                if (mode == 0) {
                    cardType = data.type
                    cardTypeName = rootData.name
                } else if (mode == 1) {
                    // The TypeToken keeps the element type, so Gson parses childJson into FileBean
                    // objects and not maps.
                    val listType: Type = object : TypeToken<List<FileBean>>() {}.type
                    val gson = Gson()
                    if (!rootData.childJson.isNullOrEmpty()) {
                        childDatas = gson.fromJson<MutableList<FileBean>>(rootData.childJson, listType)
                    } else {
                        childDatas = ArrayList()
                    }
                    // 在子目录中查找当前照片
                    if (childDatas.size > 0) {
                        // Matches the child whose id equals photo.fileId. With no match,
                        // groupIndex and cardType stay 0, so a later save would write into the
                        // first child.
                        for (i in 0 until childDatas.size) {
                            if (childDatas[i].id == photo!!.fileId) {
                                groupIndex = i
                                cardType = childDatas[i].type
                                cardTypeName = childDatas[i].name
                                break
                            }
                        }
                    }
                } else if (mode == 2) {
                    val gson = Gson()
                    val listType: Type = object : TypeToken<List<FileBean>>() {}.type
                    if (!rootData.childJson.isNullOrEmpty()) {
                        childDatas = gson.fromJson<MutableList<FileBean>>(rootData.childJson, listType)
                    } else {
                        childDatas = ArrayList()
                    }
                    // 在二级子目录中查找当前照片
                    if (childDatas.size > 0) {
                        // In mode 2, childTwoDatas is reassigned only when a child has a non-empty
                        // childJson. A child with none is scanned against the previous child's
                        // list. The inner break leaves only the j loop, so the outer loop keeps
                        // running until found stops it at the child that holds the match.
                        var found = false
                        for (i in 0 until childDatas.size) {
                            if (found) break
                            if (!childDatas[i].childJson.isNullOrEmpty()) {
                                childTwoDatas = gson.fromJson<MutableList<FileBean>>(
                                    childDatas[i].childJson,
                                    listType
                                )
                            }
                            if (childTwoDatas.size > 0) {
                                for (j in 0 until childTwoDatas.size) {
                                    if (childTwoDatas[j].id == photo!!.fileId) {
                                        groupIndex = i
                                        found = true
                                        childIndex = j
                                        cardType = childTwoDatas[j].type
                                        cardTypeName = childTwoDatas[j].name
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
                // Shows the add button only while canAddPhotos allows more pages for the resolved
                // type.
                if (canAddPhotos()) {
                    findViewCached<TextView>(R.id.tv_add).visibility = View.VISIBLE
                } else {
                    findViewCached<TextView>(R.id.tv_add).visibility = View.GONE
                }
                loadingDialog?.dismiss()
            } else {
                loadingDialog?.dismiss()
                ToastUtil.show("当前文件已被删除")
                finish()
            }
        })
    }

    /**
     * Writes the JSON of the path list into the entry for the current mode and persists rootData.
     * Example: in mode 1 with groupIndex 2, child 2's paths are replaced, then all of childDatas
     * is written into rootData.childJson.
     */
    fun saveImageList(paths: List<String?>?) {
        if (mode == 0) {
            rootData.paths = Gson().toJson(paths)
             savePhotoData(rootData)
        } else if (mode == 1) {
            // The size checks skip the save when the lists are shorter than the stored indexes,
            // for example when childJson was empty.
            if (childDatas.size > groupIndex) {
                childDatas.get(groupIndex)
                    .paths = Gson().toJson(paths)
                val strings = Gson().toJson(childDatas)
                rootData.childJson = strings
                savePhotoData(rootData)
            }
        } else if (mode == 2) {
            // Mode 2 rebuilds the nested JSON from the inside out. The images go into the
            // grandchild, childTwoDatas goes into its parent's childJson, and childDatas goes
            // into the root's childJson. Only rootData is then persisted, so every level must
            // be re-serialized first.
            if (childTwoDatas.size > childIndex && childDatas.size > groupIndex) {
                childTwoDatas.get(childIndex).paths = Gson().toJson(paths)
                childDatas.get(groupIndex)
                     .childJson = Gson().toJson(childTwoDatas)
                rootData.childJson = Gson().toJson(childDatas)
                savePhotoData(rootData)
            }
        }
    }

    /**
     * Renames the entry for the current mode in the same way saveImageList stores paths, but waits
     * for "complate_update_name". On success it updates photo.title and the title view.
     */
    fun updateName(content: String) {
        if (mode == 0) {
            rootData.name = content
            // Removing the observers here also drops any image-save observer still waiting, so
            // that observer no longer reacts to its result.
            viewModel.changeResult.removeObservers(this@PhotoDetailActivity)
            viewModel
                .updateFile(rootData, "complate_update_name")
            viewModel.changeResult
                .observe(this@PhotoDetailActivity, Observer { s ->
                    if (s.equals("complate_update_name")) {
                        putSpData("isrefresh", true)
                        photo!!.title = content
                        findViewCached<TextView>(R.id.tv_title).text = content
                    }
                })
        } else if (mode == 1) {
            if (childDatas.size > groupIndex) {
                childDatas.get(groupIndex)
                    .name = content
                rootData.childJson = Gson().toJson(childDatas)
                viewModel.changeResult.removeObservers(this@PhotoDetailActivity)
                viewModel
                    .updateFile(rootData, "complate_update_name")
                viewModel.changeResult
                    .observe(this@PhotoDetailActivity, Observer { s ->
                        if (s.equals("complate_update_name")) {
                            putSpData("isrefresh", true)
                            photo!!.title = content
                            findViewCached<TextView>(R.id.tv_title).text = content
                        }
                    })
            }
        } else if (mode == 2) {
            if (childTwoDatas.size > childIndex && childDatas.size > groupIndex) {
                childTwoDatas.get(childIndex).name = content
                childDatas.get(groupIndex)
                    .childJson = Gson().toJson(childTwoDatas)
                rootData.childJson = Gson().toJson(childDatas)
                viewModel.changeResult.removeObservers(this@PhotoDetailActivity)
                viewModel
                    .updateFile(rootData, "complate_update_name")
                viewModel.changeResult
                    .observe(this@PhotoDetailActivity, Observer { s ->
                        if (s.equals("complate_update_name")) {
                            putSpData("isrefresh", true)
                            photo!!.title = content
                            findViewCached<TextView>(R.id.tv_title).text = content
                        }
                    })
            }
        }
    }

    /**
     * Looks up each id once and caches the view. An id that findViewById does not find is not
     * cached, so it is looked up again on the next call. The cast to T is unchecked, so a wrong
     * type shows up where the result is used.
     */
    fun <T : View> findViewCached(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }
}
