/*
 * Holds the order-detail screen's state in two LiveData fields, each filled by its own network
 * call. loadOrderDetail publishes the detail bean for an order and sub-order pair. loadItemCount
 * adds up the "number" field of the after-sale items for one order item. Either call, on failure,
 * shows a toast and publishes null, so observers can tell an error from a result. The two loads
 * share no state and can run in any order.
 */
package iot.chinamobile.iotchannel.storeManager.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.ToastUtils

import iot.chinamobile.iotchannel.storeManager.api.StoreManager
import iot.chinamobile.iotchannel.storeManager.model.StoreOrderDetailBean

class OrderDetailViewModel:ViewModel() {

    val orderDetailLiveData = MutableLiveData<StoreOrderDetailBean>()

    val itemCountLiveData = MutableLiveData<Int>()

    fun loadItemCount(orderItemId:String){
        val params = mapOf("orderItemId" to orderItemId)
        StoreManager.storeApi.getAfterSaleItems(RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(object :ResponseObserver<List<Map<String,Any>>>(){
                override fun showError(errorMsg: String) {
                    ToastUtils.showLong(errorMsg)
                    // Null rather than 0 marks failure, because an empty item list already yields
                    // 0.
                    itemCountLiveData.value = null
                }

                override fun handleData(data: List<Map<String, Any>>) {
                    var count = 0
                    data.forEach {
                        // Each "number" is read as a Double and truncated, so entries of 2.0 and
                        // 3.0 give 5; a missing value counts as 0, while a value of another type
                        // throws ClassCastException.
                        count += (it.get("number") as Double?)?.toInt() ?: 0
                    }
                    itemCountLiveData.value = count
                }
            })
    }

    fun loadOrderDetail(orderId:String,subOrderId:String){
        val params = mapOf("orderId" to orderId,"subOrderId" to subOrderId)
        StoreManager.storeApi.queryOrderDetail(RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(object :ResponseObserver<StoreOrderDetailBean>(){
                override fun showError(errorMsg: String) {
                    orderDetailLiveData.value = null
                    ToastUtils.showLong(errorMsg)
                }

                override fun handleData(data: StoreOrderDetailBean) {
                    orderDetailLiveData.value = data
                }
            })


    }
}
