/*
 * Shows the Photo from the photos extra read-only: its title in the top bar and its paths in a
 * PhotoListAdapter list.
 */
package com.braleria.module.ui.detail

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.StatusBarUtil
import com.bx.scan.kuaiwen.R
import com.media.photo.model.Photo
import com.photolist.view.adapter.PhotoListAdapter
import com.solvolia.nskks.okskd.absndj.BaseActivity

/**
 * The read-only viewer of a record's images (the "photos" extra): its title and its images.
 */
class PlainPhotoDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_plain_photo_detail

    override fun initView() {
        StatusBarUtil.setTopBar(this, findViewById(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // If the extra is missing this is null, and so are the title and the list handed on.
        val photo = intent.getParcelableExtra<Photo>("photos")
        findViewById<TextView>(R.id.tv_title).text = photo?.title
        val adapter = PhotoListAdapter(this)
        findViewById<RecyclerView>(R.id.ry_photo).adapter = adapter
        // setNewData redraws even when it gets the list already shown.
        adapter.setNewData(photo?.paths)
    }
}
