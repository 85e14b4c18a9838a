/*
 * Fetches one page of orders for the signed-in employee and publishes it through the orders
 * LiveData. It also turns a single status tab key into a list of sub-status codes, the shape
 * loadOrders takes as its status filter. Observers receive either the parsed page or null after an
 * error.
 */
package iot.chinamobile.iotchannel.saleManagerModule.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.ToastUtils
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.constants.allStatesAppSale
import iot.chinamobile.iotchannel.constants.finishStates
import iot.chinamobile.iotchannel.saleManagerModule.api.OrderManager
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderListBean

class OrderListViewModel : ViewModel() {

    val orders = MutableLiveData<OrderListBean>()

    fun loadOrders(pageIndex : Int, status : ArrayList<String>, searStr : String = "") {
        // With no stored user the method returns before any request, so orders keeps whatever
        // value it had.
        val userBean = MyApplication.getInstance().getUserBean() ?: return
        val map = mapOf(
            "serialNoOrOrderId" to searStr,
            "employeeId" to userBean.id,
            "pageIndex" to pageIndex,
            "pageSize" to 10,
            "orderSubStatusArr" to status,
            "orderChannel" to 20
        )
        // The map is turned into a request body; the page size is fixed at 10, and the channel
        // value 20 is sent with every call.
        OrderManager.orderApi.getOrderList(RetrofitManager.mapToRequestBody(map))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<OrderListBean>() {
                override fun showError(errorMsg: String) {
                    ToastUtils.showShort(errorMsg)
                    // Posting null on error lets observers tell a failed load from a page, so they
                    // must handle a null value.
                    orders.setValue(null)
                }
                override fun handleData(data: OrderListBean) {
                    orders.setValue(data)
                }
            })
    }

    fun expandStatuses(curStatus: String) : ArrayList<String> {
        val statuses = ArrayList<String>()
        // Only the five listed keys are handled. "all" and "08" expand to the constant groups, the
        // other three map to themselves, and any other key returns an empty list.
        when(curStatus) {
            "all" -> {
                statuses.addAll(allStatesAppSale)
            }
            "01" -> {
                statuses.add("01")
            }
            "08" -> {
                statuses.addAll(finishStates)
            }
            "09" -> {
                statuses.add("09")
            }
            "12" -> {
                statuses.add("12")
            }
        }
        return statuses
    }
}
