/*
 * Carries a document's pages and metadata between screens as a Parcelable. writeToParcel and
 * createFromParcel must stay in the same field order. The constructor values come first, then the
 * three body fields that are set after construction.
 */
package com.media.photo.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The pages handed between the camera, the album, the preview and the detail screens under the
 * "photos" extra.
 */
class Photo(
    var paths: MutableList<String>?,
    var type: String,
    var title: String,
    var cardType: String,
    var dataId: Int,
    var timestamp: Long
) : Parcelable {
    var text: String? = null
    var fileId: Int = 0
    var photoIds: ArrayList<Int> = ArrayList()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(paths)
        dest.writeString(type)
        dest.writeString(title)
        dest.writeString(cardType)
        dest.writeInt(dataId)
        dest.writeLong(timestamp)
        dest.writeString(text)
        dest.writeInt(fileId)
        // photoIds goes as a generic list and is read back with the Int class loader.
        dest.writeList(photoIds as List<Any?>)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Photo> {
        override fun createFromParcel(source: Parcel): Photo {
            val photo = Photo(
                source.createStringArrayList(), source.readString() ?: "", source.readString() ?: "",
                source.readString() ?: "", source.readInt(), source.readLong()
            )
            photo.text = source.readString()
            photo.fileId = source.readInt()
            source.readList(photo.photoIds as MutableList<Any?>, Int::class.java.classLoader)
            return photo
        }

        override fun newArray(size: Int): Array<Photo?> = arrayOfNulls(size)
    }
}
