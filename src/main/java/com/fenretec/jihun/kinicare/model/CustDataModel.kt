/*
 * Customer profile data that Gson can map from capitalised JSON keys and that Android can pass
 * between components as a Parcelable. All fourteen properties are nullable strings. writeToParcel
 * writes them in declaration order, and the Parcel constructor reads them back in the same order.
 * CREATOR is the hook Android uses to rebuild instances from a Parcel.
 */
package com.fenretec.jihun.kinicare.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * ciName, ciBirth, ciGender, ciPhone and DI carry no SerializedName, so Gson uses these property
 * names as their JSON keys.
 */
data class CustDataModel(
    @SerializedName("CustName") var custName: String? =null,
    @SerializedName("CustGender") var custGender:String? =null,
    @SerializedName("CustBirth") var custBirth:String? =null,
    @SerializedName("PhoneNum") var phoneNum:String? =null,
    @SerializedName("CustHeight") var custHeight:String? =null,
    @SerializedName("CustWeight") var custWeight:String? =null,
    @SerializedName("CustIdx") var custIdx: String? = null,
    var ciName: String?=null,
    var ciBirth: String?=null,
    var ciGender: String?=null,
    var ciPhone: String?=null,
    var DI: String? = null,
    @SerializedName("InstCd") var instCd: String? = null,
    @SerializedName("InstName") var instName: String? = null

) : Parcelable {

    /**
     * Reads fourteen strings positionally, so each read must line up with the matching write in
     * writeToParcel.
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
     * Zero declares that the parcel contains no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Adding, removing or reordering a property requires the same change here and in the Parcel
     * constructor, or the fields shift on read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(custName)
        dest.writeString(custGender)
        dest.writeString(custBirth)
        dest.writeString(phoneNum)
        dest.writeString(custHeight)
        dest.writeString(custWeight)
        dest.writeString(custIdx)
        dest.writeString(ciName)
        dest.writeString(ciBirth)
        dest.writeString(ciGender)
        dest.writeString(ciPhone)
        dest.writeString(DI)
        dest.writeString(instCd)
        dest.writeString(instName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustDataModel> = object : Parcelable.Creator<CustDataModel> {
            override fun createFromParcel(source: Parcel): CustDataModel = CustDataModel(source)
            override fun newArray(size: Int): Array<CustDataModel?> = arrayOfNulls(size)
        }
    }
}
