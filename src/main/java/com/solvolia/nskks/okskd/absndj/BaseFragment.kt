/*
 * Inflates the layout and runs the view hooks on each new view. The lazy pair lazyLoad and
 * onDataLoaded runs at most once per view, the first time the tab is both resumed and not hidden.
 * isLoaded is the shared flag that onResume and onHiddenChanged check through loadOnce.
 */
package com.solvolia.nskks.okskd.absndj

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base of the tabs: inflates the layout, runs the view hooks once the view exists and the lazy
 * hooks the first time the tab is visible.
 */
abstract class BaseFragment : Fragment() {
    /**
     * isLoaded is true once the lazy hooks have run for the current view.
     */
    private var isLoaded = false

    abstract fun getLayoutId(): Int

    open fun onPrepare() {}

    open fun initView() {}

    open fun initViews() {}

    open fun onPrepareCache() {}

    open fun initData() {}

    open fun lazyLoad() {}

    open fun onDataLoaded() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated view resets the flag, so its lazy hooks run again.
        isLoaded = false
        onPrepare()
        initView()
        initViews()
        onPrepareCache()
        initData()
    }

    override fun onResume() {
        super.onResume()
        // A tab hidden through a fragment transaction waits for onHiddenChanged.
        if (!isHidden) loadOnce()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing a tab that is not resumed yet leaves the load to onResume.
        if (!hidden && isResumed) loadOnce()
    }

    private fun loadOnce() {
        if (isLoaded) return
        // The flag is set before the hooks, so a second trigger during them does nothing.
        isLoaded = true
        lazyLoad()
        onDataLoaded()
    }
}
