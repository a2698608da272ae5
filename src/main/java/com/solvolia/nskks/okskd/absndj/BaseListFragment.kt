package com.solvolia.nskks.okskd.absndj

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel

/**
 * Base of the list tabs: the view model is made once in onCreate, and its data is observed once
 * the views are set up.
 */
abstract class BaseListFragment<VM : ViewModel> : BaseFragment() {
    private lateinit var viewModel: VM

    abstract fun createViewModel(): VM

    open fun observeData() {}

    fun getViewModel(): VM = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made before onViewCreated, so the view hooks can read it.
        viewModel = createViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after every view hook and initData of BaseFragment.
        observeData()
    }
}
