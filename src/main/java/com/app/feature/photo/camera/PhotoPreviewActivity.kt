/*
 * Shows the pages of a captured Photo, received under the "photos" extra, in a ViewPager2, and
 * sets the title, buttons and layout from the contentType extra. Three Photo slots are kept:
 * sourcePhoto from the intent, watermarkedPhoto, and editedPhoto for two-sided cards; saving and
 * returning prefer the watermarked copy when it exists. initView reads the extras and wires the
 * views, and most buttons hand an action object to AdHelper.showConfirm. createObserver routes
 * each CardScanViewModel recognition result to a handler that starts ResultActivity with request
 * 777 or reports no result. Saving builds a Note whose paths are a JSON array and calls
 * saveInsert, and the activity finishes once saveResult reports "save_insert".
 */
package com.app.feature.photo.camera

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2
import com.baidu.ocr.ui.crop.CropView
import com.scanner.app.ui.base.BaseVmActivity
import com.bumptech.glide.Glide
import com.bx.scan.kuaiwen.R
import com.app.filesync.CardScanViewModel
import com.adapter.photo.preview.PhotoPreviewAdapter
import com.zenledex.cnjskee.folderpicker.CreateFolderDialog
import com.zenledex.cnjskee.folderpicker.WordEditDialog
import com.google.gson.Gson
import com.fenbetra.cnxmsj.epskks.BusinessLicenseResponse
import com.fenbetra.cnxmsj.epskks.CarIdentyResponse
import com.fenbetra.cnxmsj.epskks.CarQualityResponse
import com.fenbetra.cnxmsj.epskks.GeneralBasicResponse
import com.fenbetra.cnxmsj.epskks.LocationIdentyResponse
import com.fenbetra.cnxmsj.epskks.RedWineResponse
import com.fenbetra.cnxmsj.epskks.SealIdentyResponse
import com.fenbetra.cnxmsj.epskks.WordsResultBean
import com.media.photo.model.Photo
import app.ads.base.banner.AdHelper
import app.core.BitmapUtil
import app.core.ConfigStore
import app.core.FileUtil
import app.core.StatusBarUtil
import app.core.StringUtils
import app.core.ToastUtil
import app.core.ViewClickHelper
import app.data.local.db.Note
import app.ui.export.dialog.KnowDialog
import app.ui.export.dialog.TitleContentDialog
import com.solvolia.nskks.okskd.cnsmme.CopyTextAction
import com.solvolia.nskks.okskd.cnsmme.CropAction
import com.solvolia.nskks.okskd.cnsmme.InitViewEmptyAction
import com.solvolia.nskks.okskd.cnsmme.RefreshPhotoListAction
import com.solvolia.nskks.okskd.cnsmme.RotateCurrentPhotoAction
import com.solvolia.nskks.okskd.cnsmme.RotatePhotoAction
import com.solvolia.nskks.okskd.cnsmme.ShowReshootDialogAction
import com.solvolia.nskks.okskd.cnsmme.ShowRetakeDialogAction
import com.solvolia.nskks.okskd.cnsmme.ShowSaveDialogAction
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The fields below are public, and the action objects built in initView receive this activity, so
 * those objects can read or replace them.
 */
class PhotoPreviewActivity : BaseVmActivity<CardScanViewModel>() {
    /**
     * Set from the "photos" extra in initView. Several methods force-unwrap it and its paths, so
     * they need a loaded photo; when it is null the pager never gets an adapter.
     */
    var sourcePhoto: Photo? = null
    /**
     * This class only reads it and writes into its paths list by index. When non-null it comes
     * before sourcePhoto for the crop source, the saved Note and the photo that is returned.
     */
    var watermarkedPhoto: Photo? = null
    /**
     * Built in initView for two-sided cards from a new list holding sourcePhoto's paths. It is the
     * first choice of getEditedPhotoOrDefault.
     */
    var editedPhoto: Photo? = null

    /**
     * From the "cardType" extra. It is stored as "" on the Note when null, and for contentType 1
     * its substrings decide whether the combined front/back preview is used.
     */
    var cardType: String? = null
    /**
     * One joined text entry per recognised page. The list object is never replaced, so the
     * instance handed to WordEditDialog when it was created is the one onWordsResult clears and
     * refills.
     */
    var wordsResults: MutableList<WordsResultBean> = ArrayList()

