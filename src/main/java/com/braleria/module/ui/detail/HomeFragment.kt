/*
 * Builds a home screen of tappable entries that each open another activity, plus a banner shown
 * after setup. initViews registers every click handler and sets the "isFirst1" flag in
 * ConfigStore; onResume then reads and clears that flag, so the banner request depends on
 * initViews having run first. The camera entries share startContentActivity and differ only in the
 * integer sent as the "contentType" extra, while the other entries start their own activities
 * directly.
 */
package com.braleria.module.ui.detail

import android.content.Intent
import android.graphics.Paint
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import app.ads.base.banner.AdHelper
import app.core.StatusBarUtil
import app.core.ConfigStore
import app.core.ViewClickHelper
import com.zennero.screen.web.agreement.AgreementActivity
import com.solvolia.nskks.okskd.absndj.BaseFragment
import com.app.feature.photo.camera.ComicCameraActivity
import com.app.main.ui.activity.AboutActivity
import com.bx.scan.kuaiwen.R
import org.jetbrains.anko.support.v4.startActivity

/**
 * Home screen whose entries each open a scan or tool screen, with every action wrapped in
 * AdHelper.showConfirm.
 */
class HomeFragment : BaseFragment() {
    override fun onResume() {
        super.onResume()
        // "isFirst1" is set in initViews, so this runs once after the views are set up
        if (ConfigStore.getBoolean("isFirst1")) {
            // The flag is cleared before the banner request, so later resumes of the same screen
            // skip this block and do not ask for a second banner.
            ConfigStore.put("isFirst1", false)
            // The banner is placed into the fl_a_c container; requireView is usable here because
            // onResume follows view creation in the fragment lifecycle.
            AdHelper.showBanner(requireActivity(), requireView().findViewById<FrameLayout>(R.id.fl_a_c), 0)
        }
    }

    override fun initViews() {
        StatusBarUtil.setTopBar(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.ll_home_top))
        // Setting the flag here, instead of in onResume, ties the single banner request to each
        // fresh view setup.
        ConfigStore.put("isFirst1", true)
        // Assigning flags replaces the whole paint flag set rather than adding to it, so
        // afterwards underlining is the only flag set on this text.
        requireView().findViewById<AppCompatTextView>(R.id.tv_ba).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        ViewClickHelper.onClick(requireView().findViewById<AppCompatTextView>(R.id.tv_ba),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    // Each handler runs its action only through AdHelper.showConfirm, so removing that
                    // wrapper changes when navigation happens.
                    AdHelper.showConfirm(requireActivity()) {
                        // Opens AgreementActivity with a fixed address, a title string and the
                        // value 1 as its three extra arguments.
                        AgreementActivity.start(requireActivity(),
                            "https://beian.miit.gov.cn/#/Integrated/recordQuery", "\u5907\u6848", 1)
                    }
                }
            })
        ViewClickHelper.onClick(requireView().findViewById<AppCompatImageView>(R.id.tv_setting),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(requireActivity()) {
                        startActivity(Intent(requireActivity(), AboutActivity::class.java))
                    }
                }
            })
        ViewClickHelper.onClick(requireView().findViewById<LinearLayoutCompat>(R.id.ll_wdsm),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(requireActivity()) {
                        // Every camera entry reuses startContentActivity; this one passes 0, and
                        // the entries below pass 10, 11, 12 and 8 to the same camera screen.
                        startContentActivity(0)
                    }
                }
            })
        ViewClickHelper.onClick(requireView().findViewById<LinearLayoutCompat>(R.id.ll_yzsb),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(requireActivity()) {
                        startContentActivity(10)
                    }
                }
            })
        ViewClickHelper.onClick(requireView().findViewById<LinearLayoutCompat>(R.id.ll_yyzz),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(requireActivity()) {
                        startContentActivity(11)
                    }
                }
            })
        ViewClickHelper.onClick(requireView().findViewById<LinearLayoutCompat>(R.id.ll_tjsy),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(requireActivity()) {
                        startContentActivity(12)
                    }
                }
            })
        ViewClickHelper.onClick(requireView().findViewById<LinearLayoutCompat>(R.id.ll_dbsb),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(requireActivity()) {
                        startContentActivity(8)
                    }
                }
            })
        ViewClickHelper.onClick(requireView().findViewById<LinearLayoutCompat>(R.id.ll_gszh),
            object : ViewClickHelper.OnEvent {
                override fun onEvent() {
                    AdHelper.showConfirm(requireActivity()) {
                        // Anko's startActivity builds the intent from the fragment's activity with
                        // no extras, unlike the camera entries, which carry contentType.
                        startActivity<FormatConversionActivity>()
                    }
                }
            })
    }

    override fun onDataLoaded() {
    }
    /**
     * Builds an explicit intent to ComicCameraActivity and adds the given value under the
     * "contentType" key, which is the only data passed along. requireContext throws if the
     * fragment is no longer attached when the confirmed action runs.
     */
    private fun startContentActivity(contentType: Int) {
        val intent: Intent = Intent(requireContext(), ComicCameraActivity::class.java)
        intent.putExtra("contentType", contentType)
        startActivity(intent)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Every id looked up in initViews must exist in this layout, because a missing view fails at
     * its first use there.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_kssd_home
    }
}
