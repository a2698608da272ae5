/*
 * Shows the outcome of one of six image-recognition kinds: wine, business license, vehicle
 * certificate, landmark, car model or seal. initView first reads the integer "typeResult" extra.
 * It then takes the matching Serializable result from the launching Intent into a field and sets
 * the title. For kinds 3 to 5 it also loads the "image" URL into an ImageView with Glide. A second
 * branch on the same value turns that field into labelled text lines for one TextView, after which
 * a banner ad is shown. The back and save actions finish the screen with different result codes
 * for the caller.
 */
package com.app.feature.photo.camera

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.solvolia.nskks.okskd.absndj.BaseActivity
import com.bumptech.glide.Glide
import com.bx.scan.kuaiwen.R
import com.fenbetra.cnxmsj.epskks.CarIdentyResponse
import com.fenbetra.cnxmsj.epskks.CarResult
import com.fenbetra.cnxmsj.epskks.LocationIdentyResponse
import com.fenbetra.cnxmsj.epskks.LocationIdentyResult
import com.fenbetra.cnxmsj.epskks.ResultResponse
import com.fenbetra.cnxmsj.epskks.ResultsResponse
import com.fenbetra.cnxmsj.epskks.SealIdentyResponse
import com.fenbetra.cnxmsj.epskks.SealResult
import com.fenbetra.cnxmsj.epskks.WordsResult
import app.ads.base.banner.AdHelper
import app.core.StatusBarUtil
import app.core.ToastUtil

/**
 * The result fields are filled only in initView. Only the fields that belong to the current
 * resultType are set; all the others stay null.
 */
