package com.solvolia.nskks.okskd.absndj

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.core.ActivityStack

/**
 * Base of the app's screens: sets the layout, keeps the screen in ActivityStack and runs the
 * hooks in one fixed order.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initView() {}

    open fun initAd() {}

    open fun initData(savedInstanceState: Bundle?) {}

    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the hooks, so they can find their views.
        setContentView(getLayoutId())
        // Registered here and removed in onDestroy.
        ActivityStack.instance.addActivity(this)
        initView(savedInstanceState)
        initView()
        // Runs after the views exist and before the data hooks.
        initAd()
        initData(savedInstanceState)
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.instance.removeActivity(this)
    }
}
