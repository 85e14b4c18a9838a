/*
 * Holds the detail record of one sub-order, with helpers that return its goods list and add up the
 * item discounts. orderItems is the only var property. getAllGoodsItem may reassign it, and
 * getGoodsDiscountSum reads whatever list is current at that moment.
 */
package iot.chinamobile.iotchannel.storeManager.model

import iot.chinamobile.iotchannel.pickOutAndBuy.model.BundleItemVo
import java.io.Serializable
import java.math.BigDecimal

/**
 * Implements Serializable, so the whole record, nested lists included, can be written out. Fields
 * typed Any have no declared shape, so callers must cast them before use.
 */
data class OrderDetailSubInfo(
    val actEmployeeDeptCode: Any,
    val actEmployeeDeptName: Any,
    val actEmployeeId: String,
    val actEmployeeName: String,
    val actEmployeeNo: String,
    val actitityId: Any,
    val addressId: Any,
    val automatedDelivery: Any,
    val bundleItemVos: List<BundleItemVo>,
    val cancelReason: String?,
    val closeTime: String,
    val cmccBossChannelId: Any,
    val cmccBossJobId: Any,
    val codeShopId: Any,
    val codeShopName: Any,
    val confirmTime: String,
    val consigneeAdress: Any,
    val couponUserDetails: Any,
    val createTime: String,
    val crmOrderId: Any,
    val cutoffStatus: String,
    val deduction: Double,
    val deliveryTime: String?,
    val discountPrice: Double?,
    val employeeDeptCode: String,
    val employeeDeptName: String,
    val employeeId: String,
    val employeeName: String?,
    val employeeNo: String,
    val employeeTel: Any,
    val expressStatus: String,
    val handleNote: String,
    val invoiceId: Any,
    val invoiceReversalOrderItems: Any,
    val invoicesNumber: Any,
    val isInvoices: Any,
    val orderAuditbizInfo: OrderDetailAuditbizInfo,
    val orderChannel: Int,
    val orderChannelCat: Int,
    val orderChannelCatName: Any,
    val orderChannelName: Any,
    val orderDeleveryCat: Any,
    val orderId: String,
    var orderItems: ArrayList<OrderDetailItem>,
    val orderReturnsSimpleList: List<Any>,
    val orderTotalPayPrice: Double,
    val payeeDeptCode: String,
    val payeeDeptName: String,
    val payeeId: String,
    val payeeName: String,
    val payeeNo: String,
    val provinceInfo: String,
    val roomStoreId: String,
    val shopId: String,
    val shopName: String,
    val signatureTime: String,
    val storeId: String,
    val subCustomerNote: String,
    val subIsUnpackingInspection: Boolean,
    val subOrderCat: String,
    val subOrderCatVo: String,
    val subOrderDeleveryCat: String,
    val subOrderId: String,
    val subOrderStatus: String,
    val subOrderStatusNote: String,
    val subOrderTotalPrice: Double,
    val subOrderOriginalPrice: Double,
    val subOrderType: String,
    val subReservationCat: String,
    val subOrderLogisticsFee: Double,
    val orderLogisticsFeeReturn: Double
) : Serializable {

    // 获取商品列表，为空时替换为新的空列表
    fun getAllGoodsItem(): ArrayList<OrderDetailItem> {
        // The safe call with ==true is false for a null list, so only an empty list is swapped for
        // a new one. Callers holding the old empty instance keep that one.
        if (orderItems?.isEmpty()==true) {
            orderItems = arrayListOf()
        }

        if (bundleItemVos?.isNotEmpty() == true) {
            bundleItemVos.forEach {
            }
        }

        // The non-null assertion throws NullPointerException if orderItems is null.
        return orderItems!!
    }
    //子商品商家活动优惠总金额
    fun getGoodsDiscountSum(): BigDecimal {
        // Starting at zero means an order with no items, or items that all have null discounts,
        // returns 0.
        var sum: BigDecimal = BigDecimal.ZERO
        for (it in orderItems!!) {
            // Items whose discountAmount is null are skipped rather than counted as zero. For
            // example, discounts of 2, null and 3 sum to 5.
            it.discountAmount?.let { it1 -> sum = sum.add(BigDecimal(it1)) }
        }
        // Returned as BigDecimal, so summing amounts does not add rounding error beyond what each
        // value already carries.
        return sum
    }

}

// Property-style reads of the computed values above, as the order screens and adapters use them.
val OrderDetailSubInfo.goodsDiscountSum: BigDecimal get() = getGoodsDiscountSum()
