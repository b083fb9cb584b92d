package com.fenretec.jihun.kinicare.model

import java.util.ArrayList

/**
 * Every property is a nullable String defaulting to null, so an instance can be built with no
 * arguments and any field may be absent. Numeric-looking values such as KgWeight stay text for the
 * caller to parse. copy() is shallow: the copy shares the same jsonValue list.
 */
data class CustomerModel
        (
        var CustIdx:String?=null,
        var CustName:String?=null,
        var CustID:String?=null,

        var PhoneNum:String?=null,
        var AuthNum:String?=null,
        var CustPwd:String?=null,

        var CustNewPwd:String?=null,
        var CustBirth:String?=null,
        var CustEmail:String?=null,
        var CustPhone:String?=null,
        var CustType:String?=null,
        var PatDiseaseCd:String?=null,
        var PatDiseaseProc:String?=null,
        var PersonAllergyCds:String?=null,
        var DeviceTok:String?=null,
        var CustActYN:String?=null,
        var CustGender:String?=null,
        var KgWeight:String?=null,
        var Water:String?=null,
        var PersonHeight:String?=null,
        var PatProgram:String?=null,
        var InstCd:String?=null,
        var CustKey:String?=null,
        var SessionKey:String?=null,
        var InstName:String?=null,
        var DeviceID:String?=null,
        var DeviceSerial:String?=null,
        var DeviceModel:String?=null,
        var DeviceMaker:String?=null,
        var DeviceHardware:String?=null,
        var OSAPIVersion:String?=null,
        var OSVersionName:String?=null,
        var AppVerCode:String?=null,
        var AppVerName:String?=null,
        var statusCode:String?=null,
        var statusValue:String?=null,

        var ciName:String?=null,
        var ciBirth:String?=null,
        var ciGender:String?=null,
        var ciPhone:String?=null,
        var CI:String?=null,
        var DI:String?=null,
        var DirectionType:String?=null,
        var jsonValue:ArrayList<list>? = null
)
{



    // As an inner class, each entry holds a reference to an enclosing CustomerModel and cannot be
    // created without one. It is not a data class, so equality on jsonValue compares entries by
    // identity.
    inner class list{
        var CustIdx:String?=null;
        var CustName:String?=null;
        var CI:String?=null;
        var DI:String?=null;
        var CustBirth:String?=null;
        var CustGender:String?=null;
        var CustPhone:String?=null;
        var PersonAllergyCds:String?=null;
        var PersonAllergyNames:String?=null;
        var PatDiseaseCd:String?=null;
        var PatDiseaseName:String?=null;
        var DeviceTok:String?=null;
        var CustType:String?=null;
        var PatProgram:String?=null;
        var CustActYN:String?=null;
        var APP_RECENT_VERSION:String?=null;
        var APP_STORE_URL:String?=null;
        var SessionKey:String?=null;
        var DirectionType:String?=null;
        var InstCd:String?=null;
        var InstName:String?=null;
        var PatProgName:String?=null;
        var CustWeight:String?=null;
        var CustHeight:String?=null;
        var FeedCal:String?=null;
        var TargetCal:String?=null;

}
}
