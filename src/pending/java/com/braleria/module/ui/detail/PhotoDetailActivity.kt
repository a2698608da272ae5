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
import appcore.common.base.utils.ActivityHelper
import appcore.common.base.utils.StorageUtil
import appcore.common.base.utils.ToastUtil
import appcore.common.base.utils.ViewClickHelper
import appcore.common.base.utils.putSpData
import com.braleria.module.ui.detail.FileBean
import appcore.pdf.core.utils.export.PdfExporter
import appcore.tools.core.utils.DialogHelper
import com.bx.scan.kuaiwen.R
import com.app.filesync.CardScanViewModel
import com.gallery.media.bean.Photo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenbetra.cnxmsj.epskks.PhotoItem
import com.photolist.view.adapter.ChildPhotoAdapter
import com.photolist.view.adapter.PhotoListAdapter
import com.scanner.app.ui.base.BaseVmActivity
import com.umeng.umzid.R as UmengR
import com.zenledex.cnjskee.folderpicker.CreateFolderDialog
import com.zenledex.cnjskee.folderpicker.PhotoEditor
import java.io.File
import java.lang.reflect.Type
import java.util.ArrayList
import vmkit.inject.scope.owner.ext.provider.ViewModelResolver

class PhotoDetailActivity() : BaseVmActivity<CardScanViewModel>() {
    val pageAdapter: ChildPhotoAdapter by lazy { ChildPhotoAdapter(this) }
    val listAdapter: PhotoListAdapter by lazy { PhotoListAdapter(this) }

    var cardType = 0
    var photoId = 0
    var photoEditor: PhotoEditor? = null
    var selectedIndex = 0
    var photo: Photo? = null
    var rootData = FileBean()
    var childDatas: MutableList<FileBean> = mutableListOf()
    var childTwoDatas: MutableList<FileBean> = mutableListOf()
    var mode = 0
    var groupIndex = 0
    var childIndex = 0
    var photoAdapterItemList: List<PhotoItem> = arrayListOf()
    val viewCache = mutableMapOf<Int, View>()

