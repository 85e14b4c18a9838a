/*
 * Holds one sub-order's data as a serializable Kotlin data class and adds derived read-only views
 * over it. allGoodsItem merges each bundle into orderItems as one combined item and uses a
 * transient field so repeated reads don't add the bundles again. payPrice rounds the stored total
 * pay price to two decimals and subtracts disCount, which is activePrice. cancelReasonString turns
 * a missing cancel reason into an empty string.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Only the constructor parameters take part in the generated equals, hashCode, toString and copy,
 * so bundlesAddedTo and the derived getters are left out of them.
 */
data class OrderSubInfo(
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
    val confirmTime: Any,
    val consigneeAdress: Any,
    val createTime: String,
    val crmOrderId: Any,
    val cutoffStatus: Any,
    val deduction: Double,
    val deliveryTime: Any,
    val discountPrice: Int,
    val employeeDeptCode: String,
    val employeeDeptName: String,
    val employeeId: String,
    val employeeName: String,
    val employeeNo: String,
    val employeeTel: Any,
    val expressStatus: String,
    val handleNote: Any,
    val invoiceId: Any,
    val invoicesNumber: Any,
    val isInvoices: Any,
    val orderAuditbizInfo: OrderAuditbizInfo,
    val orderChannel: Int,
    val orderChannelCat: Int,
    val orderChannelCatName: Any,
    val orderChannelName: Any,
    val orderDeleveryCat: Any,
    val orderId: String,
    val orderInvoice: Any,
    var orderItems: ArrayList<OrderItem>,
    val orderTotalPayPrice: BigDecimal,
    val payeeDeptCode: String,
    val payeeDeptName: String,
    val payeeId: String,
    val payeeName: String,
    val payeeNo: String,
    val provinceInfo: String,
    val roomStoreId: String,
    val shopCityId: Any,
    val shopId: Any,
    val shopName: String,
    val signatureTime: Any,
    val storeId: Any,
    val subCustomerId: Any,
    val subCustomerNote: Any,
    val subIsUnpackingInspection: Boolean,
    val subOrderCat: String, //订单分类
    val subOrderCatVo: String,
    val subOrderDeleveryCat: String,
    val subOrderFlowCat: Any,
    val subOrderId: String,
    val subOrderItemCount: Any,
    val subOrderLogisticsFee: Double,
    val subOrderOriginalPrice: Double,
    val subOrderPreStatus: Any,
    val subOrderStatus: String, //订单状态
    val subOrderStatusNote: Any,
    val subOrderTotalPrice: BigDecimal = BigDecimal(0),
    val subOrderType: String,
    val subReservationCat: String,
    val subrderItemCount: Int,
    val orderReturnsSimpleList: ArrayList<OrderReturnsSimpleList>?,
    var activePrice: BigDecimal = BigDecimal(0)
) : Serializable {

    // The orderItems list that already holds the combined bundle items, if any
    @Transient
    private var bundlesAddedTo: ArrayList<OrderItem>? = null

    // Appends one combined item per bundle to orderItems and returns the list
    val allGoodsItem: ArrayList<OrderItem>
        get() {
            // An empty list is replaced by a new one, which changes the reference that
            // bundlesAddedTo is compared against.
            if (orderItems.isNullOrEmpty()) {
                orderItems = arrayListOf()
            }
            // The bundle items are appended only once to a given orderItems list, so reading
            // allGoodsItem again returns the same items without repeating the bundles.
            if (!bundleItemVos.isNullOrEmpty() && bundlesAddedTo !== orderItems) {
                for (bundleItemVo in bundleItemVos) {
                    // Each bundle must have at least one child item, because the quantity is read
                    // from its first child.
                    val orderItem = OrderItem().apply {
                        skuId = bundleItemVo.bundleId
                        number = bundleItemVo.orderItems[0].suitNumber
                        saleType = "2"
                        skuModePrarms = bundleItemVo.imageSrc
                        spuName = bundleItemVo.bundleName
                    }
                    // The subtotal is the sum of each child's price times its proportion: children
                    // priced 10.00 with proportion 2 and 5.50 with proportion 1 give 25.50.
                    var total = BigDecimal(0)
                    for (good in bundleItemVo.orderItems) {
                        val sub = good.priceBigNum.multiply(BigDecimal(good.proportion))
                        total = total.add(sub)
                    }
                    orderItem.subtotal = total
                    // The children are kept under the combined item as well as being priced into
                    // its subtotal.
                    orderItem.groupChildGoods.addAll(bundleItemVo.orderItems)
                    orderItems.add(orderItem)
                }
                // Recording this list's reference lets later reads skip the loop until orderItems
                // is replaced.
                bundlesAddedTo = orderItems
            }
            return orderItems
        }

    // The discount that payPrice subtracts is read from activePrice, which defaults to zero.
    val disCount: BigDecimal get() {
        return try {
            activePrice
        } catch (e: Exception) {
            BigDecimal(0.0)
        }

    }

    val payPrice: BigDecimal get() {
        val price = try {
            // setScale(2) rounds half up when more than two significant decimals would be lost,
            // so 12.345 becomes 12.35 while 12.3 becomes 12.30.
            orderTotalPayPrice.setScale(2, RoundingMode.HALF_UP)
        } catch (e: Exception) {
            BigDecimal(0.0)
        }
        // With orderTotalPayPrice 100.005 and activePrice 10, the price rounds to 100.01, and the
        // result is 90.01 at scale 2.
        return price.subtract(disCount)
    }


    // A null cancelReason gives an empty string, so callers always get a non-null value.
    val cancelReasonString: String get() {
        return cancelReason ?: ""
    }
}
