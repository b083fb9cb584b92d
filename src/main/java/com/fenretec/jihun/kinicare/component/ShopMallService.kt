/*
 * Retrofit interface for the shop server, built by retrofitService against Constants.shopUrl.
 * Every path starts with a {mall} segment filled from the first argument, so one client serves any
 * mall. AddressWebActivity builds its page URL from the same kind of segment, using
 * Constants.mallPosition. Every request posts a CipherModel, while replies come back as product,
 * order, address or cipher models depending on the call.
 */
package com.fenretec.jihun.kinicare.component

import com.fenretec.jihun.kinicare.model.*
import com.fenretec.jihun.kinicare.utils.Constants
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface ShopMallService {
    @POST("{mall}/api/getkinimallSession") fun getkinimallSession(@Path("mall") mall: String, @Body body: CipherModel): Observable<CipherModel>
    @POST("{mall}/api/getProductList") fun getProductList(@Path("mall") mall: String, @Body body: CipherModel): Observable<ProductListModel>
    @POST("{mall}/api/getProductDetail") fun getProductDetail(@Path("mall") mall: String, @Body body: CipherModel): Observable<ProductDetailModel>
    @POST("{mall}/api/getOrderReadyData") fun getOrderReadyData(@Path("mall") mall: String, @Body body: CipherModel): Observable<OrderModel>
    @POST("{mall}/api/getOrderList") fun getOrderList(@Path("mall") mall: String, @Body body: CipherModel): Observable<OrderListModel>
    @POST("{mall}/api/getOrderDetail") fun getOrderDetail(@Path("mall") mall: String, @Body body: CipherModel): Observable<CipherModel>
    @POST("{mall}/api/getApprovalCancel") fun getApprovalCancel(@Path("mall") mall: String, @Body body: CipherModel): Observable<CipherModel>
    /**
     * The four address calls all reply with AddressModel, the list after the change or the current
     * list.
     */
    @POST("{mall}/api/getTransportList") fun getTransportList(@Path("mall") mall: String, @Body body: CipherModel): Observable<AddressModel>
    @POST("{mall}/api/setDefaultAddr") fun setDefaultAddr(@Path("mall") mall: String, @Body body: CipherModel): Observable<AddressModel>
    @POST("{mall}/api/sendDeleteAddr") fun sendDeleteAddr(@Path("mall") mall: String, @Body body: CipherModel): Observable<AddressModel>
    @POST("{mall}/api/sendSaveAddr") fun sendSaveAddr(@Path("mall") mall: String, @Body body: CipherModel): Observable<AddressModel>

    /**
     * Only one factory. Unlike HttpSendService, there is no second base URL.
     */
    companion object Factory {
        fun create(): ShopMallService = retrofitService(Constants.shopUrl, ShopMallService::class.java)
    }
}
