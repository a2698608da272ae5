/*
 * Handles a tap on one card by reading the Note at position from host.currentList() and either
 * opening a detail screen or stepping into a folder. Image paths are stored on the Note as a JSON
 * string array, decoded with Gson and packed into a Photo that travels as the "photos" Intent
 * extra. Stepping into a folder decodes its childJson into host.childDatas at level 0 or
 * host.childTwoDatas at level 1, raises host.level, re-sorts and resets the adapter. The action
 * shares state with the fragment: host.position and subfolderIndex record which card was opened at
 * each level, and later id lookups read host.position.
 */
package com.app.main.ui.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.braleria.module.ui.detail.PhotoDetailActivity
import com.braleria.module.ui.detail.PlainPhotoDetailActivity
import com.bx.scan.kuaiwen.R
import com.google.gson.Gson
import com.media.photo.model.Photo

/**
 * User taps the card at [position]. Cards of types 3 to 8 open [PlainPhotoDetailActivity].
 * Otherwise a folder card goes one level down ([DocumentFoldFragment.level] 0 to 1, 1 to 2)
 * and a card with content opens [PhotoDetailActivity].
 */
class ItemClickAction(private val host: DocumentFoldFragment, private val position: Int) : () -> Unit {
    override fun invoke() = clickItem()
    fun clickItem() {
        val type = host.currentList()[position].type
        // This branch runs before the bounds check below, so position must already be valid for
        // these card types.
        if (type == 3 || host.currentList()[position].type == 4 || host.currentList()[position].type == 6 || host.currentList()[position].type == 5 || host.currentList()[position].type == 7 || host.currentList()[position].type == 8) {
            val pathsJson = host.currentList()[position].paths
            // Null or empty paths make the tap do nothing.
            if (pathsJson != null && pathsJson.length != 0) {
                val imgs: MutableList<String> = ArrayList()
                val stringListType = PlainListTypeToken().type
                val p = Gson().fromJson<List<String>>(host.currentList()[position].paths, stringListType)
                val len = p.size
                var i = 0
                while (i < len) {
                    imgs.add(p[i])
                    i++
                }
                // The non-null assertion on timestamp throws NullPointerException if the note has
                // none; the current level is passed along with the note's fields.
                val photos = Photo(imgs, host.getType(host.currentList()[position].type), host.currentList()[position].name, host.currentList()[position].path, host.level, host.currentList()[position].timestamp!!)
                host.startActivity(Intent(host.requireActivity(), PlainPhotoDetailActivity::class.java).putExtra("photos", photos))
            }
        } else {
            // A position past the end of the list is ignored here.
            if (host.currentList().size > position) {
                host.listAdapter.setSelectMode(false)
                // At level 2 neither index is recorded, so host.position keeps the top-level card
                // chosen earlier.
                if (host.level == 0) {
                    host.position = position
                } else if (host.level == 1) {
                    host.subfolderIndex = position
                }
                val folder = host.currentList()[position].isFolder
                if (folder == true) {
                    host.requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
                    if (host.level == 0) {
                        host.requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
                        if (host.currentList()[position].isFolder) {
                            val foldListType = FoldListTypeToken().type
                            val gson = Gson()
                            // Reads host.position, which was just set to position on the line
                            // above, so this is the tapped card.
                            val childJson = host.currentList()[host.position].childJson
                            if (childJson == null || childJson.length == 0) host.childDatas = ArrayList() else host.childDatas = gson.fromJson(host.currentList()[host.position].childJson, foldListType)
                        }
                        // Level changes only after childDatas is filled, so the refresh below sees
                        // the decoded children.
                        host.level = 1
                        host.updateSortedList()
                        host.listAdapter.setNewData(host.currentList())
                    } else if (host.level == 1) {
                        host.requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.GONE
                        if (host.currentList()[position].isFolder) {
                            val foldListType = FoldedListTypeToken().type
                            val gson = Gson()
                            val childJson = host.currentList()[position].childJson
                            if (childJson == null || childJson.length == 0) host.childTwoDatas = ArrayList() else host.childTwoDatas = gson.fromJson(host.currentList()[position].childJson, foldListType)
                        }
                        host.level = 2
                    }
                    // A folder tapped at level 2 gets no deeper: it only shows the back label,
                    // re-sorts and refreshes.
                    host.updateSortedList()
                    host.listAdapter.setNewData(host.currentList())
                } else {
                    val pathsJson = host.currentList()[position].paths
                    if (pathsJson != null && pathsJson.length != 0) {
                        val imgs: MutableList<String> = ArrayList()
                        val stringListType = StringListTypeToken().type
                        val p = Gson().fromJson<List<String>>(host.currentList()[position].paths, stringListType)
                        val len = p.size
                        var i = 0
                        while (i < len) {
                            imgs.add(p[i])
                            i++
                        }
                        val photos = Photo(imgs, host.getType(host.currentList()[position].type), host.currentList()[position].name, host.currentList()[position].path, host.level, host.currentList()[position].timestamp!!)
                        // At level 0 the id is the tapped card's own; deeper down it is the
                        // top-level card's, e.g. level 1 with host.position 2 sends allDatas[2].id
                        // whatever child was tapped.
                        val id: Int = if (host.level == 0) host.allDatas[position].id else host.allDatas[host.position].id
                        host.startActivity(Intent(host.requireActivity(), PhotoDetailActivity::class.java).putExtra("id", id).putExtra("photos", photos))
                    }
                }
                // Runs after every in-range tap, even when no screen opens, putting the plain top
                // bar back.
                host.requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                host.requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                host.requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                host.requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            }
        }
    }
}
