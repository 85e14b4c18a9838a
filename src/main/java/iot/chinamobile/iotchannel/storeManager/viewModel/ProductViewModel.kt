/*
 * Loads product details and pages of sale goods, each call creating a fresh MutableLiveData that
 * it returns to the caller. The request's observer, one of the nested classes, fills that LiveData
 * with the result, or with null on error. The view model keeps no state between calls, so callers
 * must observe the instance each call returns.
 */
package iot.chinamobile.iotchannel.storeManager.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler

import iot.chinamobile.iotchannel.commonBean.ResBasePageBean
import iot.chinamobile.iotchannel.pickOutAndBuy.api.PickOutAndBuyManager
import iot.chinamobile.iotchannel.pickOutAndBuy.model.ProductBean
import iot.chinamobile.iotchannel.pickOutAndBuy.model.ProductDetailBean
import iot.chinamobile.iotchannel.storeManager.api.PickSaleManager

class ProductViewModel:ViewModel() {

    fun loadProductDetail(id:String):MutableLiveData<ProductDetailBean>{
        val liveData = MutableLiveData<ProductDetailBean>()
        PickOutAndBuyManager.getPickOutAndBuyApi().getProductDetail(id)
            .compose(IoMainScheduler())
            .subscribe(ProductDetailObserver(liveData))
        return liveData
    }


    fun loadProducts(pageIndex:Int,inventoryManage:Int?,category:String = "",goodsName:String=""):MutableLiveData<ArrayList<ProductBean>>{
        val liveData = MutableLiveData<ArrayList<ProductBean>>()
        var im:Int?
        var sl:Int? = null
        // Value 4 is sent as sale type 2 without an inventory filter
        if (inventoryManage ==  null){
            // With no inventoryManage given, neither the inventory filter nor the sale type is
            // sent.
            im = null
        }else if (inventoryManage == 4){
            im = null
            sl = 2
        }else{
            // Any other value is passed through with sale type 1, e.g. 3 gives inventoryManage 3
            // and saleType 1.
            im = inventoryManage
            sl = 1
        }

        // The page size is fixed at 10, so pageIndex selects which block of ten goods comes back.
        val params = mapOf("category" to category,"goodsName" to goodsName,"pageIndex" to pageIndex,
            "pageSize" to 10,"inventoryManage" to im,"saleType" to sl)
        PickSaleManager.pickApi.querySaleGoodsPage(requestBody = RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(ProductListObserver(liveData))
        return liveData
    }

    class ProductListObserver(private val liveData: MutableLiveData<ArrayList<ProductBean>>): ResponseObserver<ResBasePageBean<ProductBean>>(){
        override fun showError(errorMsg: String) {
            // Errors publish null with no toast, so the caller decides how to report them.
            liveData.value = null
        }

        override fun handleData(data: ResBasePageBean<ProductBean>) {
            // Only the page's item list is passed on; other fields of the page bean are dropped
            // here.
            liveData.value = data.data
        }
    }
    class ProductDetailObserver(private val liveData: MutableLiveData<ProductDetailBean>): ResponseObserver<ProductDetailBean>(){
        override fun showError(errorMsg: String) {
            liveData.value = null
        }

        override fun handleData(data: ProductDetailBean) {
            liveData.value = data
        }
    }
}
