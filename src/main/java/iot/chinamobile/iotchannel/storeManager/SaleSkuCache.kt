/*
 * Keeps one in-memory list of SkuBean entries that is loaded from and written back to SpUtils
 * under a key built from a sale type. loadSaleCache must run first: it replaces the list, and
 * until then add, clear and count act on nothing, while getSkuList and getSku throw through `!!`.
 * Edits stay in memory until saveSaleCache writes the whole list back, and removeSaleCache empties
 * both the list and the stored entry.
 */
package iot.chinamobile.iotchannel.storeManager

import com.google.gson.reflect.TypeToken
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.pickOutAndBuy.model.SkuBean
import iot.chinamobile.iotchannel.utils.SpUtils

object SaleSkuCache {

    /**
     * Null until loadSaleCache runs; the safe-call methods below do nothing while it is null.
     */
    private var skuCache: ArrayList<SkuBean>? = null

    /**
     * The cache itself, for callers that reach it as SaleSkuCache.instance.
     */
    val instance: SaleSkuCache
        get() = this

    /**
     * 清除缓存
     */
    fun removeSaleCache(saleType: String) {
        skuCache?.clear()
        SpUtils.remove(Constact.getStoreSaleCacheKey(saleType))
    }

    fun loadSaleCache(saleType: String) : ArrayList<SkuBean> {
        // Falls back to an empty list when nothing is stored, so skuCache is non-null afterwards;
        // each call swaps in a fresh list and drops unsaved edits.
        skuCache = SpUtils.getObject(Constact.getStoreSaleCacheKey(saleType), object : TypeToken<ArrayList<SkuBean>>() {}.type)
            ?: ArrayList()
        return skuCache!!
    }

    fun removeSkuAt(position: Int) {
        // Only an index past the end is rejected: with size 3, position 3 is ignored and position
        // 2 removes the last entry.
        if (skuCache != null && skuCache!!.size > position) {
            skuCache!!.removeAt(position)
        }
    }

    fun addSku(item: SkuBean) {
        skuCache?.add(item)
    }

    fun clearSkus() {
        skuCache?.clear()
    }
    
    fun countSkus() = skuCache?.size ?: 0

    fun getSkuList(saleType: String) = skuCache!!

    fun getSku(position: Int) : SkuBean {
        return skuCache!![position]
    }

    fun saveSaleCache(saleType: String) {
        //保存出售操作
        SpUtils.putObject(Constact.getStoreSaleCacheKey(saleType), skuCache)
    }
}
