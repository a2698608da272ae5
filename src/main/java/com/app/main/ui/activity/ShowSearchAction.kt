/*
 * Pulses the search icon, clears the search field, then hides the top bar and shows the search bar
 * in its place. The field is emptied before the bar appears, so an earlier query is never visible.
 */
package com.app.main.ui.activity

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.bx.scan.kuaiwen.R
import app.common.util.view.CommonUtils

/** Shows the fragment's search bar with an empty search field. */
class ShowSearchAction(private val host: DocumentFoldFragment) : () -> Unit {
    override fun invoke() = showSearch()
    fun showSearch() {
        CommonUtils.pulse(host.requireView().findViewById<ImageView>(R.id.iv_search))
        host.requireView().findViewById<EditText>(R.id.et_search_content).setText("")
        host.requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.GONE
        host.requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.VISIBLE
    }
}
