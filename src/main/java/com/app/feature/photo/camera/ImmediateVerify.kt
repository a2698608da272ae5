package com.app.feature.photo.camera

import androidx.viewpager2.widget.ViewPager2
import app.core.ToastUtil
import app.core.ocr.auth.OcrAuth
import com.bx.scan.kuaiwen.R

/**
 * 立即识别 / 立即核验: a token for Baidu's API, then the page shown goes to the recognition of the
 * content type (文字提取, type 2: every page goes to the text recognition); the answer comes back
 * through the view model's results.
 */
class ImmediateVerify(private val activity: PhotoPreviewActivity) : () -> Unit {
    override fun invoke() {
        val path = activity.sourcePhoto?.paths?.get(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) ?: return
        OcrAuth.initialize(activity, null, 0, object : OcrAuth.TokenCallback {
            override fun onError(message: String) {
                activity.runOnUiThread { ToastUtil.show("无识别结果") }
            }

            override fun onResult(token: String) {
                if (activity.contentType == 2) activity.viewModel.recognizeWords(token, activity.sourcePhoto!!.paths!!)
                else activity.viewModel.recognition(activity.contentType, token, path)
            }
        })
    }
}
