package iot.chinamobile.iotchannel.storeManager.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.ToastUtils

import iot.chinamobile.iotchannel.storeManager.api.StoreManager
import iot.chinamobile.iotchannel.storeManager.model.CouponBean

class ShareDataViewModel:ViewModel() {

    var cashierNames = MutableLiveData<ArrayList<String>>()
    // 可用卡券
    val allCouponLiveData by lazy { MutableLiveData<ArrayList<CouponBean>>() }

    //已添加卡券
    val addedCouponLiveData by lazy { MutableLiveData<ArrayList<CouponBean>>() }

    fun loadCoupons(){
        StoreManager.storeApi.getActivityTypes()
            .compose(IoMainScheduler())
            .subscribe(object :ResponseObserver<ArrayList<CouponBean>>(){
                override fun showError(errorMsg: String) {
                    cashierNames.value = null
                    ToastUtils.showShort(errorMsg)
                }

                override fun handleData(data: ArrayList<CouponBean>) {
                    // A fresh list is published before filling, so observers are notified with an
                    // empty list and the added names arrive without a new notification.
                    cashierNames.value = arrayListOf()
                    cashierNames.value?.clear()
                    // An empty response leaves allCouponLiveData at its previous value.
                    if (data.size>0){
                        for (couponBean in data){
                            cashierNames.value?.add(couponBean.cashierName)
                        }
                        allCouponLiveData.value = data
                    }
                }
            })
    }

    // Adds the first available coupon whose cashier name has not been added yet
    fun addCoupon(){
        // The first add skips the duplicate check and takes index 0; it throws if no coupons have
        // loaded or the list is empty.
        if (addedCouponLiveData.value == null){
            addedCouponLiveData.value = arrayListOf()
            addedCouponLiveData.value?.apply {
                add(allCouponLiveData.value?.get(0)!!)
            }
            return
        }

        // Only one coupon is added per call; the toast shows only when every cashier name is
        // already present.
        allCouponLiveData.value?.forEach { bean->
            val exist = addedCouponLiveData.value?.firstOrNull {
                it.cashierName.equals(bean.cashierName)
            }

            if (exist == null){
                // Mutating the list in place does not notify observers of addedCouponLiveData.
                addedCouponLiveData.value?.apply {
                    add(bean)
                }
                return
            }
        }
        ToastUtils.showShort("提示：每种方式只能添加一次")
    }

}
