/*
 * Binds each PetData row into the list item layout, putting its name in a text view and loading
 * its picture into a PetImageView with rounded corners.
 */
package com.app.module.ui.pet

import app.core.DensityUtil
import com.bx.scan.kuaiwen.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenbetra.cnxmsj.epskks.PetData
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType

class PetListAdapter : BaseQuickAdapter<PetData, BaseViewHolder>(
    R.layout.ks_item_libs_movie_episode) {
    public override fun convert(holder: BaseViewHolder, item: PetData) {
        holder.setText(R.id.ks_movie_episode_text, item.name)
        var ivImg: PetImageView = holder.getView<PetImageView>(R.id.iv_pet_image)
        // The library's arguments mean a radius of 15 px and a margin of 0, applied to all four
        // corners.
        ivImg.setTransformation(RoundedCornersTransformation(15, 0, CornerType.ALL))
        ivImg.loadImage(item.pic, DensityUtil.dp2px(80f))
    }
}
