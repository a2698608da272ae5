/*
 * Shows one pet's details. initView reads the pet name from the launching intent, shows it with a
 * banner ad, and initData then calls loadPetDetail. loadPetDetail queries the API on a main-thread
 * coroutine and hands a successful result to bindPet, which fills the text, image and rating
 * views. loadPetDetail reads petName, so it relies on initView having set it first. Views are
 * looked up through findViewCached, and the coroutine's Job is kept so onDestroy can cancel a
 * request still in flight.
 */
package com.app.module.ui.pet

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.solvolia.nskks.okskd.absndj.BaseActivity
import com.bx.scan.kuaiwen.R
import com.fenbetra.cnxmsj.epskks.ResultPet

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import app.ads.base.banner.AdHelper
import app.net.client.ApiClient
import app.core.ConfigStore
import app.core.DensityUtil
import app.core.StatusBarUtil
import app.core.ToastUtil

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class PetDetailActivity : BaseActivity() {

    companion object {
        private const val PARAM_PETNAME = "petName"
    }

    var petName: String = ""
    var job: Job? = null
    /**
     * Maps each view id to the view found for it. getOrPut treats a stored null as missing, so an
     * id that is not in the layout is searched again on every call.
     */
    val viewCache = mutableMapOf<Int, View?>()

    fun findViewCached(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops a pending query, so bindPet does not run after the screen is gone;
        // the coroutine scope is not tied to the activity's lifecycle.
        job?.cancel()
    }

    override fun onPause() {
        ConfigStore.put("isFirst", true)
        ConfigStore.put("ispet_na", true)
        super.onPause()
    }

    override fun getLayoutId(): Int {
        return 2131427360
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTopBar(this, findViewCached(R.id.rl_top) as RelativeLayout)
        StatusBarUtil.setStatusBarMode(this, false)
        (findViewCached(R.id.iv_back) as ImageView).setOnClickListener { finish() }
        (findViewCached(R.id.tv_title) as TextView).text = "宠物详情"
        intent?.let {
            // If the extra is absent, toString turns the null into the text "null", which is then
            // shown and sent as the pet name.
            petName = it.getStringExtra(PARAM_PETNAME).toString()
        }
        (findViewCached(R.id.tv_pet_name) as TextView).text = "宠物名称：$petName"
        val bannerFrame = findViewCached(R.id.fy_pet_na) as FrameLayout
        AdHelper.showBanner(this, bannerFrame, 0)
    }

    override fun initData() {
        loadPetDetail()
    }

    fun loadPetDetail() {
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                val api = ApiClient(2).createService()
                val appkey = ConfigStore.getString("appkey")
                val response = api.queryPet(appkey, petName)
                // Only status 0 with a non-null result binds the pet; any other status leaves the
                // screen as it is and shows no message.
                if (response.status == 0) {
                    response.result?.let {
                        bindPet(it)
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that a cancel from onDestroy ends the coroutine quietly instead of
                // reaching the generic handler below and showing the network toast.
                throw e
            } catch (e: Exception) {
                // Failures are reported; the UI is left unchanged
                ToastUtil.show("当前网络错误，请检查网络")
            }
        }
    }

    fun bindPet(pet: ResultPet) {
        (findViewCached(R.id.tv_nation_life) as TextView).text = "原产地：${pet.nation}    寿命：${pet.life}"
        (findViewCached(R.id.tv_price) as TextView).text = "价格：${pet.price}"
        (findViewCached(R.id.iv_pet_img) as PetImageView).setDefaultImageResource(2131492946)
        (findViewCached(R.id.iv_pet_img) as PetImageView).setErrorImageResource(2131492946)
        (findViewCached(R.id.iv_pet_img) as PetImageView).setTransformation(
            RoundedCornersTransformation(15, 0, RoundedCornersTransformation.CornerType.ALL)
        )
        (findViewCached(R.id.iv_pet_img) as PetImageView).loadImage(pet.pic, DensityUtil.dp2px(80f))
        // A failing cast or conversion skips the ratings after it, but ratings already set stay,
        // and the text fields after this block are still bound.
        try {
            (findViewCached(R.id.rating_sticky) as RatingBar).rating = pet.sticky.toFloat()
            (findViewCached(R.id.rating_beauty) as RatingBar).rating = pet.beauty.toFloat()
            (findViewCached(R.id.rating_shout) as RatingBar).rating = pet.shout.toFloat()
            (findViewCached(R.id.rating_odour) as RatingBar).rating = pet.odour.toFloat()
            (findViewCached(R.id.rating_friendly) as RatingBar).rating = pet.friendly.toFloat()
            (findViewCached(R.id.rating_saliva) as RatingBar).rating = pet.saliva.toFloat()
            (findViewCached(R.id.rating_lint) as RatingBar).rating = pet.lint.toFloat()
            (findViewCached(R.id.rating_active) as RatingBar).rating = pet.active.toFloat()
        } catch (e: Exception) {
            // ignored
        }
        (findViewCached(R.id.tv_message) as TextView).text = pet.message
        (findViewCached(R.id.tv_feed) as TextView).text = pet.feed
        // A null or empty relative hides the whole ly_relative container rather than showing an
        // empty label.
        if (pet.relative.isNullOrEmpty()) {
            (findViewCached(R.id.ly_relative) as RelativeLayout).visibility = View.GONE
        } else {
            (findViewCached(R.id.tv_relative) as TextView).text = pet.relative
        }
        (findViewCached(R.id.tv_pick) as TextView).text = pet.pick
    }
}
