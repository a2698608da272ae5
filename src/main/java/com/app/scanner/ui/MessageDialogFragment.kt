/*
 * Shows a dialog whose text comes from the string resource in messageResId, or from a default
 * resource when that is null. The id is kept across re-creation through the saved-instance bundle.
 */
package com.app.scanner.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bx.scan.kuaiwen.R

class MessageDialogFragment : DialogFragment() {
    private var viewCache: MutableMap<Int, View?> = mutableMapOf()
    // 传递消息内容的变量
    var messageResId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog re-created by the framework gets back the message it was shown with.
        if (savedInstanceState?.containsKey("messageResId") == true) {
            messageResId = savedInstanceState.getInt("messageResId")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is written when the id is null, so onCreate's containsKey check leaves it null
        // and the default message is shown.
        messageResId?.let { outState.putInt("messageResId", it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(2131427439, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val textView = findCachedView(R.id.tvMessage) as TextView
        // Falls back to a default string resource when no message is set
        textView.text = getString(messageResId ?: 2131689520)
    }
    /**
     * Looks ids up in the fragment's current view and memoises the hits; onDestroyView clears the
     * map, so views from a destroyed layout are not returned after re-creation.
     */
    fun findCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id)
            // Only views that were found are cached
            if (cached != null) {
                viewCache[id] = cached
            }
        }
        return cached
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }
}
