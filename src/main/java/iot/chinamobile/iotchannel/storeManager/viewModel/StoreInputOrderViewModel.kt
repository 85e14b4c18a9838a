/*
 * Keeps the state of the store order input screen. Goods looked up by bar code are published
 * through storeGoodsBean. A goods list, the chosen consumer and a running total are plain fields
 * that screens read and write directly. submitBarCodes sends the scanned codes and publishes the
 * result, or null after a toast when the request fails.
 */
package iot.chinamobile.iotchannel.storeManager.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.SpUtils
import pritania.kotlin.netlibrary.view.ToastUtils

import iot.chinamobile.iotchannel.saleManagerModule.model.ComsumerBean
import iot.chinamobile.iotchannel.storeManager.api.StoreManager
import iot.chinamobile.iotchannel.storeManager.model.Goods
import iot.chinamobile.iotchannel.storeManager.model.StoreGoodsBean

import java.math.BigDecimal

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class StoreInputOrderViewModel :ViewModel(){

    val storeGoodsBean by lazy { MutableLiveData<StoreGoodsBean>() }

    // The same LiveData, under the name the input screen observes.
    val storeGoodsLiveData: MutableLiveData<StoreGoodsBean>
        get() = storeGoodsBean

    val goods = arrayListOf<Goods>()

    /**
     * Stays null until a consumer has been chosen.
     */
    var consumer: ComsumerBean? = null

    /**
     * BigDecimal keeps money sums exact; the total starts at zero.
     */
    var totalAmount = BigDecimal(0)


    fun submitBarCodes(deptCode:String,barCodes:String){
        // The stored login authorization goes in the same map as deptCode, read fresh on every
        // submission.
        val params = mapOf("deptCode" to deptCode,"authorization" to SpUtils.getString("login_user_authorization"))

        val bodyType = "multipart/form-data".toMediaType()
        // All the bar codes travel as one raw string body typed multipart/form-data, unchanged
        // from the caller's input.
        val barCodesBody = barCodes.toRequestBody(bodyType)

        StoreManager.storeApi.queryGoodsByBarCodes(params,barCodesBody)
            .compose(IoMainScheduler())
            .subscribe(object :ResponseObserver<StoreGoodsBean>(){
                override fun showError(errorMsg: String) {
                    storeGoodsBean.value  = null
                    ToastUtils.showShort(errorMsg)
                }

                override fun handleData(data: StoreGoodsBean) {
                    storeGoodsBean.value  = data
                }
            })


    }

}
