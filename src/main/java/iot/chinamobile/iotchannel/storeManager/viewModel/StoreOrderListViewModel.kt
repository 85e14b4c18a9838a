/*
 * Loads one page of store orders into orderListLiveData. Callers set storeType and deptCode before
 * calling loadOrders, which reads both when it builds the request. A screen's status code is first
 * turned into server status codes by resolveStatusCodes, and these are passed in along with a page
 * index. A failure shows a toast and publishes null.
 */
package iot.chinamobile.iotchannel.storeManager.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.ToastUtils

import iot.chinamobile.iotchannel.constants.allStatesAppSale
import iot.chinamobile.iotchannel.constants.finishStates
import iot.chinamobile.iotchannel.storeManager.api.StoreManager
import iot.chinamobile.iotchannel.storeManager.model.StoreOrderBean

class StoreOrderListViewModel:ViewModel() {

    val orderListLiveData = MutableLiveData<StoreOrderBean>()
    var storeType:String = ""
    var deptCode = ""


    fun loadOrders(pageIndex:Int,status:ArrayList<String>, searStr: String = ""){
        // A storeType of "批发" asks for sub-order type "02"; any other value, including the default
        // empty string, asks for "01", "03", "04" and "05".
        val subOrderTypes = if (storeType.equals("批发")) arrayOf("02") else arrayOf("01","03","04","05")
        // Only the part before the first '-' is used for the search
        val searchKey =  if (searStr.isNotEmpty() && searStr.contains('-')){
            // For example "A12-3" searches for "A12", and "-3" searches with an empty key.
            searStr.split('-')[0]
        }else{
            searStr
        }
        // These properties carry the fixed source "store" and the current deptCode alongside the
        // body.
        val properties = mutableMapOf<String,String>(
            "from" to "store",
            "deptCode" to deptCode
        )
        val params = mapOf("subOrderStatusArr" to status,
            "subOrderTypes" to subOrderTypes,"serialNoOrOrderId" to searchKey,
            "orderChannel" to "10")
        // The page size is fixed at 10 and the order channel is always "10".
        StoreManager.storeApi.queryOrderPage(properties,pageIndex,10,requestBody = RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(object :ResponseObserver<StoreOrderBean>(){
                override fun showError(errorMsg: String) {
                    ToastUtils.showShort(errorMsg)
                    orderListLiveData.value = null
                }

                override fun handleData(data: StoreOrderBean) {
                    orderListLiveData.value = data
                }
            })
    }

     /**
      * Turns a status code into the list sent as subOrderStatusArr: "01", "02" and "09" map to
      * themselves, "08" expands to finishStates and "all" to allStatesAppSale. Any other code
      * returns an empty list.
      */
     fun resolveStatusCodes(curStatus:String):ArrayList<String>{
        val statusTmp:ArrayList<String> = arrayListOf()
        when(curStatus){
            "01"->{
                statusTmp.add("01")
            }
            "02"->{
                statusTmp.add("02")
            }

            "08"->{
                statusTmp.addAll(finishStates)
            }
            "09"->{
                statusTmp.add("09")
            }
            "all"->{
                statusTmp.clear()
                statusTmp.addAll(allStatesAppSale)
            }
        }
        return statusTmp
    }
}
