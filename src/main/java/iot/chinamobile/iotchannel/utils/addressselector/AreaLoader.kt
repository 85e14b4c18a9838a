/*
 * Requests the districts under an id from AreaManager.areaApi and returns a MutableLiveData that
 * the request fills in later. The returned LiveData starts with no value, so observers hear
 * nothing until AreaListObserver sets the list on success, or shows the error as a toast and sets
 * null on failure. The type argument and the TYPE_ constants do not change the request.
 */
package iot.chinamobile.iotchannel.utils.addressselector

import androidx.lifecycle.MutableLiveData
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.ToastUtils
import iot.chinamobile.iotchannel.areaInfoModule.api.AreaManager
import iot.chinamobile.iotchannel.areaInfoModule.bean.AreaSelectBean

class AreaLoader {
    companion object {

        const val TYPE_PROVINCE = 1 // 省
        const val TYPE_CITY = 2 // 市
        const val TYPE_AREA = 3 // 县

        fun loadAreas(id: String, type: Int): MutableLiveData<List<AreaSelectBean>?> {
            val dataList: MutableLiveData<List<AreaSelectBean>?> = MutableLiveData()
            AreaManager.areaApi
                    .queryDistricts(id)
                    .compose(IoMainScheduler())
                    .subscribe(AreaListObserver(dataList))

            return dataList
        }

        class AreaListObserver(private val liveData: MutableLiveData<List<AreaSelectBean>?>): ResponseObserver<ArrayList<AreaSelectBean>>() {
            override fun showError(errorMsg: String) {
                ToastUtils.showShort(errorMsg)
                // Null is how observers tell a failed request from a loaded list, because a fresh
                // MutableLiveData has no value until one is set.
                liveData.value = null
            }

            override fun handleData(data: ArrayList<AreaSelectBean>) {
                liveData.value = data
                liveData.postValue(data)
            }
        }
    }
}
