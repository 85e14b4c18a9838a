/*
 * Feeds goods lists to observers through LiveData. loadMockGoods fills its LiveData synchronously
 * with fixed in-memory goods. loadProducts returns an empty LiveData at once and fills it later
 * from a paged product query. Its nested observer writes either the page's list or null on error,
 * so observers must treat null as failure.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler

import iot.chinamobile.iotchannel.commonBean.ResBasePageBean
import iot.chinamobile.iotchannel.pickOutAndBuy.api.PickOutAndBuyManager
import iot.chinamobile.iotchannel.pickOutAndBuy.model.GoodsBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.ProductBean

import java.util.ArrayList

class PickOutAndBuyViewModel : ViewModel() {

    fun loadMockGoods(): MutableLiveData<ArrayList<GoodsBean>> {
        val liveData = MutableLiveData<ArrayList<GoodsBean>>()
        val list: ArrayList<GoodsBean> = arrayListOf<GoodsBean>()
        (0..5).forEach {
            val goodsBean: GoodsBean
            // Even indices 0, 2 and 4 give single items, and odd indices 1, 3 and 5 give
            // three-item bundles, so the six entries alternate.
            if (it % 2 == 0) {
                goodsBean = GoodsBean("小米10 PRO", goodsType = 1, price = 3999.0, space = "粉色 128G")
            } else {
                val subItemList: ArrayList<GoodsBean> = arrayListOf<GoodsBean>()
                val phoneBean = GoodsBean("华为 p40 5G", goodsType = 1, price = 3888.0, space = "粉色 256G")
                val accessories = GoodsBean("手机壳", goodsType = 1, price = 222.0, space = "蓝色")
                val fastChargers = GoodsBean("PD 100w快充", goodsType = 1, price = 666.0, space = "卢10瓦")
                subItemList.add(phoneBean)
                subItemList.add(accessories)
                subItemList.add(fastChargers)
                goodsBean = GoodsBean("华为P40优惠", goodsType = 1, price = 9999.0, space = "", list = subItemList)
            }
            list.add(goodsBean)
        }
        // setValue is synchronous and must run on the main thread, so the caller sees the list
        // immediately.
        liveData.setValue(list)
        return liveData
    }

    fun loadProducts(
        mPageNum: Int,
        isEnterpriseCustomers: Int?,
        category:String = "",
        goodsName:String = ""
    ): MutableLiveData<ArrayList<ProductBean>> {
        val liveData = MutableLiveData<ArrayList<ProductBean>>()
        // A null input sends both filters as null, and 4 sends inventoryManage null with saleType
        // 2. Any other value n sends inventoryManage n with saleType 1.
        var inventoryManage:Int? = isEnterpriseCustomers
        var saleType:Int? = if (isEnterpriseCustomers == null) null else 1
        if (isEnterpriseCustomers == 4) {
            inventoryManage = null
            saleType = 2
        }
        // pageSize is fixed at 10, and null filter values still go into the map as entries.
        val params = mapOf(
            "category" to category,
            "goodsName" to goodsName,
            "pageIndex" to mPageNum,
            "pageSize" to 10,
            "inventoryManage" to inventoryManage,
            "saleType" to saleType
        )
        PickOutAndBuyManager.getPickOutAndBuyApi()
            .queryProductPage(RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(ProductListObserver(liveData))
        // This returns before the request completes, and the value arrives later through
        // ProductListObserver.
        return liveData
    }


    class ProductListObserver(private val liveData: MutableLiveData<ArrayList<ProductBean>>):ResponseObserver<ResBasePageBean<ProductBean>>(){
        override fun showError(errorMsg: String) {
            // Null marks failure, and the error message itself is dropped.
            liveData.setValue(null)
        }

        override fun handleData(data: ResBasePageBean<ProductBean>) {
            liveData.setValue(data.data)
        }

    }
}
