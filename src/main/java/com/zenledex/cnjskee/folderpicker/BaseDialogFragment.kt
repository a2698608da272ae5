package com.zenledex.cnjskee.folderpicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Base of the app's dialog fragments: the subclass gives the layout and sets up its views once
 * they exist.
 */
abstract class BaseDialogFragment : DialogFragment() {

    abstract fun getLayoutId(): Int

    open fun onViewReady(view: View, savedInstanceState: Bundle?) {}

    open fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {}

    /** Re-created by the framework (rotation, process restore), the dialog has lost what it was given, so it closes. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment places the returned view itself; attaching it
        // here would add it to the container twice.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewReady always runs before onContentViewCreated, and both run only once the view
        // exists.
        onViewReady(view, savedInstanceState)
        onContentViewCreated(view, savedInstanceState)
    }

    /** Adds the dialog at once, so a second call while it is added does nothing. */
    fun show(fm: FragmentManager) {
        if (!isAdded) showNow(fm, javaClass.simpleName)
    }
}
