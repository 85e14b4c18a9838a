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
                    // The names are collected first and then published in one notification.
                    val names = arrayListOf<String>()
                    // An empty response leaves allCouponLiveData at its previous value.
                    if (data.size>0){
                        for (couponBean in data){
                            names.add(couponBean.cashierName)
                        }
                        allCouponLiveData.value = data
                    }
                    cashierNames.value = names
                }
            })
    }

    // Adds the first available coupon whose cashier name has not been added yet
    fun addCoupon(){
        // The first add skips the duplicate check and takes index 0; it does nothing if no coupons
        // have loaded or the list is empty.
        if (addedCouponLiveData.value == null){
            val first = allCouponLiveData.value?.firstOrNull() ?: return
            addedCouponLiveData.value = arrayListOf(first)
            return
        }

        // Only one coupon is added per call; the toast shows only when every cashier name is
        // already present.
        allCouponLiveData.value?.forEach { bean->
            val exist = addedCouponLiveData.value?.firstOrNull {
                it.cashierName.equals(bean.cashierName)
            }

            if (exist == null){
                // The list is mutated in place and then re-set to notify observers.
                addedCouponLiveData.value?.apply {
                    add(bean)
                }
                addedCouponLiveData.value = addedCouponLiveData.value
                return
            }
        }
        ToastUtils.showShort("提示：每种方式只能添加一次")
    }

}
