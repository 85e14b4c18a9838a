/*
 * Loads one page of code-shop orders for the logged-in employee and publishes the result through
 * the orders LiveData. A null value there means the request failed. expandStatus turns a tab
 * status tag into the list of sub-order statuses sent with the request.
 */
package iot.chinamobile.iotchannel.codeStore

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.ToastUtils
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.codeStore.api.CodeShopOrderManager
import iot.chinamobile.iotchannel.constants.finishStates
import iot.chinamobile.iotchannel.homeModule.bean.UserInfoBean
import iot.chinamobile.iotchannel.storeManager.model.StoreOrderBean

class StoreOrderViewModel :ViewModel() {
    val orders= MutableLiveData<StoreOrderBean?>()
    /**
     * The page size is fixed at 10. For example searStr "12345-2" is sent as "12345", a string
     * without '-' is sent whole, and an empty string is sent as empty.
     */
    fun loadOrders(pageIndex: Int, status: ArrayList<String>,searStr:String=""){
        var serials=searStr
        // only the part before the first '-' is sent as serial or order number
        if(searStr.isNotEmpty()){
            if(searStr.contains('-')){
                serials=searStr.split('-')[0]
            }
        }
        val userBean: UserInfoBean? = MyApplication.getInstance().userBean
        // Without a logged-in user no request is made and orders gets no new value.
        if(userBean==null){
            return
        }
        // The map is turned into the request body by RetrofitManager.mapToRequestBody;
        // orderChannelCat is always 41.
        var params= mapOf("subOrderStatusArr" to status,
            "orderChannelCat" to  41,
            "employeeId"  to userBean.id,
            "serialNoOrOrderId"  to serials,
            "employeeTel"  to userBean.username)
        CodeShopOrderManager.getCodeOrderApi().getCodeShopOrderListPage(pageIndex,10, RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(object :ResponseObserver<StoreOrderBean>(){
                override fun handleData(data: StoreOrderBean) {
                    orders.value=data
                }
                override fun showError(errorMsg: String) {
                    ToastUtils.showShort(errorMsg)
                    // Null is posted after the toast so the observer can stop its loading state.
                    orders.value=null
                }
            })
    }
    /**
     * An unknown tag returns an empty list. "08" expands to every entry in finishStates, for
     * example, while "02" gives just ["02"].
     */
    fun expandStatus(curStatus:String):ArrayList<String>{
        val statusList = ArrayList<String>()
        when(curStatus){
            "01"-> statusList.add("01")
            "02"-> statusList.add("02")
            "03"-> statusList.add("03")
            "09"-> statusList.add("09")
            "08"-> statusList.addAll(finishStates)
            "all"->{
                statusList.add("01")
                statusList.add("02")
                statusList.add("03")
                statusList.add("05")
                statusList.add("09")
                statusList.add("11")
                statusList.add("08")
            }
        }
        return statusList
    }
}
