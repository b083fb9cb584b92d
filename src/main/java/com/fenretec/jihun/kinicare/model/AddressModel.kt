/*
 * Holds an address record that Gson fills through the SerializedName keys, and passes it between
 * Android components as a Parcelable. A reply can carry several addresses in jsonValue as Lists
 * entries, and the Lists constructor turns one entry into its own AddressModel. Parcelling writes
 * and reads eight string fields in one fixed order.
 */
package com.fenretec.jihun.kinicare.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * statusValue, statusCode and jsonValue have no SerializedName, so Gson matches them by property
 * name. The secondary constructors pass only the first eight arguments and rely on the null
 * defaults for the rest.
 */
data class AddressModel(@SerializedName("AdId") var adId : String? = null , @SerializedName("AdName") var adName : String? = null , @SerializedName("AdHp") var adHp : String?  = null ,
                        @SerializedName("AdZip1") var adZip1 : String? = null, @SerializedName("AdZip2") var adZip2 : String? = null , @SerializedName("AdAddr1") var adAddr1 : String? = null,
                        @SerializedName("AdAddr2") var adAddr2 : String? = null , @SerializedName("AdJibeon") var adJibeon : String? = null , @SerializedName("MbNo") var mbNo :String? = null,
                        @SerializedName("OdId") var odId : String? = null , @SerializedName("ShopSession") var shopSession : String? = null, var statusValue : String? = null,
                        var statusCode : String? = null , var jsonValue :ArrayList<Lists>? =null): Parcelable {

    /**
     * It carries AdDefault, which the outer class has no field for.
     */
    inner class Lists {
        @SerializedName("AdAddr1") var adAddr1: String? = null
        @SerializedName("AdAddr2") var adAddr2: String? = null
        @SerializedName("AdDefault") var adDefault: String? = null
        @SerializedName("AdHp") var adHp: String? = null
        @SerializedName("AdId") var adId: String? = null
        @SerializedName("AdJibeon") var adJibeon: String? = null
        @SerializedName("AdName") var adName: String? = null
        @SerializedName("AdZip1") var adZip1: String? = null
        @SerializedName("AdZip2") var adZip2: String? = null
        @SerializedName("MbNo") var mbNo: String? = null
    }

    /**
     * Copies eight fields in the primary constructor's order. mbNo and adDefault are dropped, and
     * a null entry gives all-null fields.
     */
    constructor(lists: Lists?) : this (
            lists?.adId ,
            lists?.adName,
            lists?.adHp,
            lists?.adZip1,
            lists?.adZip2,
            lists?.adAddr1,
            lists?.adAddr2,
            lists?.adJibeon
    )


    /**
     * Reads in exactly the order writeToParcel writes. Swapping two writes would, for example, put
     * adName into adId.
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
        parcel.writeString(adId)
        parcel.writeString(adName)
        parcel.writeString(adHp)
        parcel.writeString(adZip1)
        parcel.writeString(adZip2)
        parcel.writeString(adAddr1)
        parcel.writeString(adAddr2)
        parcel.writeString(adJibeon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, where Android looks for it.
         */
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
