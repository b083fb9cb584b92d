package com.fenretec.jihun.kinicare.model

import android.os.Parcel
import android.os.Parcelable

data class CustDataModel(
    var CustName: String? =null,
    var CustGender:String? =null,
    var CustBirth:String? =null,
    var PhoneNum:String? =null,
    var CustHeight:String? =null,
    var CustWeight:String? =null,
    var CustIdx: String? = null,
    var ciName: String?=null,
    var ciBirth: String?=null,
    var ciGender: String?=null,
    var ciPhone: String?=null,
    var DI: String? = null,
    var InstCd: String? = null,
    var InstName: String? = null

) : Parcelable {

    /**
     * Fields are read in exactly the order writeToParcel writes them; adding, removing or
     * reordering one on only one side shifts every later value.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    /**
     * Zero, because this parcel carries only strings and no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(CustName)
        dest.writeString(CustGender)
        dest.writeString(CustBirth)
        dest.writeString(PhoneNum)
        dest.writeString(CustHeight)
        dest.writeString(CustWeight)
        dest.writeString(CustIdx)
        dest.writeString(ciName)
        dest.writeString(ciBirth)
        dest.writeString(ciGender)
        dest.writeString(ciPhone)
        dest.writeString(DI)
        dest.writeString(InstCd)
        dest.writeString(InstName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustDataModel> = object : Parcelable.Creator<CustDataModel> {
            override fun createFromParcel(source: Parcel): CustDataModel = CustDataModel(source)
            override fun newArray(size: Int): Array<CustDataModel?> = arrayOfNulls(size)
        }
    }
}
