/*
 * Holds one sub-order of a combined order, made of single items (orderItems) and bundles
 * (bundleItemVos), with staff, status, logistics and price fields. It is passed between Android
 * components as a Parcelable, written and read by hand. writeToParcel and the private constructor
 * must handle the same fields in the same order. The getters derive display values from the two
 * item lists and do not change any state.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import android.os.Parcel
import android.os.Parcelable
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.pickOutAndBuy.model.OrderItem
import java.math.BigDecimal
import java.math.RoundingMode

data class AppSubOrderInfo(
    //员工标识
    val employeeId: String,
    //员工名称
    val employeeName: String,
    // 工号
    val employeeNo: String,
    // 订单重入信息
    val orderAuditbizInfo: OrderAuditbizInfo,
    //合单编号
    val orderId: String,
    //子品明细
    val orderItems: MutableList<OrderItem>,
    // 子品明细 套餐
    val bundleItemVos: MutableList<ComposeBean>?,
    //订单总支付金额
    val orderTotalPayPrice: BigDecimal = BigDecimal(0),
    //省份信息
    val provinceInfo: String,
    //子订单编号
    val subOrderId: String,
    //子订单状态
    val subOrderStatus: String,
    //子订单总金额
    val subOrderTotalPrice: BigDecimal = BigDecimal(0),
    //支付渠道code
    val paymentDeptCode: String,
    //子订单类型
    val subOrderType: String,
    //物流单号
    val logisticsNo: String,
    /**
     * 订单处于合作方流转中的状态
     * */
    val orderStatus: String,
    //子订单状态名称
    val subOrderStatusName: String,
    //物流商名称
    val logisticsName: String,

    // 优惠融合优惠金额
    val activePrice: BigDecimal = BigDecimal(0)
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, so moving a field in one place
     * without the other shifts every later value. Each readString()!! throws if a null string was
     * written.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        OrderAuditbizInfo.CREATOR.createFromParcel(parcel),
        parcel.readString()!!,
        arrayListOf<OrderItem>().apply {
            // This count was written just before the items, so it tells the loop how many
            // serialized OrderItem objects to read.
            val size = parcel.readInt()
            for (i in 0 until size){
                add(parcel.readSerializable() as OrderItem)
            }
        },
        if(parcel.readInt() == 0) null else arrayListOf<ComposeBean>().apply {
            val size = parcel.readInt()
            for (i in 0 until size){
                add(parcel.readSerializable() as ComposeBean)
            }
        },
        parcel.readSerializable() as BigDecimal,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readSerializable() as BigDecimal,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readSerializable() as BigDecimal,
    )

    /**
     * The result is rounded to two decimals; if setScale throws, the fallback is a plain zero with
     * scale 0.
     */
    val payPrice: BigDecimal get() {
        return try{
            // setScale(2) rounds half up when digits would be dropped, e.g. 12.345 becomes 12.35;
            // 12.3 becomes 12.30.
            orderTotalPayPrice.setScale(2, RoundingMode.HALF_UP)
        }catch (e: Exception){
            0.toBigDecimal()
        }
    }

    // 如果只有1个商品，返回商品名称
    val singleGoodsName: String get() {
        // Stays empty unless there is exactly one product entry. Single items are checked before
        // bundles, so one item and no bundles gives its skuName, while no items and one bundle
        // gives the bundleName.
        var goodsName = ""
        if (subProductCount == 1){
            if (orderItems.size > 0){
                goodsName = orderItems[0].skuName
            }else if (bundleItemVos?.isNotEmpty() == true){
                goodsName = bundleItemVos[0].bundleName
            }
        }

        return goodsName
    }
    // 获取产品总个数
    val subBuyProductCount: Int get() {
        // Adds the number of every single item to the suitNumber of each bundle's first order
        // item. For example, items of 2 and 1 plus a bundle whose first entry has suitNumber 3
        // give 6. Each bundle needs at least one order item for get(0).
        var count = 0;
        // 单品数量求和
        orderItems.forEach {
            count += it.number
        }
        bundleItemVos?.forEachIndexed { index, bundle ->
            count += bundle.orderItems.get(0).suitNumber
        }
        return  count
    }
    // 子订单中的所有商品图片
    val subImageList: ArrayList<String> get() {
        // Adds one URL per entry, single items first and then bundles, so the list size matches
        // subProductCount.
        val imgList = arrayListOf<String>()
        orderItems.forEach {
            imgList.add(Constact.getBaseUrl() + "image" + it.skuModePrarms)
        }
        if (bundleItemVos != null) {
            bundleItemVos.forEachIndexed { _, bundle ->
                imgList.add(Constact.getBaseUrl() + "image" + bundle.imageSrc)
            }
        }
        return imgList
    }
    // 获取 子订单中的商品数量 【orderItems 和 bundleItemVos 可能会同时存在】
    val subProductCount: Int get() {
        // Counts entries, not quantities: 2 items and 1 bundle give 3. A null bundle list adds 0.
        var count = orderItems.size
        if (bundleItemVos?.size ?: 0 > 0){
            count += bundleItemVos?.size ?: 0
        }
        return count
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(employeeId)
        parcel.writeString(employeeName)
        parcel.writeString(employeeNo)
        // The nested object writes itself inline here and is read back through its CREATOR at the
        // matching position.
        orderAuditbizInfo.writeToParcel(parcel, flags)
        parcel.writeString(orderId)
        parcel.writeInt(orderItems.size)
        orderItems.forEach {
            parcel.writeSerializable(it)
        }
        // Writes a presence flag before the bundles so a null list can be told apart from an empty
        // one.
        if (bundleItemVos == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(bundleItemVos.size)
            bundleItemVos.forEach {
                parcel.writeSerializable(it)
            }
        }
        // BigDecimal values are written as Serializable and cast back on read.
        parcel.writeSerializable(orderTotalPayPrice)
        parcel.writeString(provinceInfo)
        parcel.writeString(subOrderId)
        parcel.writeString(subOrderStatus)
        parcel.writeSerializable(subOrderTotalPrice)
        parcel.writeString(paymentDeptCode)
        parcel.writeString(subOrderType)
        parcel.writeString(logisticsNo)
        parcel.writeString(orderStatus)
        parcel.writeString(subOrderStatusName)
        parcel.writeString(logisticsName)
        parcel.writeSerializable(activePrice)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this creator to rebuild instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AppSubOrderInfo> {
        override fun createFromParcel(parcel: Parcel): AppSubOrderInfo {
            return AppSubOrderInfo(parcel)
        }

        override fun newArray(size: Int): Array<AppSubOrderInfo?> {
            return arrayOfNulls(size)
        }
    }
}
