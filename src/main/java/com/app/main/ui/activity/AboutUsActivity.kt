package com.app.main.ui.activity

import android.widget.ImageView
import android.widget.TextView
import app.core.AppInfo
import com.bx.scan.kuaiwen.R
import com.solvolia.nskks.okskd.absndj.BaseActivity

/**
 * The app's name and version.
 */
class AboutUsActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_about_us

    override fun initView() {
        findViewById<TextView>(R.id.tv_version).text = "V " + AppInfo.getAppVersionName()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }
}