    /**
     * Chooses the title, the retake button and the layout branch in initView, and is copied onto
     * each saved Note.
     */
    var contentType: Int = 0
    /**
     * Page index written over when request 600 returns 601. This class does not assign it, so it
     * has to be a valid index into sourcePhoto.paths by then.
     */
    var retakeIndex: Int = 0
    /**
     * From the "isEdit" extra. It hides the delete button, and on save it returns the photo with
     * result 1009 instead of inserting a Note.
     */
    var isEdit = false

    /**
     * Each dialog is created on first use and reused on later calls.
     */
    var wordEditDialog: WordEditDialog? = null
    var pageDialog: CreateFolderDialog? = null
    var noResultDialog: KnowDialog? = null
    var confirmDialog: TitleContentDialog? = null

    /**
     * Built on first access. initView sets it as the pager's adapter only when a photo was passed
     * in.
     */
    val pagerAdapter: PhotoPreviewAdapter by lazy {
        PhotoPreviewAdapter(this)
    }

    /**
     * The dialog instance is reused, but the confirm listener is attached again on each call.
     * Confirming only calls finish(), so the shot pages are dropped without being saved.
     */
    fun showExitConfirm() {
        if (confirmDialog == null) {
            confirmDialog = TitleContentDialog(this, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        confirmDialog!!.setConfirmClickListener(object : TitleContentDialog.OnCancelListener {
            override fun onClick() {
                finish()
            }
        })
        confirmDialog!!.show()
        confirmDialog!!.setTitle("提示")
        confirmDialog!!.setTip("返回将放弃已拍摄页面，确认返回吗？")
    }

    private fun onBackClick(view: View) {
        showExitConfirm()
    }

    /**
     * Enabling hides the pager, the index bar and the bottom bar, shows the crop frame and its
     * toolbar, and loads the current page into the CropView. Disabling reverses this and clears
     * the CropView's path.
     */
    fun setCropMode(enabled: Boolean) {
        if (enabled) {
            findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_crop).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ry_corp).visibility = View.VISIBLE
            // Crop the watermarked copy when there is one, otherwise the original
            if (watermarkedPhoto != null) {
                // The size check skips loading when the pager index is past the list. For example,
                // with 2 paths and currentItem 1 it loads paths[1], and with currentItem 2 it
                // loads nothing.
                if (watermarkedPhoto!!.paths!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                    findViewById<CropView>(R.id.crop_view).setFilePath(
                        watermarkedPhoto!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem]
                    )
                }
            } else {
                // Here sourcePhoto is force-unwrapped, so crop mode must only be entered after a
                // photo is loaded.
                if (sourcePhoto!!.paths!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                    findViewById<CropView>(R.id.crop_view).setFilePath(
                        sourcePhoto!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem]
                    )
                }
            }
        } else {
            findViewById<FrameLayout>(R.id.fy_imags).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_crop).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ry_corp).visibility = View.GONE
            findViewById<CropView>(R.id.crop_view).setFilePath(null)
        }
    }

    /**
     * showPreviewLayout and showSelectorLayout set the same five views to opposite states. Preview
     * shows the scroll view and the bottom bar, and selector shows the pager, the index bar and
     * the ry_to_left toolbar.
     */
    fun showPreviewLayout() {
        findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.ry_to_left).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
    }

    /**
     * Reached from tv_to_left_one after the photo list is refreshed. iv_left_colse goes back
     * through showPreviewLayout.
     */
    fun showSelectorLayout() {
        findViewById<FrameLayout>(R.id.fy_imags).visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.ry_to_left).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE
    }

    /**
     * Used for two-sided cards. It puts page one into iv_one and, when there are at least two
     * paths, page two into iv_two. With an empty path list, paths[0] throws.
     */
    fun showPhotoPreview() {
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
        Glide.with(this).load(sourcePhoto!!.paths!![0]).into(findViewById<ImageView>(R.id.iv_one))
        if (sourcePhoto!!.paths!!.size >= 2) {
            Glide.with(this).load(sourcePhoto!!.paths!![1]).into(findViewById<ImageView>(R.id.iv_two))
        }
        findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
        findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
        findViewById<TextView>(R.id.tv_to_left_one).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
    }

    /**
     * No bounds check is made here. ViewPager2 clamps the target to its item range, and
     * onPageSelected disables the arrow on the last page.
     */
    private fun onNextPhotoClick(view: View) {
        val viewPager =
            findViewById<ViewPager2>(R.id.imgs_viewpager)
        findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(viewPager.currentItem + 1)
    }

    /**
     * Both this handler and the delete handler build an action with this activity and pass it to
     * AdHelper.showConfirm.
     */
    private fun onRetakeClick(view: View) {
        AdHelper.showConfirm(this, ShowRetakeDialogAction(this))
    }

    private fun onDeleteClick(view: View) {
        AdHelper.showConfirm(this, DeletePhoto(this))
    }

    /**
     * A null response or null words_result shows the no-result dialog instead of a toast.
     * Confirming that dialog closes the activity.
     */
    private fun onBusinessLicenseResult(response: BusinessLicenseResponse?) {
        // Request 777 lets onActivityResult act on ResultActivity's 778 and 779 codes. The
        // typeResult values across the handlers are: red wine 0, this one 1, car quality 2,
        // location 3, car 4, seal 5. Each pairs with its own extra key.
        if (response?.words_result != null) {
            val intent = Intent(this, ResultActivity::class.java)
                .putExtra("typeResult", 1)
                .putExtra("businessLicenseResult", response.words_result)
            startActivityForResult(intent, 777)
        } else {
            if (noResultDialog == null) {
                noResultDialog = KnowDialog(this)
            }
            noResultDialog?.setOnClickListener(object : KnowDialog.OnClickListener {
                override fun onClick() {
                    finish()
                }
            })
            noResultDialog?.show()
        }
        // Dismissed on both branches. It does nothing when no page dialog was ever made.
        pageDialog?.dismiss()
    }

    /**
     * Only updates a dialog that exists and is showing. The total is sourcePhoto's page count, so
     * a 3-page save reports 0, 1, 2 and 3 out of 3.
     */
    fun updatePageDialog(progress: Int) {
        if (pageDialog != null && pageDialog?.dialog != null && pageDialog?.dialog?.isShowing!!) {
            pageDialog!!.setProgress(progress, sourcePhoto!!.paths!!.size)
        }
    }

    // Watermarks the bitmap and stores it as the watermarked copy of the photo at the given index
    fun saveWatermarkBitmap(bitmap: Bitmap, text: String, index: Int): Boolean {
        // When addWatermark returns null, nothing is recycled and the method returns false.
        val watermarked = BitmapUtil.addWatermark(this, bitmap, text)
        if (watermarked != null) {
            // The input bitmap is recycled once a watermarked one exists, so callers must not draw
            // it afterwards.
            bitmap.recycle()
            // The file name comes from the current time in milliseconds with a .png suffix.
            val file = FileUtil.createFile(this, "${System.currentTimeMillis()}.png")
            // Both sourcePhoto and watermarkedPhoto must be non-null, with at least one path,
            // before this method is called, since their first paths are read here.
            Log.v("fiflepath", sourcePhoto!!.paths!![0])
            Log.v("fiflepathMarket", watermarkedPhoto!!.paths!![0])
            if (BitmapUtil.saveBitmap(watermarked, file)) {
                // Only the given index of the watermarked copy changes, so index must be within
                // its paths. If saving fails, the watermarked bitmap is recycled and false is
                // returned.
                watermarkedPhoto!!.paths!![index] = file.absolutePath
                Log.v("fiflepath", sourcePhoto!!.paths!![0])
                Log.v("fiflepathMarket", watermarkedPhoto!!.paths!![0])
                return true
            }
            watermarked.recycle()
        }
        return false
    }

    private fun onCarIdentyResult(response: CarIdentyResponse?) {
        // Any non-null result opens ResultActivity type 4 with the first page path and the whole
        // response. Otherwise a no-result toast is shown.
        if (response?.result != null) {
            val intent = Intent(this, ResultActivity::class.java)
                .putExtra("typeResult", 4)
                .putExtra("image", sourcePhoto?.paths!![0])
                .putExtra("carResult", response)
            startActivityForResult(intent, 777)
        } else {
            ToastUtil.show("无识别结果")
        }
        pageDialog?.dismiss()
    }

    private fun onRedWineResult(response: RedWineResponse?) {
        if (response?.result != null) {
            // A hasdetail of 0 is treated like a missing result and shows the same toast.
            if (response.result!!.hasdetail != 0) {
                val intent = Intent(this, ResultActivity::class.java)
                    .putExtra("typeResult", 0)
                    .putExtra("redWineResult", response.result)
                startActivityForResult(intent, 777)
            } else {
                ToastUtil.show("无识别结果")
            }
        } else {
            ToastUtil.show("无识别结果")
        }
        pageDialog?.dismiss()
    }

    private fun onSealIdentyResult(response: SealIdentyResponse?) {
        // An empty result list counts as no result, the same as null.
        if (response?.result != null && !response.result!!.isEmpty()) {
            val intent = Intent(this, ResultActivity::class.java)
                .putExtra("typeResult", 5)
                .putExtra("image", sourcePhoto?.paths!![0])
                .putExtra("sealResult", response)
            startActivityForResult(intent, 777)
        } else {
            ToastUtil.show("无识别结果")
        }
        pageDialog?.dismiss()
    }

    /**
     * Mirrors onNextPhotoClick one page back. ViewPager2 keeps the target at 0 or above.
     */
    private fun onPrevPhotoClick(view: View) {
        val viewPager =
            findViewById<ViewPager2>(R.id.imgs_viewpager)
        findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(viewPager.currentItem - 1)
    }

    /**
     * resultMode is passed on to onSaveFinished and decides which result code and extras are
     * returned.
     */
    fun showWordEditDialog(resultMode: Int) {

        // The dialog is created only on the first call, so later calls show the same dialog, which
        // holds the same wordsResults list.
        wordEditDialog ?: WordEditDialog(this, wordsResults).also { wordEditDialog = it }
        wordEditDialog?.show(supportFragmentManager)
        wordEditDialog?.listener = (object : WordEditDialog.ActionListener {
            override fun onAction(actionType: Int) {
                when (actionType) {
                    // Action 0 asks for exit confirmation rather than closing straight away.
                    0 -> showExitConfirm()
                    // Action 1 saves. It does nothing without a source photo.
                    1 -> {
                        if (sourcePhoto != null) {
                            pageDialog ?: CreateFolderDialog(this@PhotoPreviewActivity).also {
                                pageDialog = it
                            }
                            pageDialog?.show(supportFragmentManager)
                            // Edit mode skips the database. It closes the dialog, sets the
                            // "isrefresh" flag and returns the watermarked copy, or else the
                            // source photo, with result 1009.
                            if (isEdit) {
                                pageDialog?.dismiss()
                                ConfigStore.put("isrefresh", true)
                                val intent = Intent()
                                if (watermarkedPhoto != null) {
                                    intent.putExtra("photos", watermarkedPhoto)
                                } else {
                                    intent.putExtra("photos", sourcePhoto)
                                }
                                setResult(1009, intent)
                                finish()
                            } else {
                                // The progress starts at 0 and rises by one per page. With 3 pages
                                // the dialog shows 0, 1, 2 and 3.
                                updatePageDialog(0)
                                val noteInfo = Note()
                                val currentTime = System.currentTimeMillis()
                                noteInfo.isFolder = false
                                noteInfo.name = sourcePhoto!!.title
                                noteInfo.timestamp = currentTime
                                noteInfo.type = 0
                                noteInfo.contentType = contentType
                                noteInfo.cardType = cardType ?: ""
                                val paths = arrayListOf<String>()
                                // This force-unwrap cannot fail here, because the enclosing check
                                // guarantees sourcePhoto is non-null.
                                val total = (watermarkedPhoto ?: sourcePhoto)?.paths?.size!!
                                var progress = 0
                                for (path in 0 until total) {
                                    paths.add((watermarkedPhoto ?: sourcePhoto)?.paths?.get(path)!!)
                                    updatePageDialog(++progress)
                                }
                                // Note.paths holds the page paths as a JSON string array, taken
                                // from the watermarked copy when there is one, as in edit mode.
                                val json = Gson().toJson(paths)
                                noteInfo.paths = json
                                // saveResult's value reaches onSaveFinished as its tag, and only
                                // "save_insert" makes it finish.
                                viewModel.saveInsert(noteInfo, "save_insert")

                                // The observer is tied to this activity's lifecycle, and it
                                // forwards the resultMode this dialog was opened with.
                                viewModel.saveResult.observe(this@PhotoPreviewActivity) {
                                    onSaveFinished(resultMode, it)
                                }
                            }
                        }
                    }
                    // Actions 3 and 7 to 11 match the contentType values that get recognition
                    // buttons; they only step the pager.
                    // 4, the text sheet's next arrow, steps it forward as 7 does.
                    3 -> {
                        // Action 3 steps back one page, and the actions below step forward one
                        // page.
                        findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(
                            findViewById<ViewPager2>(
                                R.id.imgs_viewpager
                            ).currentItem - 1
                        )
                    }
                    4, 7 -> {
                        findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(
                            findViewById<ViewPager2>(
                                R.id.imgs_viewpager
                            ).currentItem + 1
                        )
                    }

                    8 -> {
                        findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(
                            findViewById<ViewPager2>(
                                R.id.imgs_viewpager
                            ).currentItem + 1
                        )
                    }
                    9 -> {
                        findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(
                            findViewById<ViewPager2>(
                                R.id.imgs_viewpager
                            ).currentItem + 1
                        )
                    }
                    10 -> {
                        findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(
                            findViewById<ViewPager2>(
                                R.id.imgs_viewpager
                            ).currentItem + 1
                        )
                    }
                    11 -> {
                        findViewById<ViewPager2>(R.id.imgs_viewpager).setCurrentItem(
                            findViewById<ViewPager2>(
                                R.id.imgs_viewpager
                            ).currentItem + 1
                        )
                    }

                }
            }

        })
    }

    /**
     * Only the "save_insert" tag acts. resultMode 2 returns 999 with an empty intent, resultMode 4
     * returns 999 with the photo, and any other value finishes with no result set.
     */
    private fun onSaveFinished(resultMode: Int, tag: String) {
        if (tag == "save_insert") {
            pageDialog?.dismiss()
            ConfigStore.put("isrefresh", true)
            val intent = Intent()
            // onWordsResult opens the dialog with mode 2, so a text-extraction save returns 999
            // without the photo.
            when (resultMode) {
                2 -> setResult(999, intent)
                4 -> {
                    if (watermarkedPhoto != null) {
                        intent.putExtra("photos", watermarkedPhoto)
                    } else {
                        intent.putExtra("photos", sourcePhoto)
                    }
                    setResult(999, intent)
                }
            }
            finish()
        }
    }

    private fun onCarQualityResult(response: CarQualityResponse?) {
        // A non-null words_result opens ResultActivity type 2 with the first page path. Only the
        // words_result part of the response is sent.
        if (response?.words_result != null) {
            val intent = Intent(this, ResultActivity::class.java)
                .putExtra("typeResult", 2)
                .putExtra("image", sourcePhoto?.paths!![0])
                .putExtra("carQualityResult", response.words_result)
            startActivityForResult(intent, 777)
        } else {
            ToastUtil.show("无识别结果")
        }
        pageDialog?.dismiss()
    }

    private fun onLocationResult(result: LocationIdentyResponse?) {

        // Both a result and a non-empty landmark are required. A result without a landmark shows
        // the no-result toast.
        if (result?.result != null && StringUtils.isNotEmpty(result.result!!.landmark)) {
            val intent = Intent(this, ResultActivity::class.java)
                .putExtra("typeResult", 3)
                .putExtra("image", sourcePhoto?.paths!![0])
                .putExtra("locationResult", result)
            startActivityForResult(intent, 777)
        } else {
            runOnUiThread { showNoResultToast() }
        }
        pageDialog?.dismiss()
    }

    /** Each page's lines, one entry of wordsResults per page, then the text sheet. */
    private fun onWordsResult(answers: List<GeneralBasicResponse>?) {
        // A null list shows the toast and returns before wordsResults is touched or the dialog
        // opens.
        if (answers == null) return showNoResultToast()
        wordsResults.clear()
        // Each answer becomes one entry whose lines are joined by newlines, with null words as "".
        // Lines "A" and "B" give "A\nB". Every answer must carry words_result, or the force-unwrap
        // throws.
        answers.mapTo(wordsResults) { answer -> WordsResultBean(answer.words_result!!.joinToString("\n") { it.getWords() ?: "" }) }
        showWordEditDialog(2)
    }

    private fun showNoResultToast() {
        ToastUtil.show("无识别结果")
    }


    /**
     * Three outcomes are handled: a retaken page (600/601), save and close (777/778), and close
     * without saving (777/779). Other codes are ignored.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Replace the photo at the selected index with the first returned one
            if (requestCode == 600 && resultCode == 601 && data != null) {
                val photo = data.getParcelableExtra<Photo>("photos")
                // A missing or empty path list in the returned photo leaves all pages unchanged.
                if (photo?.paths != null && photo.paths!!.size > 0) {
                    if (sourcePhoto != null) {
                        // The same index is written in both copies, so the watermarked copy keeps
                        // its page count. Only that page of the adapter is refreshed.
                        sourcePhoto?.paths!![retakeIndex] = photo.paths!![0]
                        if (watermarkedPhoto != null) {
                            watermarkedPhoto!!.paths!![retakeIndex] = photo.paths!![0]
                        }
                        getPreviewAdapter().notifyItemChanged(retakeIndex)
                    }
                }
            }

            // Saves from sourcePhoto's pages, not the watermarked copy. It then returns 999
            // without waiting for saveResult.
            if (requestCode == 777 && resultCode == 778) {
                saveNote()
                setResult(999)
                finish()
            }

            // Closes with 999 without saving.
            if (requestCode == 777 && resultCode == 779) {
                setResult(999)
                finish()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Fills the same Note fields as the dialog's save action, but it takes the paths only from
     * sourcePhoto. It does nothing when there is no photo, and it registers no saveResult
     * observer.
     */
    fun saveNote() {
        if (sourcePhoto != null) {
            updatePageDialog(0)
            val noteInfo = Note()
            val currentTime = System.currentTimeMillis()
            noteInfo.isFolder = false
            noteInfo.name = sourcePhoto!!.title
            noteInfo.timestamp = currentTime
            noteInfo.type = 0
            noteInfo.contentType = contentType
            noteInfo.cardType = cardType ?: ""
            val paths = arrayListOf<String>()
            var progress = 0
            for (path in 0 until sourcePhoto!!.paths!!.size) {
                paths.add(sourcePhoto!!.paths!![path])
                updatePageDialog(++progress)
            }
            val json = Gson().toJson(paths)
            noteInfo.paths = json
            viewModel.saveInsert(noteInfo, "save_insert")
        }
    }

    /**
     * The system back press goes through the same exit confirmation as the toolbar's back icon.
     */
    override fun onBackPressed() {
        showExitConfirm()
    }

    /** The photo the page tools work on: the front/back copy, else the watermarked copy. */
    fun getEditedPhotoOrDefault(): Photo? = editedPhoto ?: watermarkedPhoto ?: sourcePhoto

    /** The "n/N" counter for the pager's current page. */
    fun updatePageCount() {
        // With currentItem 0 and 3 pages in the adapter, this shows "1/3". The count comes from
        // the adapter's data, whereas onPageSelected uses sourcePhoto's path count.
        findViewById<TextView>(R.id.tv_photo_number).text =
            "${findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem + 1}/${pagerAdapter.data.size}"
    }

    fun getPreviewAdapter(): PhotoPreviewAdapter {
        return pagerAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_preview
    }

    override fun initData() {
    }

    /**
     * Each of the seven recognition LiveData results goes to its own handler. The observers follow
     * this activity's lifecycle.
     */
    override fun createObserver() {
        val vm = viewModel
        vm.redWineResult.observe(this) { onRedWineResult(it) }
        vm.businessLicenseResult.observe(this) { onBusinessLicenseResult(it) }
        vm.carQualityResult.observe(this) { onCarQualityResult(it) }
        vm.locationResult.observe(this) { onLocationResult(it) }
        vm.carIdentyResult.observe(this) { onCarIdentyResult(it) }
        vm.sealIdentyResult.observe(this) { onSealIdentyResult(it) }
        vm.wordsResult.observe(this) { onWordsResult(it) }
    }

    /**
     * The intent extras are read first, because every later branch depends on contentType,
     * cardType, isEdit or sourcePhoto.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTopBar(this, findViewById<RelativeLayout>(R.id.rl_top))

        intent?.let {
            sourcePhoto = it.getParcelableExtra("photos")
            contentType = it.getIntExtra("contentType", 0)
            cardType = it.getStringExtra("cardType")
            isEdit = it.getBooleanExtra("isEdit", false)
            if (isEdit) {
                findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
            }
        }

        // contentType 4 sets both of these ConfigStore flags to true on every launch.
        if (contentType == 4) {
            ConfigStore.put("isFirst1", true)
            ConfigStore.put("isFirst", true)
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }

        // The seven recognition and extraction types (2, 3, 7, 8, 9, 10, 11) turn tv_right into a
        // retake button. The other types leave it unwired here.
        if (contentType == 3 || contentType == 7 || contentType == 8 || contentType == 9 || contentType == 10 || contentType == 2 || contentType == 11) {
            findViewById<TextView>(R.id.tv_right).text = "重拍"
            findViewById<TextView>(R.id.tv_right).setOnClickListener { onRetakeClick(it) }
        }

        // contentType values 0 to 12 each get a title. Any other value keeps the title from the
        // layout.
        when (contentType) {
            0 -> findViewById<TextView>(R.id.tv_title).text =
                "文档扫描"
            1 -> findViewById<TextView>(R.id.tv_title).text = "电子证件"
            2 -> findViewById<TextView>(R.id.tv_title).text = "文字提取"
            3 -> findViewById<TextView>(R.id.tv_title).text = "红酒识别"
            4 -> findViewById<TextView>(R.id.tv_title).text = "二维码扫描"
            5 -> findViewById<TextView>(R.id.tv_title).text = "格式转换"
            6 -> findViewById<TextView>(R.id.tv_title).text = "拍照翻译"
            7 -> findViewById<TextView>(R.id.tv_title).text =
                "车辆合格证识别"
            8 -> findViewById<TextView>(R.id.tv_title).text = "地标识别"
            9 -> findViewById<TextView>(R.id.tv_title).text = "车型识别"
            10 -> findViewById<TextView>(R.id.tv_title).text = "印章识别"
            11 -> findViewById<TextView>(R.id.tv_title).text =
                "营业执照核验"
            12 -> findViewById<TextView>(R.id.tv_title).text = "添加水印"
        }

        // Keeps one page built on each side of the current one.
        findViewById<ViewPager2>(R.id.imgs_viewpager).offscreenPageLimit = 1
        // Without a photo the pager gets no adapter and the counter keeps its layout text.
        if (sourcePhoto != null) {
            findViewById<ViewPager2>(R.id.imgs_viewpager).adapter = getPreviewAdapter()
            getPreviewAdapter().submit(sourcePhoto!!.paths)
            val pageCount =
                findViewById<TextView>(R.id.tv_photo_number)
            // For example, 4 paths give "1/4".
            pageCount.text = "1/" + sourcePhoto!!.paths!!.size.toString()
        }

        when (contentType) {
            1 -> {
                // Two-sided cards are shown as a combined front/back preview
                if (cardType?.contains("身份证") == true
                    || cardType?.contains("户口本(双拼)") == true
                    || cardType?.contains("卡证(双拼)") == true
                ) {
                    val paths = arrayListOf<String>()
                    // A new list is used, so later index writes into sourcePhoto.paths do not show
                    // up in editedPhoto.
                    paths.addAll(sourcePhoto!!.paths!!)
                    editedPhoto = Photo(
                        paths = paths,
                        type = sourcePhoto!!.type,
                        title = sourcePhoto!!.title,
                        cardType = cardType ?: "",
                        dataId = 0,
                        timestamp = sourcePhoto!!.timestamp
                    )
                    // The combined layout is shown before the copied paths are submitted, and that
                    // submit replaces the list given to the adapter above.
                    showPhotoPreview()
                    editedPhoto?.let {
                        getPreviewAdapter().submit(it.paths)
                    }
                }
            }
            // Text extraction shows rotate and the "next" action, relabels the crop button, and
            // hides reshoot, watermark and the complete row.
            2 -> {
                findViewById<TextView>(R.id.tv_to_left).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_corp_photo).text = "裁剪图片"
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<TextView>(R.id.complte_next).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.complte_dui).visibility = View.GONE

            }

            // Recognition types replace the edit buttons with one action button, and 11 below does
            // the same with a different label.
            3, 7, 8, 9, 10 -> {
                findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_complte).visibility = View.GONE
                findViewById<TextView>(R.id.tv_immediate_verification).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_immediate_verification).text = "立即识别"
            }

            // The QR view shows the photo's text when it has one, hides the image area and the
            // edit buttons, and adds export and copy.
            4 -> {
                sourcePhoto?.let {
                    it.text?.let {
                        findViewById<TextView>(R.id.tv_qr_text).text = it
                    }
                }
                findViewById<TextView>(R.id.tv_qr_text).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_export).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_copy).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
                findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_complte).visibility = View.GONE
            }

            11 -> {
                findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_complte).visibility = View.GONE
                findViewById<TextView>(R.id.tv_immediate_verification).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_immediate_verification).text = "立即核验"
            }
        }

        (findViewById<ViewPager2>(R.id.imgs_viewpager))
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // InitViewEmptyAction is passed as an object, not built per call, and goes to
                    // AdHelper.showConfirm on each page change.
                    AdHelper.showConfirm(this@PhotoPreviewActivity, InitViewEmptyAction)

                    // With 3 pages, position 0 disables back, position 2 disables next, and
                    // position 1 enables both.
                    sourcePhoto?.let { photo ->
                        val index = position + 1
                        findViewById<TextView>(R.id.tv_photo_number).text =
                            index.toString() + "/" + photo.paths!!.size
                        if (photo.paths!!.size == 1) {
                            findViewById<ImageView>(R.id.iv_next_photo).isEnabled = false
                            findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.drawable.icon_next_nodata)
                            findViewById<ImageView>(R.id.iv_back_photo).isEnabled = false
                            findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.drawable.icon_back_nodata)
                            // let is inline, so this return leaves onPageSelected itself. With one
                            // page both arrows stay disabled and the edge checks below are
                            // skipped.
                            return
                        }
                        if (index == 1) {
                            findViewById<ImageView>(R.id.iv_back_photo).isEnabled = false
                            findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.drawable.icon_back_nodata)
                            findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.drawable.icon_next_enable)
                        } else if (index == photo.paths!!.size) {
                            findViewById<ImageView>(R.id.iv_next_photo).isEnabled = false
                            findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.drawable.icon_next_nodata)
                            findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.drawable.icon_back_enable)
                        } else {
                            findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.drawable.icon_next_enable)
                            findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.drawable.icon_back_enable)
                        }
                    }
                }
            })

        findViewById<ImageView>(R.id.iv_back_photo).setOnClickListener {
            onPrevPhotoClick(
                it
            )
        }
        findViewById<ImageView>(R.id.iv_next_photo).setOnClickListener {
            onNextPhotoClick(
                it
            )
        }
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            onDeleteClick(
                it
            )
        }
        // The remaining buttons are wired through ViewClickHelper. Most of them hand an action
        // built with this activity to AdHelper.showConfirm.
        ViewClickHelper.onClick(
            findViewById<TextView>(R.id.tv_agin_shoot),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(this@PhotoPreviewActivity, ShowReshootDialogAction(this@PhotoPreviewActivity))
                }
            }
        )

        ViewClickHelper.onClick(
            findViewById<TextView>(R.id.tv_wate_matermark),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(this@PhotoPreviewActivity, WaterMark(this@PhotoPreviewActivity))
                }
            }
        )

        ViewClickHelper.onClick(
            findViewById<TextView>(R.id.tv_copy),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(this@PhotoPreviewActivity, CopyTextAction(this@PhotoPreviewActivity))
                }
            }
        )

        ViewClickHelper.onClick(
            findViewById<TextView>(R.id.tv_export),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(this@PhotoPreviewActivity, ShowSaveDialogAction(this@PhotoPreviewActivity))
                }
            }
        )

        ViewClickHelper.onClick(
            findViewById<TextView>(R.id.tv_corp_photo),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(this@PhotoPreviewActivity, CropPhoto(this@PhotoPreviewActivity))
                }
            }
        )

        // Closing crop calls setCropMode(false) directly, without an action.
        ViewClickHelper.onClick(
            findViewById<ImageView>(R.id.iv_corp_colse),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    setCropMode(false)
                }
            }
        )

        // Applying the crop goes through CropAction, while the close button above only leaves crop
        // mode.
        ViewClickHelper.onClick(
            findViewById<ImageView>(R.id.iv_corp_complate),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(
                        this@PhotoPreviewActivity,
                        CropAction(this@PhotoPreviewActivity)
                    )
                }
            }
        )

        ViewClickHelper.onClick(
            findViewById<TextView>(R.id.tv_to_left),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(this@PhotoPreviewActivity, RotateCurrentPhotoAction(this@PhotoPreviewActivity))
                }
            }
        )

        ViewClickHelper.onClick(
            findViewById<TextView>(R.id.tv_to_left_one),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    // The lambda refreshes the photo list first and then switches to the selector
                    // layout, so that layout opens on the refreshed list.
                    AdHelper.showConfirm(this@PhotoPreviewActivity) { RefreshPhotoListAction(this@PhotoPreviewActivity)(); showSelectorLayout() }
                }
            }
        )

        // Leaves the selector layout without running any action.
        ViewClickHelper.onClick(
            findViewById<ImageView>(R.id.iv_left_colse),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    showPreviewLayout()
                }
            }
        )

        // Confirming the selector's changes goes through LeftComplete.
        ViewClickHelper.onClick(
            findViewById<ImageView>(R.id.iv_left_complate),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(this@PhotoPreviewActivity, LeftComplete(this@PhotoPreviewActivity))
                }
            }
        )

        ViewClickHelper.onClick(
            findViewById<TextView>(R.id.tv_to_left_one_action),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(this@PhotoPreviewActivity, RotatePhotoAction(this@PhotoPreviewActivity))
                }
            }
        )

        // This button only exists for the recognition types 3, 7, 8, 9, 10 and 11. Their results
        // come back through the observers set in createObserver.
        ViewClickHelper.onClick(
            findViewById<TextView>(R.id.tv_immediate_verification),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(
                        this@PhotoPreviewActivity,
                        ImmediateVerify(this@PhotoPreviewActivity)
                    )
                }
            }
        )

        // ly_complte is hidden for the recognition and QR types, so this path serves the others.
        ViewClickHelper.onClick(
            findViewById<LinearLayout>(R.id.ly_complte),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(this@PhotoPreviewActivity, ComplteDui(this@PhotoPreviewActivity))
                }
            }
        )

    }

    /**
     * Koin's getViewModel resolves the CardScanViewModel scoped to this activity.
     */
    override fun createViewModel(): CardScanViewModel {
        return getViewModel()
    }

}
