/*
 * ProductBean is one serializable product record from the market listing, and its three computed
 * properties turn its prices into display values. batchSalePrice gives the wholesale price text
 * from the specs in saleGoodsList, or from the guidance price bounds when the list is empty.
 * retailSalePrice formats only the guidance bounds. skuPriceMin returns the smallest batchPriceMax
 * across the specs. Each getter recomputes on every read, so changes to the mutable saleGoodsList
 * show up immediately.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import iot.chinamobile.iotchannel.utils.MoneyUtils
import java.io.Serializable
import java.math.BigDecimal

/**
 * 精品市场产品 实体类
 */
data class ProductBean(
    val advicePriceMax: Double, // 平均指导价格上限
    val advicePriceMin: Double, // 平均指导价格下限
    val category: String,
    val categoryId: String,
    val createBy: String,
    val createTime: Long,
    val deptCode: String,
    val deptNum: Int,
    val deptOnLineNum: Int,
    val goodsCode: String,
    val goodsName: String,
    val goodsNameEn: Any,
    val id: String,
    val image: String,
    val inventoryManage: String,
    val inventoryManageStr: String,
    val inventoryType: String,
    val inventoryTypeStr: String,
    val markId: String,
    val num: Int,
    val proPriceMax: Double,
    val proPriceMin: Double,
    val remark: String,
    val saleModel: String,
    val saleModelStr: String,
    val saleType: Int, // 销售类型 2 分组销售
    val saleTypeStr: String,
    val salesChangeTime: Int,
    val salesChannel: String,
    val salesReturnTime: Int,
    val scopeList: Any,
    val skuList: Any,
    val skuNum: Int,
    val skuOnLineNum: Int,
    val spuList: Any,
    val spuName: String,
    val state: Int,
    val stateName: String,
    val tradePriceMax: Double,
    val tradePriceMin: Double,
    val updateBy: String,
    val updateDeptCode: String,
    val updateDeptId: String,
    val updateDeptName: String,
    val updateTime: Long,
    val updateTimeStr: String,
    var countSelect: Int, // 选中商品数量
    var saleGoodsList: ArrayList<SkuBean> // 规格列表
) : Serializable {
    /**
     * 批发平均指导价格部分。
     * 分组售卖时显示所有规格的分组合计价格；
     * 否则取所有规格的最高、最低批发价（无规格时用指导价格）：
     * 上限等于下限时只显示下限；
     * 上限为0时显示：下限 - 不限；
     * 否则显示：下限 - 上限
     */
    val batchSalePrice: String
        get() {
            // For group sales the specs' group prices are summed in BigDecimal and formatted by
            // MoneyUtils; an empty list yields the formatted zero.
            return if (saleType == 2) { // 表示分组售卖 取区块里所有 直通车分组合计价格
                var generalTotalPrice: BigDecimal = BigDecimal.ZERO
                for (skuBean in saleGoodsList) {
                    generalTotalPrice = generalTotalPrice.add(skuBean.batchGroupDisplayPrice)
                }
                "¥" + MoneyUtils.formatBigDecimal(generalTotalPrice)
            } else {
                var mPriceMin = advicePriceMin
                var mPriceMax = advicePriceMax
                // A value of -1.0 means "not yet set", so the first spec always replaces both
                // bounds.
                var priceMin = -1.0
                var priceMax = -1.0
                // 取所有规格 的最高 最低 批发价格
                for (skuBean in saleGoodsList) {
                    // If neither trade price qualifies, the spec counts as 0.0, which pulls the
                    // minimum down to zero.
                    var generalPrice = 0.0
                    // tradePriceMax is preferred when it is non-null and not negative;
                    // tradePriceMin is used only when it is strictly positive.
                    if (null != skuBean.tradePriceMax && skuBean.tradePriceMax >= 0) {
                        generalPrice = skuBean.tradePriceMax
                    } else if (skuBean.tradePriceMin >= 0 && 0.0 < skuBean.tradePriceMin) {
                        generalPrice = skuBean.tradePriceMin
                    }
                    // 求出 最小与最大值
                    if (generalPrice < priceMin || priceMin < 0) { // --比较最小的
                        priceMin = generalPrice;
                    }

                    if (generalPrice > priceMax || priceMax < 0) { // --比较最大的
                        priceMax = generalPrice
                    }
                }
                // 保证有取到值
                if (priceMin >= 0 && priceMax >= 0) {
                    // generalPrice is never negative, so after one spec both bounds are at least
                    // 0. The guidance prices therefore remain only when saleGoodsList is empty.
                    mPriceMin = priceMin
                    mPriceMax = priceMax
                }

                // Doubles are concatenated directly. For example, bounds 8.0 and 12.5 give "¥8.0 -
                // ¥12.5", min 5.0 with max 0.0 gives "¥5.0 - 不限", and equal bounds give a single
                // price.
                if (mPriceMin == mPriceMax) {
                    "¥" + mPriceMin
                } else if (mPriceMin != mPriceMax && mPriceMax == 0.0) {
                    "¥" + mPriceMin + " - 不限"
                } else {
                    "¥" + mPriceMin + " - ¥" + mPriceMax
                }
            }
        }
    /**
     * 零售平均指导价格部分
     * 取后台定义字段，区间金额价格显示
     */
    val retailSalePrice: String
        get() {
            val priceDown = advicePriceMin // 零售平均指导价格下限
            val priceUp = advicePriceMax   // 零售平均指导价格上限
            // This uses the same three display cases as the wholesale branch, but always on the
            // guidance bounds.
            return if (priceDown == priceUp) "¥" + advicePriceMin else if (priceDown != priceUp && priceUp == 0.0) "¥$advicePriceMin - 不限" else "¥$advicePriceMin - ¥$advicePriceMax"
        }

    /**
     * 获取规格子项 批发 金额最小值
     * 取规格子项 当前设置 批发售卖价格群落值 最小
     */
    val skuPriceMin: Double
        get() {
            // Seeding from the first element means no sentinel value is needed; with no specs the
            // guidance price is used, as in batchSalePrice.
            var priceMin: Double = saleGoodsList.getOrNull(0)?.batchPriceMax ?: advicePriceMin

            // The seed element is compared again, which leaves the result unchanged.
            for (skuBean in saleGoodsList) {
                if (skuBean.batchPriceMax < priceMin)
                    priceMin = skuBean.batchPriceMax
            }

            // With no specs, this is advicePriceMin.
            return priceMin
        }
}
