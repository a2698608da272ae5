/*
 * Sets the layout, registers the screen in ActivityStack and calls createViewModel in onCreate,
 * then runs every hook in one fixed order. The hooks are view setup, observers, data and
 * listeners. Subclasses override only the hooks they need, and onDestroy removes the screen from
 * the stack again.
 */
package com.scanner.app.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import app.core.ActivityStack

/**
 * Base of the screens with a view model: the view model is made before any view hook runs and
 * observed before the data hooks.
 */
abstract class BaseVmActivity<VM : ViewModel> : AppCompatActivity() {
    /**
     * It is set only in onCreate, so reading it or vm before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: VM

    /**
     * vm is another name for viewModel.
     */
    val vm: VM get() = viewModel

    abstract fun getLayoutId(): Int

    abstract fun createViewModel(): VM

    open fun setupViews(savedInstanceState: Bundle?) {}

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initView() {}

    open fun createObserver() {}

    open fun observeViewModel() {}

    open fun initData(savedInstanceState: Bundle?) {}

    open fun onInitData(savedInstanceState: Bundle?) {}

    open fun initData() {}

    open fun initListener() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        ActivityStack.instance.addActivity(this)
        // It is made after setContentView, so createViewModel may already use the views.
        viewModel = createViewModel()
        setupViews(savedInstanceState)
        initView(savedInstanceState)
        initView()
        createObserver()
        observeViewModel()
        initData(savedInstanceState)
        onInitData(savedInstanceState)
        initData()
        // Listeners are attached last, after data is loaded.
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.instance.removeActivity(this)
    }
}
