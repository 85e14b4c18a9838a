/*
 * Holds one item's catalogue data and mutable selection state, and works out its unit prices and
 * totals from a sale-type string. Most methods branch on whether the caller passes "零售" or another
 * value such as "批发". Some also branch on the item's own saleType field, where 2 means totals are
 * summed over childSkuList. getSalePrice writes the price it picks into changePrice. salePrice,
 * salePriceCount and getSubmitSkuPrice read changePrice, so what they return depends on whether
 * getSalePrice ran first.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import iot.chinamobile.iotchannel.storeManager.model.CouponBean
import iot.chinamobile.iotchannel.utils.MoneyUtils
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

data class SkuBean(
    var advicePrice: Double,
    val brandId: String,
    val brandName: String,
    val category: String,
    val categoryId: String,
    val codification: String,
    val id: String,
    val inventoryManage: Int,
    val num: Int,
    val offlineGoodsId: String,
    val offlineGoodsSpuId: String,
    val proLevel: Int,
    val proPriceMax: Double,
    val proPriceMin: Double,
    val productState: Int,
    val saleType: Int,
    val skuCode: String,
    val skuId: String,
    val skuName: String,
    val spuCode: String,
    val spuId: String,
    val spuName: String,
    val state: Int,
    val tradePriceMax: Double?,
    val tradePriceMin: Double,
    val skuAttr: String,
    val image: String?,

    var isSelected: Boolean = false,
    var selectedNum: Int = 0,
    var groupShow: Boolean = false,
    var childSkuList: ArrayList<SkuBean>? = arrayListOf(),
    var goodsId: String = "",
    var goodsName: String = "",
    var startPrice: Double = 0.0,

    var wishOccupancyType: String,
    var stockNum: Int,
    var activeInfo: CouponBean?
) : Serializable {

    /**
     * Stays null until getSalePrice or a caller sets it. While null, salePrice falls back to
     * advicePrice and getSubmitSkuPrice falls back to the per-unit batch price.
     */
    var changePrice: Double? = null

    // Occupancy type "2" falls back to "0" by default
    var defaultOccupancyType: String = if (wishOccupancyType == "2") "0" else wishOccupancyType

    var serialNo: String? = ""

    var goodsImage: String? = ""

    /**
     * This is the per-unit batch price times num. For example, tradePriceMax 10.0 and num 3 give
     * 30.
     */
    val batchGroupDisplayPrice: BigDecimal
        get() = batchGroupDisplayPriceWithoutNum().multiply(BigDecimal(num))

    /**
     * A null tradePriceMax becomes 0.0, which passes the >= 0 test, so the result is 0.0. The else
     * branch runs only for a negative max, and then uses tradePriceMin if it is above zero. For
     * example, max -1 and min 5 give 5.
     */
    private fun batchGroupDisplayPriceWithoutNum(): BigDecimal {
        val price = if ((tradePriceMax ?: 0.0) >= 0) {
            tradePriceMax ?: 0.0
        } else {
            if (tradePriceMin >= 0 && 0.0 < tradePriceMin) tradePriceMin else 0.0
        }
        return BigDecimal(price)
    }

    /**
     * Outside "零售", a missing tradePriceMax is replaced by 99999.99 as the upper bound.
     */
    fun getChangePriceMax(saleType: String): Double =
        when (saleType) {
            "零售" -> proPriceMax
            else -> tradePriceMax ?: 99999.99
        }

    fun getChangePriceMin(saleType: String): Double =
        when (saleType) {
            "零售" -> proPriceMin
            else -> tradePriceMin
        }

    /**
     * Outside "零售", this uses tradePriceMax if set. Otherwise it uses startPrice raised to at
     * least tradePriceMin, so start 3 and min 5 give 5.
     */
    fun getDefaultByType(saleType: String) = when (saleType) {
        "零售" -> startPrice
        else -> tradePriceMax ?: if (startPrice < tradePriceMin) tradePriceMin else startPrice
    }

    /**
     * With no tradePriceMax, the check is on startPrice, but the non-min result is advicePrice. So
     * start 3, min 5 gives 5, and start 8, min 5, advice 7 gives 7.
     */
    fun getInitPrice(saleType: String) = when (saleType) {
        "零售" -> advicePrice
        else -> tradePriceMax
            ?: if (startPrice < tradePriceMin) tradePriceMin else advicePrice
    }

    private val advicePriceDecimal: BigDecimal
        get() = BigDecimal(advicePrice)

    /**
     * Only the non-"零售" branches write changePrice. For saleType 2 with no max, an advicePrice
     * below a non-negative min is lifted to that min, so advice 4 and min 6 give 6.
     */
    fun getSalePrice(saleType: String): BigDecimal {
        return when {
            saleType == "零售" -> advicePriceDecimal
            this.saleType == 2 -> {
                val price = tradePriceMax ?: if (tradePriceMin >= 0 && advicePrice < tradePriceMin) tradePriceMin else advicePrice
                this.changePrice = price
                BigDecimal(price)
            }
            else -> {
                if (tradePriceMax == null) {
                    this.changePrice = tradePriceMin
                    BigDecimal(tradePriceMin)
                } else {
                    this.changePrice = tradePriceMax
                    BigDecimal(tradePriceMax)
                }
            }
        }
    }

    val couponPrice: BigDecimal
        get() {
            // Returns zero when activeInfo or its number is null.
            return activeInfo?.number?: BigDecimal(0.0)
        }
    val batchPriceMax: Double
        get() {
            return tradePriceMax ?: tradePriceMin
        }
    /**
     * Rounds half up to two places, so a changePrice of 12.5 gives 12.50.
     */
    val salePrice: BigDecimal
        get() = (changePrice ?.let { BigDecimal(it) } ?.setScale(2, RoundingMode.HALF_UP)
                ?: BigDecimal(advicePrice).setScale(2, RoundingMode.HALF_UP))

    val salePriceCount: BigDecimal
        get() = if (selectedNum == 0) BigDecimal.ZERO else salePrice.multiply(BigDecimal(selectedNum))

    /**
     * Applies the same rule as the initializer again, so it can be called after wishOccupancyType
     * changes.
     */
    fun initDefaultOccupancyType() {
        this.defaultOccupancyType = if (wishOccupancyType == "2") "0" else wishOccupancyType
    }

    /**
     * For saleType 2, child prices are summed and then multiplied by selectedNum. For example,
     * children priced 2 with num 3 and 5 with num 1, and selectedNum 2, give (6+5)×2 = 22. A null
     * childSkuList gives zero.
     */
    fun getSalePriceStoreCount(saleType: String): BigDecimal {
        return if (selectedNum == 0) {
            BigDecimal.ZERO
        } else {
            when (saleType) {
                "零售" -> {
                    if (this.saleType == 2) {
                        var sum = BigDecimal.ZERO
                        childSkuList?.forEach {
                            sum = sum.add((it.advicePriceDecimal.multiply(BigDecimal(it.num))))
                        }
                        sum.multiply(BigDecimal(selectedNum))
                    } else {
                        advicePriceDecimal.multiply(BigDecimal(selectedNum))
                    }
                }
                else -> {
                    if (this.saleType == 2) {
                        var sum = BigDecimal.ZERO
                        childSkuList?.forEach {
                            sum = sum.add(it.batchGroupDisplayPrice)
                        }
                        sum.multiply(BigDecimal(selectedNum))
                    } else {
                        batchGroupDisplayPrice.multiply(BigDecimal(selectedNum))
                    }
                }
            }
        }
    }

    /**
     * Null or empty serialNo gives an empty list. Pieces are split on commas and not trimmed.
     */
    fun getSerialNoList(): ArrayList<String> {
        val result = ArrayList<String>()
        if (!this.serialNo.isNullOrEmpty()) {
            result.addAll(this.serialNo?.split(',') ?: arrayListOf())
        }
        return result
    }


    /**
     * "批发" uses changePrice or the per-unit batch price, formatted by MoneyUtils.formatBigDecimal.
     * Any other type uses changePrice or advicePrice, formatted by formatYuan.
     */
    fun getSubmitSkuPrice(saleType: String): Double {
        if (saleType == "批发") {
            val price = this.changePrice?.let { BigDecimal(it) } ?: batchGroupDisplayPriceWithoutNum()
            return MoneyUtils.formatBigDecimal(price).toDouble()
        } else {
            return MoneyUtils.formatYuan(this.changePrice ?: this.advicePrice).toDouble()
        }
    }

    fun getSubmitSubTotal(saleType: String, selectNum :Int): Double {
        val skuPrice = getSubmitSkuPrice(saleType)
        if (saleType == "批发") {
            // Under "批发", the unit price counts num × selectNum units, so num 3 and selectNum 2
            // give 6.
            return MoneyUtils.formatBigDecimal(BigDecimal(skuPrice).multiply(BigDecimal(this.num * selectNum))).toDouble()
        } else {
            return MoneyUtils.formatBigDecimal(BigDecimal(skuPrice).multiply(BigDecimal(selectNum))).toDouble()
        }
    }

}
