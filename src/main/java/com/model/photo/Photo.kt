/*
 * A Parcelable document model that is written and read field by field.
 */
package com.model.photo

import android.os.Parcel
import android.os.Parcelable

/** A document handed between screens (extra "photos"). */
class Photo(
    var images: MutableList<String>, val typeName: String? = null, var title: String? = null,
    val label: String? = null, val type: Int = 0, val time: Long = 0, var scanResult: String? = null
) : Parcelable {
    /**
     * Fields are written in this order and createFromParcel reads them in the same order, so a new
     * field must go into both at the same place.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(images)
        dest.writeString(typeName)
        dest.writeString(title)
        dest.writeString(label)
        dest.writeInt(type)
        dest.writeLong(time)
        dest.writeString(scanResult)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Photo> {
        override fun createFromParcel(p: Parcel) =
            Photo(p.createStringArrayList()!!, p.readString(), p.readString(), p.readString(), p.readInt(), p.readLong(), p.readString())

        override fun newArray(size: Int) = arrayOfNulls<Photo>(size)
    }
}
