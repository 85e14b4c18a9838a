/*
 * Holds one sub-order's data and derives display values from its item lists. getPayPrice rounds
 * the paid total, getDiscountAmount sums item discounts, and the count helpers read orderItems.
 * The single-name and spec helpers only fill in a value when getSubBuyProductCount reports exactly
 * one orderItems line. getSubImageList combines both orderItems and bundleItemVos into image
 * addresses. The extension properties at the end expose each computed value as a read-only
 * property, and every value is recomputed on each read.
 */
package iot.chinamobile.iotchannel.storeManager.model

import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.saleManagerModule.model.ComposeBean
import iot.chinamobile.iotchannel.utils.JsonApkUtils
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Implements Serializable so the whole order can travel through Java serialization. That requires
 * every nested type to be serializable as well, including StoreOrderItem, ComposeBean and
 * StoreOrderAuditbizInfo.
 */
data class SubOrderInfoVo(
    val actEmployeeDeptCode: Any,
    val actEmployeeDeptName: Any,
    val actEmployeeId: Any,
    val actEmployeeName: Any,
    val actEmployeeNo: Any,
    val actitityId: Any,
    val addressId: String,
    val automatedDelivery: Any,
    val bundleItemVos: List<ComposeBean>?,
    val cancelReason: Any,
    val closeTime: String,
    val cmccBossChannelId: Any,
    val cmccBossJobId: Any,
    val codeShopId: Any,
    val codeShopName: Any,
    val confirmTime: Any,
    val consigneeAdress: Any,
    val couponUserDetails: Any,
    val createTime: String,
    val crmOrderId: Any,
    val cutoffStatus: Any,
    val deduction: BigDecimal = BigDecimal(0),
    val deliveryTime: Any,
    val discountPrice: Double,
    val employeeDeptCode: String,
    val employeeDeptName: String,
    val employeeId: String,
    val employeeName: String,
    val employeeNo: String,
    val employeeTel: String,
    val expressStatus: String,
    val handleNote: Any,
    val invoiceId: Any,
    val invoiceReversalOrderItems: Any,
    val invoicesNumber: Any,
    val isInvoices: Any,
    val orderAuditbizInfo: StoreOrderAuditbizInfo,
    val orderChannel: Int,
    val orderChannelCat: Int,
    val orderChannelCatName: Any,
    val orderChannelName: Any,
    val orderDeductiblePrice: Double,
    val orderDeleveryCat: Any,
    val orderDiscountPrice: Double,
    val orderId: String,
    val orderInvoice: Any,
    val orderItems: List<StoreOrderItem>?,
    val orderReturnsSimpleList: List<Any>,
    val orderTotalPayPrice: BigDecimal, //订单实付金额
    val orderTotalPayPriceWithoutPostage: Double,//购买总价 无运费
    val ordersingleDiscountPrice: Double,
    val payeeDeptCode: String,
    val payeeDeptName: String,
    val payeeId: String,
    val payeeName: String,
    val payeeNo: String,
    val provinceInfo: String,
    val pthirdPartyOrderId: Any,
    val roomStoreId: String,
    val seckilId: Any,
    val seckillGoodsId: Any,
    val shopCityCode: String,
    val shopCityId: Any,
    val shopCityName: Any,
    val shopId: String,
    val shopName: String,
    val shopProvinceCode: Any,
    val shopProvinceName: Any,
    val signatureTime: Any,
    val storeId: String,
    val subCustomerId: Any,
    val subCustomerNote: Any,
    val subIsUnpackingInspection: Boolean,
    val subOrderCat: String,
    val subOrderCatVo: String,
    val subOrderDeleveryCat: String,
    val subOrderFlowCat: Any,
    val subOrderId: String,
    val subOrderItemCount: Any,
    val subOrderLogisticsFee: BigDecimal = BigDecimal(0),//运费

    val subOrderOriginalPrice: BigDecimal = BigDecimal(0),//原价

    val subOrderPreStatus: Any,
    val subOrderStatus: String,
    val subOrderStatusNote: Any,
    val subOrderTotalPrice: Double,//商品总额 不加运费
    val subOrderType: String,
    val subReservationCat: String,
    val subrderItemCount: Int,//主商品的数量
    val sumDiscountPrice: Double,
    val supplierId: Any,
    val supplierName: Any,
    val thirdPartyOrderId: Any,
    var subDiscountAmount: BigDecimal = BigDecimal(0)
) : Serializable {
    fun getDiscountAmount(): BigDecimal {
        // Starts at zero, so a null or empty orderItems yields 0. Only item-level discountAmount
        // is summed; deduction and subDiscountAmount are not included.
        var discount = BigDecimal(0)
        if (orderItems?.isNotEmpty() == true) {
            for (item in orderItems) {
                discount = discount.add(item.discountAmount)
            }
        }
        return discount
    }

    fun getPayPrice(): BigDecimal {
        var payPrice: BigDecimal
        try {
            // setScale(2) rounds half up when the amount has more than two significant decimal
            // places (e.g. 12.345 becomes 12.35); 12.3 becomes 12.30.
            payPrice = orderTotalPayPrice.setScale(2, RoundingMode.HALF_UP)
        } catch (e: Exception) {
            // Any exception during scaling falls back to zero at scale 0, so this result prints as
            // "0", not "0.00".
            payPrice = BigDecimal(0.0)
        }
        return payPrice
    }

    fun getSingleGoodsName(): String {
        var goodsName = ""
        // The guard requires exactly one line in orderItems. Two lines of one unit each give a
        // count of 2, so the name stays empty.
        if (getSubBuyProductCount() == 1) {
            if (orderItems?.isNotEmpty() == true) {
                goodsName = orderItems[0].skuName
            } else if (bundleItemVos?.isNotEmpty() == true) {

            }
        }
        return goodsName
    }

    fun getSingleGoodsSpc(): String {
        var spc = ""
        if (getSubBuyProductCount() == 1) {
            if (orderItems?.isNotEmpty() == true) {
                // The spec text of the only line is the skuModeDesc value passed through
                // JsonApkUtils.joinSpecificValues.
                spc = JsonApkUtils.joinSpecificValues(orderItems[0].skuModeDesc)
            } else if (bundleItemVos?.isNotEmpty() == true) {
                spc = bundleItemVos[0].bundleName
            }
        }
        return spc
    }

    fun getSingleSpuName(): String {
        var goodsName = ""
        // Uses the same one-line rule as getSingleGoodsName, but returns spuName instead of
        // skuName.
        if (getSubBuyProductCount() == 1) {
            if (orderItems?.isNotEmpty() == true) {
                goodsName = orderItems[0].spuName
            } else if (bundleItemVos?.isNotEmpty() == true) {

            }
        }
        return goodsName
    }

    fun getSubImageList(): ArrayList<String> {
        // Order item images come first, then bundle images, one entry per element. Two items and
        // one bundle give three entries.
        var images: ArrayList<String> = ArrayList()
        if (orderItems != null) {
            for (t in orderItems) {
                // Each address is built as the base URL, then the literal "image", then the item's
                // skuModePrarms with no separator added. The path value must therefore supply its
                // own leading slash if one is needed.
                images.add(Constact.getBaseUrl() + "image" + t.skuModePrarms)
            }
        }
        if (bundleItemVos != null) {
            for (t in bundleItemVos) {
                images.add(Constact.getBaseUrl() + "image" + t.imageSrc)
            }
        }
        return images
    }


    fun getSubBuyProductCount(): Int {
        // Counts lines in orderItems, not units, and ignores bundleItemVos. A null list counts as
        // 0.
        return if (orderItems != null) orderItems?.size ?: 0 else 0
    }


    fun getSubProductCount(): Int {

        // Sums each line's number field. Lines with numbers 2 and 3 give 5 here, while
        // getSubBuyProductCount gives 2.
        var productNum = 0
        if (orderItems != null) {
            for (t in orderItems) {
                productNum += t.number
            }
        }
        return productNum
    }
}

// Property-style reads of the computed values above, as the order screens and adapters use them.
val SubOrderInfoVo.payPrice: BigDecimal get() = getPayPrice()
val SubOrderInfoVo.singleGoodsName: String get() = getSingleGoodsName()
val SubOrderInfoVo.singleGoodsSpc: String get() = getSingleGoodsSpc()
val SubOrderInfoVo.singleSpuName: String get() = getSingleSpuName()
val SubOrderInfoVo.subImageList: ArrayList<String> get() = getSubImageList()
/**
 * This value is the line count that gates the single-name and spec properties. The unit total is
 * subProductCount below.
 */
val SubOrderInfoVo.subBuyProductCount: Int get() = getSubBuyProductCount()
val SubOrderInfoVo.subProductCount: Int get() = getSubProductCount()
