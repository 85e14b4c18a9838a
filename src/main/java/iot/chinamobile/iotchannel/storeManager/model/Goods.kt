/*
 * Holds one product line of a shopping cart and works out its prices by sale type. Every price
 * helper compares the passed sale type with "零售"; any other string, including an empty one, takes
 * the trade-price branch. The range and default helpers return Double, while getSalePrice returns
 * a BigDecimal rounded to two places half-up.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * description: 商品信息
 */
data class  Goods(
    var advicePrice: Double , //               建议零售价(元)
    val barCode: String ,//                   bar_code
    val brandId: String,//                     品牌id
    val brandName: String ,//                  品牌名称
    val category: String ,//                  一级分类名称
    val categoryId: String ,//                 一级分类id
    val goodsImage: String ,//                 图片url
    val goodsName: String,//                   goods_name
    val inventoryManage: Int ,//                是否启用库存管理(0否,1是)
    val inventoryType: Int,//                    0 非指定库存，1指定库存
    var num: Int ,//                        购物车里的数量
    val offlineGoodsId: String,//             线下商品Id
    val proPriceMax: Double ,//               零售价区间最大值(元)
    val proPriceMin: Double ,//               零售价区间最小值(元)
    val saleType: String ,//                  允许销售方式(分销BTOB,零售BTOC)
    val skuAttr: String ,//                   销售属性[{"code":"04","label":"颜色","value":"贵族金"},{"code":"05","label":"尺寸","value":"50寸"}]
    val skuCode: String ,//                   商品条码
    val skuId: String ,//                     sku_id
    val skuName: String,//                   sku_name
    val spuCode: String ,//                   spu货品编码(即采购码)
    val spuId: String ,//                     spu_id
    val spuName: String,//                   spu_name
    val state: Int ,//                        商品状态，0-待上架、1-上架、2-下架
    val stockNum: Int? ,//                     可用库存（主库存+备用库存-冻结库存）
    val tradePriceMax: Double? ,//             批发价区间最大值(元)
    val tradePriceMin: Double? ,//             批发价区间最小值(元)
    val wishOccupancyType: String,//          预占库存(0商品列表库存，1购物车预占库存)
    var defaultPrice: Double = 0.0,
    var isAlterPrice: Boolean = false,
    var buyNum: Int ,//                      购买数量
    var activeInfo: CouponBean?               //优惠券
): Serializable {

    // This runs once per construction, and copy() runs it again, so a copy also resets
    // defaultPrice to advicePrice. Later writes to advicePrice do not update defaultPrice.
    init {
        // 默认价格总是从建议零售价开始，忽略传入的 defaultPrice
        defaultPrice = advicePrice
    }

    fun getChangePriceMax(saleType: String): Double {
        return if (saleType == "零售") {
            proPriceMax
        } else {
            // With no trade maximum, 99999.99 acts as the upper limit.
            tradePriceMax ?: 99999.99
        }
    }

    fun getChangePriceMin(saleType: String): Double {
        return if (saleType == "零售") {
            proPriceMin
        } else {
            tradePriceMin ?: 0.0
        }
    }

    // On the trade branch a non-null tradePriceMax wins over defaultPrice. Otherwise defaultPrice
    // is raised to at least tradePriceMin. For example, with min 12.5, a defaultPrice of 10.0
    // gives 12.5 and a defaultPrice of 15.0 gives 15.0.
    fun getDefaultByType(saleType: String): Double {
        return if (saleType == "零售") {
            defaultPrice
        } else {
            if (tradePriceMax != null) {
                tradePriceMax!!
            } else {
                if (defaultPrice < (tradePriceMin ?: 0.0)) {
                    tradePriceMin ?: 0.0
                } else {
                    defaultPrice
                }
            }
        }
    }

    // On the trade branch, a hand-changed price uses advicePrice. Otherwise it uses tradePriceMax,
    // then tradePriceMin, then 0.00. BigDecimal(Double) keeps the exact binary value, so a decimal
    // ending in 5 can round down.
    fun getSalePrice(saleType: String): BigDecimal = if (saleType == "零售") {
        roundedAdvicePrice()
    } else {
        if (isAlterPrice) {
            roundedAdvicePrice()
        } else {
            if (tradePriceMax == null) {
                BigDecimal(tradePriceMin ?: 0.0).setScale(2, RoundingMode.HALF_UP)
            } else {
                BigDecimal(tradePriceMax!!).setScale(2, RoundingMode.HALF_UP)
            }
        }
    }

    private fun roundedAdvicePrice() = BigDecimal(advicePrice)
        .setScale(2, RoundingMode.HALF_UP)

    // With no coupon, or a coupon with a null number, this is zero at scale 0.
    val couponPrice: BigDecimal
        get() = if (activeInfo?.number != null) activeInfo?.number!!
        else BigDecimal(0.0)
}

/** Whether the price was changed by hand, under the name the input screen uses. */
var Goods.alterPrice: Boolean
    get() = isAlterPrice
    set(value) {
        // This reads and writes the same isAlterPrice field and holds no state of its own.
        isAlterPrice = value
    }
