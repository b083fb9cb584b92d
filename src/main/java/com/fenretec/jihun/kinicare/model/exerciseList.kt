/*
 * Data class with six nullable String fields, made Parcelable by hand so it can travel in Intent
 * extras and Bundles. writeToParcel and the Parcel constructor handle the fields in the same
 * order, type through url. CREATOR is the entry point Android uses to rebuild instances.
 */
package com.fenretec.jihun.kinicare.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One card or page of an exercise programme, passed between the exercise screens.
 */
data class exerciseList(
    var type: String? = null,
    var index: String? = null,
    var img: String? = null,
    var title: String? = null,
    var text: String? = null,
    var url: String? = null
) : Parcelable {

    /**
     * The reads must follow writeToParcel's order exactly. Swapping two lines would silently put
     * one field's value into another. A null written by writeString reads back as null.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(index)
        dest.writeString(img)
        dest.writeString(title)
        dest.writeString(text)
        dest.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<exerciseList> = object : Parcelable.Creator<exerciseList> {
            override fun createFromParcel(source: Parcel): exerciseList = exerciseList(source)
            // arrayOfNulls gives the nullable-element array that Parcel's array reads fill in.
            override fun newArray(size: Int): Array<exerciseList?> = arrayOfNulls(size)
        }
    }
}
