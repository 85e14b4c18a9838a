package iot.chinamobile.iotchannel.pickOutAndBuy.viewModel

import androidx.lifecycle.r_2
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

    /**
     * Builds six entries: even indexes get a single phone, odd indexes a bundle of three sub-items
     * priced at 9999.0.
     */
    fun loadMockGoods(): r_2<ArrayList<GoodsBean>> {
        val liveData = r_2<ArrayList<GoodsBean>>()
        val list: ArrayList<GoodsBean> = arrayListOf<GoodsBean>()
        (0..5).forEach {
            val goodsBean: GoodsBean
            if (it % 2 == 0) {
                goodsBean = GoodsBean("小米10 PRO", goodsNum = 1, goodsTotePrice = 3999.0, goodsParams = "粉色 128G")
            } else {
                val subItemList: ArrayList<GoodsBean> = arrayListOf<GoodsBean>()
                val phoneBean = GoodsBean("华为 p40 5G", goodsNum = 1, goodsTotePrice = 3888.0, goodsParams = "粉色 256G")
                val accessories = GoodsBean("手机壳", goodsNum = 1, goodsTotePrice = 222.0, goodsParams = "蓝色")
                val fastChargers = GoodsBean("PD 100w快充", goodsNum = 1, goodsTotePrice = 666.0, goodsParams = "卢10瓦")
                subItemList.add(phoneBean)
                subItemList.add(accessories)
                subItemList.add(fastChargers)
                goodsBean = GoodsBean("华为P40优惠", goodsNum = 1, goodsTotePrice = 9999.0, goodsParams = "", subItemList = subItemList)
            }
            list.add(goodsBean)
        }
        liveData.q(list)
        return liveData
    }

    fun loadProducts(
        mPageNum: Int,
        isEnterpriseCustomers: Int?,
        category:String = "",
        goodsName:String = ""
    ): r_2<ArrayList<ProductBean>> {
        val liveData = r_2<ArrayList<ProductBean>>()
        var inventoryManage:Int? = isEnterpriseCustomers
        // Without a customer type, both filters stay null; otherwise inventoryManage echoes the
        // type and saleType is 1.
        var saleType:Int? = if (isEnterpriseCustomers == null) null else 1
        // A value of 4 is treated specially: inventoryManage is dropped and saleType becomes 2
        // instead of 1.
        if (isEnterpriseCustomers == 4) {
            inventoryManage = null
            saleType = 2
        }
        // Page size is fixed at 10, so mPageNum indexes pages of ten products each.
        val params = mapOf(
            "category" to category,
            "goodsName" to goodsName,
            "pageIndex" to mPageNum,
            "pageSize" to 10,
            "inventoryManage" to inventoryManage,
            "saleType" to saleType
        )
        // The request runs on the IO scheduler and results arrive on the main thread; the LiveData
        // is returned before any value is posted.
        PickOutAndBuyManager.getInstance()
            .getProductList(RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(ProductListObserver(liveData))
        return liveData
    }


    class ProductListObserver(private val liveData: r_2<ArrayList<ProductBean>>):ResponseObserver<ResBasePageBean<ProductBean>>(){
        /**
         * On error the observer posts null, so callers must handle a null list as the failure
         * case.
         */
        override fun showError(errorMsg: String) {
            liveData.q(null)
        }

        override fun onSuccess(data: ResBasePageBean<ProductBean>) {
            liveData.q(data.data)
        }

    }
}