class ResultActivity : BaseActivity() {
    private var wineResult: ResultResponse? = null
    /**
     * Chooses both which extra is read and how the text is built: 0 wine, 1 business license, 2
     * vehicle certificate, 3 landmark, 4 car model, 5 seal. Any other value matches no branch, so
     * the layout's title stays and the message ends up empty.
     */
    var resultType = 0
    private var businessLicenseResult: ResultsResponse? = null
    private var carQualityResult: WordsResult? = null
    private var locationResult: LocationIdentyResult? = null
    private var imageUrl: String? = null
    private var carResults: List<CarResult>? = null
    private var carResponse: CarIdentyResponse? = null
    private var sealResults: List<SealResult>? = null
    /**
     * The layout must contain every view id looked up in initView, because the findViewById
     * results are used directly without null checks.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_result
    }

    /**
     * Nothing is loaded here; all reading of Intent extras happens in initView.
     */
    override fun initData() {}
    override fun initView(savedInstanceState: Bundle?) {
        val titleBar = findViewById<View>(R.id.ll_result_top_title)
        StatusBarUtil.setTopBar(this, titleBar)
        StatusBarUtil.setStatusBarMode(this, false)
        // With no "typeResult" extra the type defaults to 0, so the wine extra is then expected.
        // Each branch casts with a non-null `as`, which throws if its extra is absent or is of
        // another class.
        if (intent != null) {
            resultType = intent.getIntExtra("typeResult", 0)
            if (resultType == 0) {
                wineResult = intent.getSerializableExtra("redWineResult") as ResultResponse
                val tvTitle = findViewById<TextView>(R.id.tv_title)
                tvTitle.text = "红酒识别结果"
            } else if (resultType == 1) {
                businessLicenseResult =
                    intent.getSerializableExtra("businessLicenseResult") as ResultsResponse
                val tvTitle = findViewById<TextView>(R.id.tv_title)
                tvTitle.text = "营业执照核验结果"
            } else if (resultType == 2) {
                carQualityResult = intent.getSerializableExtra("carQualityResult") as WordsResult
                val tvTitle = findViewById<TextView>(R.id.tv_title)
                tvTitle.text = "车辆合格证识别结果"
            } else if (resultType == 3) {
                val iv = findViewById<ImageView>(R.id.iv_img)
                iv.visibility = View.VISIBLE
                // For landmarks only the inner result is kept in a field; the response wrapper
                // itself is not stored.
                val locationResponse =
                    intent.getSerializableExtra("locationResult") as LocationIdentyResponse
                locationResult = locationResponse.result
                imageUrl = intent.getStringExtra("image")
                // The image is optional. Without it the ImageView is still made visible but gets
                // nothing from Glide.
                if (imageUrl != null) {
                    Glide.with(this).load(imageUrl).into(iv)
                }
                val tvTitle = findViewById<TextView>(R.id.tv_title)
                tvTitle.text = "地标识别结果"
            } else if (resultType == 4) {
                val iv = findViewById<ImageView>(R.id.iv_img)
                iv.visibility = View.VISIBLE
                carResponse = intent.getSerializableExtra("carResult") as CarIdentyResponse
                imageUrl = intent.getStringExtra("image")
                if (imageUrl != null) {
                    Glide.with(this).load(imageUrl).into(iv)
                }
                val tvTitle = findViewById<TextView>(R.id.tv_title)
                tvTitle.text = "车型识别结果"
            } else if (resultType == 5) {
                val iv = findViewById<ImageView>(R.id.iv_img)
                iv.visibility = View.VISIBLE
                val sealResponse =
                    intent.getSerializableExtra("sealResult") as SealIdentyResponse
                sealResults = sealResponse.result
                imageUrl = intent.getStringExtra("image")
                if (imageUrl != null) {
                    Glide.with(this).load(imageUrl).into(iv)
                }
                val tvTitle = findViewById<TextView>(R.id.tv_title)
                tvTitle.text = "印章识别结果"
            }
        }
        // The right-hand text of the title bar is reused as the save action.
        val tvSave = findViewById<TextView>(R.id.tv_right)
        tvSave.text = "保存"
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener { v -> onBackClick(v) }
        tvSave.setOnClickListener { v -> onSaveClick(v) }
        // Build the result text for the current recognition type
        var content = ""
        // Each field is appended as "label：value\n" only when TextUtils.isEmpty reports it
        // non-empty. isEmpty is true for null, so a null wineResult leaves content empty. For
        // example, with only the Chinese name and the country set, the text is exactly two lines.
        if (resultType == 0) {
            if (!TextUtils.isEmpty(wineResult?.wineNameCn)) {
                content = content + "红酒名称：" + wineResult?.wineNameCn + "\n"
            }
            if (!TextUtils.isEmpty(wineResult?.countryCn)) {
                content = content + "国家：" + wineResult?.countryCn + "\n"
            }
            if (!TextUtils.isEmpty(wineResult?.regionCn)) {
                content = content + "产地：" + wineResult?.regionCn + "\n"
            }
            if (!TextUtils.isEmpty(wineResult?.subRegionCn)) {
                content = content + "子产地：" + wineResult?.subRegionCn + "\n"
            }
            if (!TextUtils.isEmpty(wineResult?.wineryCn)) {
                content = content + "酒庄名：" + wineResult?.wineryCn + "\n"
            }
            if (!TextUtils.isEmpty(wineResult?.classifyByColor)) {
                content = content + "酒类型：" + wineResult?.classifyByColor + "\n"
            }
            if (!TextUtils.isEmpty(wineResult?.classifyBySugar)) {
                content = content + "糖分类型：" + wineResult?.classifyBySugar + "\n"
            }
            if (!TextUtils.isEmpty(wineResult?.color)) {
                content = content + "色泽：" + wineResult?.color + "\n"
            }
            if (!TextUtils.isEmpty(wineResult?.grapeCn)) {
                content = content + "葡萄品种：" + wineResult?.grapeCn + "\n"
            }
            if (!TextUtils.isEmpty(wineResult?.tasteTemperature)) {
                content = content + "品尝温度：" + wineResult?.tasteTemperature + "\n"
            }
            if (!TextUtils.isEmpty(wineResult?.description)) {
                content = content + "酒品描述：" + wineResult?.description + "\n"
            }
        } else if (resultType == 1) {
            // Business license fields are objects whose getWords() supplies the text. Either a
            // null object or null words skips the line through the safe-call chain.
            if (!TextUtils.isEmpty(businessLicenseResult?.社会信用代码?.getWords())) {
                content =
                    (content + "社会信用代码：" + businessLicenseResult?.社会信用代码?.getWords()
                            + "\n")
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.组成形式?.getWords())) {
                content =
                    (content + "组成形式：" + businessLicenseResult?.组成形式?.getWords()
                            + "\n")
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.经营范围?.getWords())) {
                content = (content + "经营范围：" + businessLicenseResult?.经营范围?.getWords() + "\n")
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.成立日期?.getWords())) {
                content = (content + "成立日期：" + businessLicenseResult?.成立日期?.getWords() + "\n")
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.法人?.getWords())) {
                content = (content + "法人：" + businessLicenseResult?.法人?.getWords() + "\n")
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.注册资本?.getWords())) {
                content =
                    (content + "注册资本：" + businessLicenseResult?.注册资本?.getWords()
                            + "\n")
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.证件编号?.getWords())) {
                content =
                    (content + "证件编号：" + businessLicenseResult?.证件编号?.getWords()
                            + "\n")
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.地址?.getWords())) {
                content = (content + "地址：" + businessLicenseResult?.地址?.getWords() + "\n")
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.单位名称?.getWords())) {
                content =
                    (content + "单位名称：" + businessLicenseResult?.单位名称?.getWords()
                            + "\n")
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.有效期?.getWords())) {
                content = (content + "有效期：" + businessLicenseResult?.有效期?.getWords() + "\n")
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.核准日期?.getWords())) {
                content =
                    (content + "核准日期：" + businessLicenseResult?.核准日期?.getWords()
                            + "\n")
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.类型?.getWords())) {
                content = (content + "类型：" + businessLicenseResult?.类型?.getWords() + "\n")
            }
        } else if (resultType == 2) {
            // This first line assigns rather than appends. Since content is still empty at this
            // point, the result is the same as appending.
            if (!TextUtils.isEmpty(carQualityResult?.certificationNo)) {
                content =
                    "合格证编号：" + carQualityResult?.certificationNo + "\n"
            }
            if (!TextUtils.isEmpty(carQualityResult?.manufacturer)) {
                content =
                    (content + "车辆制造企业名称：" + carQualityResult?.manufacturer
                            + "\n")
            }
            // Some lines pair two values separated by spaces. Only the first value is checked; the
            // second, here carBrand, is appended whatever it holds.
            if (!TextUtils.isEmpty(carQualityResult?.certificateDate)) {
                content =
                    (content + "发证日期：" + carQualityResult?.certificateDate
                            + "       车辆品牌：" + carQualityResult?.carBrand + "\n")
            }
            if (!TextUtils.isEmpty(carQualityResult?.carName)) {
                content = (content + "车辆名称：" + carQualityResult?.carName + "\n")
            }
            if (!TextUtils.isEmpty(carQualityResult?.carModel)) {
                content = (content + "车辆型号：" + carQualityResult?.carModel + "\n")
            }
            if (!TextUtils.isEmpty(carQualityResult?.vinNo)) {
                content =
                    (content + "车架号：" + carQualityResult?.vinNo
                            + "       车身颜色：" + carQualityResult?.carColor + "\n")
            }
            if (!TextUtils.isEmpty(carQualityResult?.engineType)) {
                content =
                    (content + "发动机型号：" + carQualityResult?.engineType + "\n")
            }
            if (!TextUtils.isEmpty(carQualityResult?.engineNo)) {
                content =
                    (content + "发动机号：" + carQualityResult?.engineNo + "\n")
            }
            if (!TextUtils.isEmpty(carQualityResult?.fuelType)) {
                content =
                    (content + "燃料种类：" + carQualityResult?.fuelType
                            + "       排量：" + carQualityResult?.displacement + "\n")
            }
            if (!TextUtils.isEmpty(carQualityResult?.emissionStandard)) {
                content =
                    (content + "排放标准：" + carQualityResult?.emissionStandard
                            + "\n")
            }
            if (!TextUtils.isEmpty(carQualityResult?.power)) {
                content =
                    (content + "功率：" + carQualityResult?.power
                            + "       轮胎数：" + carQualityResult?.tyreNum + "\n")
            }
            if (!TextUtils.isEmpty(carQualityResult?.wheelbase)) {
                content =
                    (content + "轴距：" + carQualityResult?.wheelbase
                            + "       轴数：" + carQualityResult?.axleNum + "\n")
            }
            if (!TextUtils.isEmpty(carQualityResult?.steeringType)) {
                content =
                    (content + "转向形式：" + carQualityResult?.steeringType
                            + "       总质量(kg)：" + carQualityResult?.totalWeight
                            + "\n")
            }
            if (!TextUtils.isEmpty(carQualityResult?.saddleMass)) {
                content =
                    (content + "整备质量(kg)：" + carQualityResult?.saddleMass
                            + "       驾驶室准乘人数：" + carQualityResult?.limitPassenger
                            + "\n")
            }
            if (!TextUtils.isEmpty(carQualityResult?.speedLimit)) {
                content =
                    (content + "最高设计车速(km/h)：" + carQualityResult?.speedLimit
                            + "\n")
            }
            if (!TextUtils.isEmpty(carQualityResult?.manufactureDate)) {
                content =
                    (content + "车辆制造日期：" + carQualityResult?.manufactureDate
                            + "\n")
            }
            if (!TextUtils.isEmpty(carQualityResult?.chassisModel)) {
                content =
                    (content + "底盘型号：" + carQualityResult?.chassisModel
                            + "       底盘ID：" + carQualityResult?.chassisID + "\n")
            }
            // qualifySeal is compared with "1". A value of "1" shows 有 (present); anything else,
            // including null, shows 无 (absent).
            if (!TextUtils.isEmpty(carQualityResult?.seatingCapacity)) {
                content =
                    content + "额定载客人数：" + carQualityResult?.seatingCapacity +
                            "       合格印章：" +
                            (if ("1" == carQualityResult?.qualifySeal) "有" else "无") + '\n'
            }
            // The CGS line appears only when the seal value is non-empty. "1" then maps to 有, and
            // any other non-empty value maps to 无.
            if (!TextUtils.isEmpty(carQualityResult?.getCGSSeal())) {
                content =
                    content + "CGS印章：" + (if ("1" != carQualityResult?.getCGSSeal()) "无" else "有") + '\n'
            }
        } else if (resultType == 3) {
            // A landmark result produces a single line with no trailing newline.
            if (!TextUtils.isEmpty(locationResult?.landmark)) {
                content = "地点名称：" + locationResult?.landmark
            }
        } else if (resultType == 4) {
            // carResults comes from reading the "carResult" extra again, separately from the
            // carResponse field set in the first branch.
            val response = intent
                .getSerializableExtra("carResult") as CarIdentyResponse
            carResults = response.result
            // Only the first recognised car is described; later entries in the list are ignored.
            if (carResults != null && carResults!!.isNotEmpty() && carResults!![0] != null) {
                content = content + "车型名称：" + carResults!![0].name + "\n"
            }
            // The color line needs both a non-empty color_result and a first car entry, whose
            // score is shown as the confidence.
            if (carResponse?.color_result?.isNotEmpty() == true && !carResults.isNullOrEmpty()) {
                content =
                    (content + "车型颜色：" + carResponse!!.color_result
                            + "       置信度：" + carResults!![0].score + "\n")
            }
            // The year and width line needs location_result and a first car. Height needs only
            // location_result, so with an empty carResults list the height line can appear alone.
            if (carResponse?.location_result != null && !carResults.isNullOrEmpty()) {
                content =
                    (content + "年份：" + carResults!![0].year
                            + "       车辆宽度：" + carResponse!!.location_result?.getWidth() + "cm\n")
            }
            if (carResponse?.location_result != null) {
                content =
                    content + "车辆高度：" + carResponse!!.location_result?.height + "cm\n"
            }
            // The description line needs a first car and its baike_info. A null description inside
            // baike_info still produces the line.
            if (carResults != null && carResults!!.isNotEmpty() && carResults!![0] != null) {
                if (carResults!![0].baike_info != null) {
                    content =
                        (content + "车辆描述：" + carResults!![0].baike_info?.description
                                + "\n")
                }
            }
        } else if (resultType == 5) {
            // Only the first seal is described. An empty or null list leaves the message empty.
            if (sealResults != null && sealResults!!.isNotEmpty() && sealResults!![0] != null) {
                val type = sealResults!![0].type
                if (!TextUtils.isEmpty(type)) {
                    // "ellipse" maps to the oval label and "rectangle" to the square label. Any
                    // other non-empty value, for example "circle", keeps this round default.
                    var typeStr = "圆章"
                    if ("ellipse" == type) {
                        typeStr = "椭圆章"
                    } else if ("rectangle" == type) {
                        typeStr = "方章"
                    }
                    // Assigns instead of appending, so the seal text always begins with the type
                    // line when a type exists. content is empty here anyway.
                    content = "印章类型：$typeStr\n"
                }
                // Width and height share one line; only the width carries a label.
                if (sealResults!![0].location != null) {
                    content =
                        (content + "宽度：" + sealResults!![0].location?.getWidth()
                                + "       " + sealResults!![0].location?.height + "\n")
                }
                if (sealResults!![0].major != null) {
                    content =
                        (content + "上环主要文字：" + sealResults!![0].major?.getWords()
                                + "\n")
                }
                // Major text comes from a single object, but minor text is a list of which only
                // the first entry is shown.
                val minorList = sealResults!![0].minor
                if (minorList != null && minorList.isNotEmpty()) {
                    content =
                        (content + "其他位置文字：" + minorList[0].getWords()
                                + "\n")
                }
            }
        }
        // The built text is set in one go; an empty string simply shows an empty message area.
        val photoResultText = findViewById<TextView>(R.id.tv_photo_result_message)
        photoResultText.text = content
        val flContainer = findViewById<FrameLayout>(R.id.fl_container)
        // The banner is requested after the text is set and is placed in the fl_container view.
        AdHelper.showBanner(this@ResultActivity, flContainer, 1)
    }

    /**
     * Returns result code 779, which the caller can tell apart from the 778 sent by a completed
     * save.
     */
    private fun onBackClick(view: View) {
        setResult(779)
        finish()
    }

    private fun onSaveClick(view: View) {
        // The toast, result code 778 and finish all run inside the callback passed to showConfirm.
        // They happen only when that callback is invoked; otherwise the screen stays open with no
        // result set by this method.
        AdHelper.showConfirm(this@ResultActivity) {
            ToastUtil.show("保存成功")
            setResult(778)
            finish()
        }
    }

}
