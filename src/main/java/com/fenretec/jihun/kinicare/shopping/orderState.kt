/*
 * Maps each order stage to the Korean status label shown for it.
 */
package com.fenretec.jihun.kinicare.shopping

enum class orderState(val stateName : String){
    Order("입금 대기"), Payment("입금 완료"), Shipment("배송 중"), Cancel("취소 완료"), Refund("환불 완료")
}