    var cardTypeName: String? = null
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Request 600 with result 601 appends the returned images. The whole list is then
            // re-saved, not just the new ones.
            if (requestCode == 600 && resultCode == 601 && data != null) {
                val photo = data.getParcelableExtra<Photo>("photos")
                this.photo!!.images!!.addAll(photo?.images!!)
                listAdapter.notifyDataSetChanged()

                if (this.photo != null) {
                    showLoadingDialog()
                    val strings = ArrayList<String>()
                    for (i in this.photo!!.images!!.indices) {
                        strings.add(
                            this.photo!!.images!![i]
                        )
                    }
                    saveImageList(strings)
                    // The add button is hidden only when exactly 20 images are reached.
                    // canAddPhotos is not consulted here.
                    if (strings.size == 20) {
                        findViewCached<TextView>(R.id.tv_add).visibility = View.GONE
                    }
                }
            }
            if (requestCode == 1008 && resultCode == 1009) {
                if (data != null) {
                    val photo = data.getParcelableExtra<Photo>("photos")
                    // Request 1008 clears photoIds before appending the returned images, then
                    // replaces the adapter data with the combined list.
                    this.photo!!.photoIds = ArrayList()
                    this.photo!!.images!!.addAll(photo?.images!!)
                    listAdapter.setNewData(this.photo!!.images)

                    if (this.photo != null) {
                        showLoadingDialog()
                        val strings = ArrayList<String>()
                        for (i in this.photo!!.images!!.indices) {
                            strings.add(
                                this.photo!!.images!![i]
                            )
                        }
                        saveImageList(strings)
                    }
                }
            } else if (requestCode == 1001) {
                // Code 1001 is the return from the all-files-access settings screen. A save queued
                // in pendingSaveType is retried only if access was granted on an API level above
                // R.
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

    var pendingSaveType = 0

    override fun onDestroy() {
        super.onDestroy()
    }

    fun savePhotos(type: Int) {
        //保存为pdf
        if (type == 1) {
            var destFilePath =
                StorageUtil.getAppDir().path + "/" + resources.getString(UmengR.string.app_name) + "/" +
                        System.currentTimeMillis() + ".pdf"
            var destFile = File(destFilePath)
            // Each image is appended to the same PDF path. The success toast is decided only on
            // the last iteration, by whether the file then exists.
            for (i in 0 until photo!!.images!!.size) {
                PdfExporter.addImageToPdf(photo!!.images!!.get(i), destFile.getAbsolutePath())
                if (i == photo!!.images!!.size - 1 && destFile.exists()) {
                    ToastUtil.showToast("保存本地成功")
                }
            }
        }
        //保存为图片
        else if (type == 2) {
            var storageFilePath =
                StorageUtil.getAppDir().path + "/" + resources.getString(UmengR.string.app_name)
            var storageFile: File
            for (i in 0 until photo!!.images!!.size) {
                if (!File(storageFilePath).exists()) {
                    File(storageFilePath).mkdirs()
                }
                // The file name is the current time in milliseconds. Two images saved within the
                // same millisecond get the same name.
                storageFile = File(storageFilePath, System.currentTimeMillis().toString() + ".png")
                DialogHelper.saveImage(photo!!.images!!.get(i), storageFile.absolutePath)
                //采用插入文件方法，将文件插入系统图库
                var values = ContentValues()
                // The gallery row points at the saved file through the DATA column. The scan
                // broadcast below then asks the media scanner to index that path.
                values.put(MediaStore.Images.Media.DATA, storageFile.getAbsolutePath())
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/commic")
                var uri: Uri =
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                //最后通知图库更新
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + storageFile.absolutePath)
                    )
                )
            }
            ToastUtil.showToast("保存成功")
        }

    }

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
        return ViewModelResolver.getViewModel(
            this@PhotoDetailActivity,
            CardScanViewModel::class, null, null
        )
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        // These flags are written on every entry to this screen.
        putSpData("isFirst", true)
        putSpData("isFirst2", true)
        val relativeLayout= findViewCached<RelativeLayout>(R.id.rl_top)

        ActivityHelper.bindTitleBar(this, relativeLayout)

        findViewCached<ImageView>(R.id.iv_back).setImageResource(R.drawable.return_black)
        findViewCached<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewCached<TextView>(R.id.tv_right).text = "批量"


        findViewCached<RecyclerView>(R.id.ry_photo).adapter = listAdapter
        intent?.let {
            photo = it.getParcelableExtra<Photo>("photos")
            photoId = it.getIntExtra("id", 0)
            photo?.let {
                mode = it.type
                findViewCached<TextView>(R.id.tv_title).text = it.title
                if (it.images != null) {
                    if (it.images!!.size > 0) {
                        listAdapter.setNewData(it.images)
                    }
                }
            }
        }
        findViewCached<TextView>(R.id.tv_right)
            .setOnClickListener { v: View? -> DialogHelper.showDialog(this, BatchAction(this)) }
        findViewCached<TextView>(R.id.tv_left)
            .setOnClickListener { v: View? -> resetTitleBar() }

        val findViewById= findViewCached<TextView>(R.id.tv_delete)
        ViewClickHelper.setOnClick(findViewById, object : ViewClickHelper.OnSingleClickListener {
            override fun onClick() {
                DialogHelper.showDialog(
                    this@PhotoDetailActivity,
                    DeletePhotosAction(this@PhotoDetailActivity)
                )
            }
        })

          ViewClickHelper.setOnClick(
              findViewCached<TextView>(R.id.tv_edit),
              object : ViewClickHelper.OnSingleClickListener {
                  override fun onClick() {
                      DialogHelper.showDialog(
                          this@PhotoDetailActivity,
                          EditPhotosAction(this@PhotoDetailActivity)
                      )
                  }
              })

       ViewClickHelper.setOnClick(
           findViewCached<TextView>(R.id.tv_add),
           object : ViewClickHelper.OnSingleClickListener {
               override fun onClick() {
                   DialogHelper.showDialog(
                       this@PhotoDetailActivity,
                       AddPhotoAction(this@PhotoDetailActivity)
                   )
               }
           })

        //详情时点击分享按钮
        ViewClickHelper.setOnClick(
            findViewCached<TextView>(R.id.tv_share),
            object : ViewClickHelper.OnSingleClickListener {
                override fun onClick() {
                    DialogHelper.showDialog(
                        this@PhotoDetailActivity,
                        ShareAction(this@PhotoDetailActivity)
                    )
                }
            })
       DialogHelper.showFragment(this, findViewCached<FrameLayout>(R.id.fl_container_complte))
    }

    override fun initListener() {}

    fun savePhotoData(photo: FileBean) {
        viewModel
            .updateFileBean(photo, "complate_update_images")
        // A new Observer is added on every call, and the earlier ones stay registered for this
        // activity's lifecycle. Each one reacts to the same "complate_update_images" result, so
        // repeated saves run the refresh body several times.
        viewModel.getCarIdentyResult()
            .observe(this@PhotoDetailActivity,
                Observer { s ->
                    if (s.equals("complate_update_images")) {
                        // The isrefresh flag is stored after a successful image update.
                        putSpData("isrefresh", true)
                        loadingDialog?.dismiss()
                        pageAdapter.notifyDataSetChanged()
                    }
                })
    }

    // 当前类型是否还能继续添加照片（最多20张）
    fun canAddPhotos(): Boolean {
        // Only cardType 0, or cardType 1 with one of the listed names, may hold photos, and both
        // cap the total at 20. For example, with 19 images the add button shows; with 20 it is
        // hidden. Any other cardType never allows adding.
        return when (cardType) {
            0 -> photo!!.images!!.size < 20
            1 -> when (cardTypeName) {
                "卡证", "护照", "户口本", "银行卡", "驾驶证" -> photo!!.images!!.size < 20
                else -> false
            }
            else -> false
        }
    }

    var loadingDialog: CreateFolderDialog? = null
    /**
     * A single dialog instance is reused. It is created on first use and dismissed by the
     * observers in initView and savePhotoData.
     */
    fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = CreateFolderDialog(
                this@PhotoDetailActivity, 1
            )
        }
        loadingDialog!!.showDialog(
            supportFragmentManager
        )
    }

    @SuppressLint("CheckResult")
    fun requestPermission(type: Int) {
        DialogHelper.requestPermission(
            this, DialogHelper.getPermissions(),
            2
        ) { savePhotos(type) }
    }

    override fun initView() {
        val model = viewModel
        showLoadingDialog()
        viewModel.setPhotoList(photoId)
        // rootData, cardType and cardTypeName are only valid after this observer fires, so
        // saveImageList and canAddPhotos depend on it having run. A null FileBean means the record
        // is gone and the screen closes.
        model.getCardTypes().observe(this@PhotoDetailActivity, Observer { data: FileBean? ->
            if (data != null) {
                rootData = data
                // mode comes from the Photo extra read in setupViews. 0 means the photo belongs to
                // the root record, 1 to a child inside rootData.fileDaoBeans, and 2 to a
                // grandchild one level further down.
                if (mode == 0) {
                    cardType = data.type
                    cardTypeName = rootData.name
                } else if (mode == 1) {
                    val listType: Type = object : TypeToken<List<FileBean>>() {}.type
                    val gson = Gson()
                    if (!rootData.fileDaoBeans.isNullOrEmpty()) {
                        childDatas = gson.fromJson<MutableList<FileBean>>(rootData.fileDaoBeans, listType)
                    } else {
                        childDatas = ArrayList()
                    }
                    // 在子目录中查找当前照片
                    if (childDatas.size > 0) {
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
                    if (!rootData.fileDaoBeans.isNullOrEmpty()) {
                        childDatas = gson.fromJson<MutableList<FileBean>>(rootData.fileDaoBeans, listType)
                    } else {
                        childDatas = ArrayList()
                    }
                    // 在二级子目录中查找当前照片
                    if (childDatas.size > 0) {
                        // In mode 2, childTwoDatas is reassigned only when a child has a non-empty
                        // fileDaoBeans. A child with none is scanned against the previous child's
                        // list. The inner break leaves only the j loop, so the outer loop keeps
                        // running and a later match overwrites childIndex.
                        for (i in 0 until childDatas.size) {
                            if (!childDatas[i].fileDaoBeans.isNullOrEmpty()) {
                                childTwoDatas = gson.fromJson<MutableList<FileBean>>(
                                    childDatas[i].fileDaoBeans,
                                    listType
                                )
                            }
                            if (childTwoDatas.size > 0) {
                                for (j in 0 until childTwoDatas.size) {
                                    if (childTwoDatas[j].id == photo!!.fileId) {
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
                if (canAddPhotos()) {
                    findViewCached<TextView>(R.id.tv_add).visibility = View.VISIBLE
                } else {
                    findViewCached<TextView>(R.id.tv_add).visibility = View.GONE
                }
                loadingDialog?.dismiss()
            } else {
                loadingDialog?.dismiss()
                ToastUtil.showToast("当前文件已被删除")
                finish()
            }
        })
    }

    fun saveImageList(iamges: List<String?>?) {
        if (mode == 0) {
            rootData.images = Gson().toJson(iamges)
             savePhotoData(rootData)
        } else if (mode == 1) {
            // The bounds check skips the save silently when the lookup found no child list. The
            // caller's loading dialog then stays open, because only the save observer dismisses
            // it.
            if (childDatas.size > groupIndex) {
                childDatas.get(groupIndex)
                    .images = Gson().toJson(iamges)
                val strings = Gson().toJson(childDatas)
                rootData.fileDaoBeans = strings
                savePhotoData(rootData)
            }
        } else if (mode == 2) {
            // Mode 2 rebuilds the nested JSON from the inside out. The images go into the
            // grandchild, childTwoDatas goes into its parent's fileDaoBeans, and childDatas goes
            // into the root's fileDaoBeans. Only rootData is then persisted, so every level must
            // be re-serialized first.
            if (childTwoDatas.size > childIndex && childDatas.size > groupIndex) {
                childTwoDatas.get(childIndex).images = Gson().toJson(iamges)
                childDatas.get(groupIndex)
                     .fileDaoBeans = Gson().toJson(childTwoDatas)
                rootData.fileDaoBeans = Gson().toJson(childDatas)
                savePhotoData(rootData)
            }
        }
    }

    fun updateName(content: String) {
        if (mode == 0) {
            rootData.name = content
            viewModel
                .updateFileBean(rootData, "complate_update_name")
            // The result LiveData is shared with savePhotoData. The string tag tells which update
            // finished, so the name observers ignore image-save results and vice versa.
            viewModel.getCarIdentyResult()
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
                rootData.fileDaoBeans = Gson().toJson(childDatas)
                viewModel
                    .updateFileBean(rootData, "complate_update_name")
                viewModel.getCarIdentyResult()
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
                    .fileDaoBeans = Gson().toJson(childTwoDatas)
                rootData.fileDaoBeans = Gson().toJson(childDatas)
                viewModel
                    .updateFileBean(rootData, "complate_update_name")
                viewModel.getCarIdentyResult()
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
     * Lookups are memoized per id. A null result is not cached, so a missing id is looked up again
     * next time, and the unchecked cast to T only fails where the view is used.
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
