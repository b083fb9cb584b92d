package com.fenretec.jihun.kinicare.model

import android.os.Parcel
import android.os.Parcelable

data class AddressModel(var AdId : String? = null , var AdName : String? = null , var AdHp : String?  = null ,
                        var AdZip1 : String? = null, var AdZip2 : String? = null , var AdAddr1 : String? = null,
                        var AdAddr2 : String? = null , var AdJibeon : String? = null , var MbNo :String? = null,
                        var OdId : String? = null , var ShopSession : String? = null, var statusValue : String? = null,
                        var statusCode : String? = null , var jsonValue :ArrayList<Lists>? =null): Parcelable {

    /**
     * Being inner, an instance can only be created through an AddressModel instance.
     */
    inner class Lists {
        var AdAddr1: String? = null
        var AdAddr2: String? = null
        var AdDefault: String? = null
        var AdHp: String? = null
        var AdId: String? = null
        var AdJibeon: String? = null
        var AdName: String? = null
        var AdZip1: String? = null
        var AdZip2: String? = null
        var MbNo: String? = null
    }

    /**
     * Copies the eight address fields; the entry's AdDefault and MbNo are dropped, and the
     * remaining fields stay null.
     */
    constructor(lists: Lists?) : this (
            lists?.AdId ,
            lists?.AdName,
            lists?.AdHp,
            lists?.AdZip1,
            lists?.AdZip2,
            lists?.AdAddr1,
            lists?.AdAddr2,
            lists?.AdJibeon
    )


    /**
     * Reads must stay in the same order that writeToParcel writes them, or values silently land in
     * the wrong fields.
     */
    constructor(parcel: Parcel) : this (
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    ) {}

    // Only the address fields are parcelled; the rest is left at its default.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(AdId)
        parcel.writeString(AdName)
        parcel.writeString(AdHp)
        parcel.writeString(AdZip1)
        parcel.writeString(AdZip2)
        parcel.writeString(AdAddr1)
        parcel.writeString(AdAddr2)
        parcel.writeString(AdJibeon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddressModel> = object : Parcelable.Creator<AddressModel> {
            override fun createFromParcel(source: Parcel): AddressModel {
                return AddressModel(source)
            }

            override fun newArray(size: Int): Array<AddressModel?> {
                return arrayOfNulls(size)
            }
        }
    }

}
