/*
 * Holds customer, device and session values exchanged as JSON through Gson. The outer object is
 * one flat request or reply, and each element of its jsonValue array is one record. Annotated
 * properties map to the capitalised key they name. Unannotated ones use their own property name as
 * the key, so renaming them changes the JSON. Every value is a nullable String defaulting to null,
 * so a key missing from the JSON leaves its property null.
 */
package com.fenretec.jihun.kinicare.model

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor on the
 * JVM, and Gson can start from all-null values. The generated equals, hashCode, toString and copy
 * cover every parameter, jsonValue included.
 */
data class CustomerModel
        (
        @SerializedName("CustIdx") var custIdx:String?=null,
        @SerializedName("CustName") var custName:String?=null,
        @SerializedName("CustID") var custID:String?=null,

        @SerializedName("PhoneNum") var phoneNum:String?=null,
        @SerializedName("AuthNum") var authNum:String?=null,
        @SerializedName("CustPwd") var custPwd:String?=null,

        @SerializedName("CustNewPwd") var custNewPwd:String?=null,
        @SerializedName("CustBirth") var custBirth:String?=null,
        @SerializedName("CustEmail") var custEmail:String?=null,
        @SerializedName("CustPhone") var custPhone:String?=null,
        @SerializedName("CustType") var custType:String?=null,
        @SerializedName("PatDiseaseCd") var patDiseaseCd:String?=null,
        @SerializedName("PatDiseaseProc") var patDiseaseProc:String?=null,
        @SerializedName("PersonAllergyCds") var personAllergyCds:String?=null,
        @SerializedName("DeviceTok") var deviceTok:String?=null,
        @SerializedName("CustActYN") var custActYN:String?=null,
        @SerializedName("CustGender") var custGender:String?=null,
        @SerializedName("KgWeight") var kgWeight:String?=null,
        @SerializedName("Water") var water:String?=null,
        @SerializedName("PersonHeight") var personHeight:String?=null,
        @SerializedName("PatProgram") var patProgram:String?=null,
        @SerializedName("InstCd") var instCd:String?=null,
        @SerializedName("CustKey") var custKey:String?=null,
        @SerializedName("SessionKey") var sessionKey:String?=null,
        @SerializedName("InstName") var instName:String?=null,
        @SerializedName("DeviceID") var deviceID:String?=null,
        @SerializedName("DeviceSerial") var deviceSerial:String?=null,
        @SerializedName("DeviceModel") var deviceModel:String?=null,
        @SerializedName("DeviceMaker") var deviceMaker:String?=null,
        @SerializedName("DeviceHardware") var deviceHardware:String?=null,
        var OSAPIVersion:String?=null,
        var OSVersionName:String?=null,
        @SerializedName("AppVerCode") var appVerCode:String?=null,
        @SerializedName("AppVerName") var appVerName:String?=null,
        var statusCode:String?=null,
        var statusValue:String?=null,

        var ciName:String?=null,
        var ciBirth:String?=null,
        var ciGender:String?=null,
        var ciPhone:String?=null,
        var CI:String?=null,
        var DI:String?=null,
        @SerializedName("DirectionType") var directionType:String?=null,
        var jsonValue:ArrayList<list>? = null
)
{



    // Describes one element of jsonValue. As an inner class, each instance belongs to an outer
    // CustomerModel. It defines no equals, so when two outer objects compare their jsonValue
    // lists, the elements compare by identity.
    inner class list{
        @SerializedName("CustIdx") var custIdx:String?=null;
        @SerializedName("CustName") var custName:String?=null;
        /**
         * CI and DI, like APP_RECENT_VERSION and APP_STORE_URL below, have no annotation and match
         * JSON keys spelled exactly as the property names.
         */
        var CI:String?=null;
        var DI:String?=null;
        @SerializedName("CustBirth") var custBirth:String?=null;
        @SerializedName("CustGender") var custGender:String?=null;
        @SerializedName("CustPhone") var custPhone:String?=null;
        @SerializedName("PersonAllergyCds") var personAllergyCds:String?=null;
        /**
         * Rows carry allergy names next to the codes, while the outer class holds only codes;
         * PatDiseaseName and PatProgName likewise exist only here.
         */
        @SerializedName("PersonAllergyNames") var personAllergyNames:String?=null;
        @SerializedName("PatDiseaseCd") var patDiseaseCd:String?=null;
        @SerializedName("PatDiseaseName") var patDiseaseName:String?=null;
        @SerializedName("DeviceTok") var deviceTok:String?=null;
        @SerializedName("CustType") var custType:String?=null;
        @SerializedName("PatProgram") var patProgram:String?=null;
        @SerializedName("CustActYN") var custActYN:String?=null;
        var APP_RECENT_VERSION:String?=null;
        var APP_STORE_URL:String?=null;
        @SerializedName("SessionKey") var sessionKey:String?=null;
        @SerializedName("DirectionType") var directionType:String?=null;
        @SerializedName("InstCd") var instCd:String?=null;
        @SerializedName("InstName") var instName:String?=null;
        @SerializedName("PatProgName") var patProgName:String?=null;
        /**
         * Here weight and height use the keys CustWeight and CustHeight, while the outer class
         * reads KgWeight and PersonHeight, so the two types do not share keys for these values.
         */
        @SerializedName("CustWeight") var custWeight:String?=null;
        @SerializedName("CustHeight") var custHeight:String?=null;
        @SerializedName("FeedCal") var feedCal:String?=null;
        @SerializedName("TargetCal") var targetCal:String?=null;

}
}
