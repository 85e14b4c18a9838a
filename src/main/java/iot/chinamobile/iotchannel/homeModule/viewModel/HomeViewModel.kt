/*
 * Fetches home-screen data from several backend APIs and publishes each result into its own lazily
 * created MutableLiveData for screens to observe. Most loaders read the logged-in user from
 * MyApplication and build a map request body with RetrofitManager.mapToRequestBody. They run the
 * call through IoMainScheduler and send success to handleData and failure to showError of a
 * ResponseObserver. The income and code-mall loaders instead subscribe with two lambdas that hand
 * off to private helpers. Loaders that need the user return silently when none is set, and
 * loadUserPermissions also writes the shared permissionData and a cache entry.
 */
package iot.chinamobile.iotchannel.homeModule.viewModel

import androidx.lifecycle.MutableLiveData
import app.user.UserApiHolder
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseViewModel
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.ToastUtils
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.constants.UserPermissionExpressionValue
import iot.chinamobile.iotchannel.homeModule.bean.ApprovalListBean
import iot.chinamobile.iotchannel.homeModule.bean.CodeMall
import iot.chinamobile.iotchannel.homeModule.bean.CodeMallResponse
import iot.chinamobile.iotchannel.homeModule.bean.InCome
import iot.chinamobile.iotchannel.homeModule.bean.UserInfoBean
import iot.chinamobile.iotchannel.homeModule.bean.UserPermissionBean
import iot.chinamobile.iotchannel.homeModule.model.AccountInfo
import iot.chinamobile.iotchannel.homeModule.model.SignInfo
import iot.chinamobile.iotchannel.messageModule.api.MessageManager
import iot.chinamobile.iotchannel.messageModule.model.MessageBean
import iot.chinamobile.iotchannel.releaseModule.api.ReleaseManager
import iot.chinamobile.iotchannel.remunerationForCashModule.api.RewardManager
import iot.chinamobile.iotchannel.stationBarterModule.model.CountBean
import iot.chinamobile.iotchannel.storeManager.api.StoreManager
import iot.chinamobile.iotchannel.storeManager.model.StoreNameBean
import iot.chinamobile.iotchannel.taskModule.api.TaskManger
import iot.chinamobile.iotchannel.taskModule.model.TaskResponse
import iot.chinamobile.iotchannel.utils.CacheUtils

/**
 * Each public load method starts one request and writes only its own LiveData field, so a screen
 * can refresh any section on its own.
 */
class HomeViewModel : BaseViewModel() {

    /**
     * Every field is created on first access by lazy, whether that access comes from a loader
     * writing to it or from a screen observing it.
     */
    val mutableLiveDataStock: MutableLiveData<CountBean> by lazy { MutableLiveData<CountBean>() }
    val mutableLiveDataUserInfo: MutableLiveData<UserInfoBean> by lazy { MutableLiveData<UserInfoBean>() }
    val mutableLiveDataUserPermission: MutableLiveData<ArrayList<UserPermissionBean>> by lazy { MutableLiveData<ArrayList<UserPermissionBean>>() }
    val mutableLiveDataWorkNotice: MutableLiveData<MessageBean> by lazy { MutableLiveData<MessageBean>() }
    val mutableLiveDataApproveMsg: MutableLiveData<ApprovalListBean> by lazy { MutableLiveData<ApprovalListBean>() }
    val mutableLiveDataTaskMsg: MutableLiveData<TaskResponse> by lazy { MutableLiveData<TaskResponse>() }
    val mutableLiveDataCodeMallResponse: MutableLiveData<CodeMall> by lazy { MutableLiveData<CodeMall>() }
    val mutableLiveInComeResponse: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val mutableLiveDataStoreLit: MutableLiveData<ArrayList<StoreNameBean>> by lazy { MutableLiveData<ArrayList<StoreNameBean>>() }
    val mutableLiveDataAccountResponse: MutableLiveData<AccountInfo> by lazy { MutableLiveData<AccountInfo>() }
    val mutableLiveDataUserByPhone: MutableLiveData<UserInfoBean> by lazy { MutableLiveData<UserInfoBean>() }
    val mutableLiveDataSignInfo: MutableLiveData<SignInfo> by lazy { MutableLiveData<SignInfo>() }
    val mutableLiveDataHasCashOutPwd: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val mutableLiveDataReleaseCount: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    // The screens observe these fields under their short names.
    val stock get() = mutableLiveDataStock
    /**
     * Each short getter returns the same instance as its long-named field, so a value written
     * through either name reaches the same observers.
     */
    val userInfo get() = mutableLiveDataUserInfo
    val userPermission get() = mutableLiveDataUserPermission
    val workNotice get() = mutableLiveDataWorkNotice
    val approveMsg get() = mutableLiveDataApproveMsg
    val taskMsg get() = mutableLiveDataTaskMsg
    val codeMallResponse get() = mutableLiveDataCodeMallResponse
    val inComeResponse get() = mutableLiveInComeResponse
    val storeList get() = mutableLiveDataStoreLit
    val accountResponse get() = mutableLiveDataAccountResponse
    val userByPhone get() = mutableLiveDataUserByPhone
    val signInfo get() = mutableLiveDataSignInfo
    val hasCashOutPwd get() = mutableLiveDataHasCashOutPwd
    val releaseCount get() = mutableLiveDataReleaseCount

    /**
     * Sends the current user's id and deptCode. Nothing is requested when no user is stored.
     */
    fun loadSignInfo() {
        val user = MyApplication.getInstance().userBean ?: return
        mutableMapOf(
            "currentUser" to user.id,
            "deptCode" to user.deptCode
        ).also { map ->
            UserApiHolder().userApi.querySignInfo(RetrofitManager.mapToRequestBody(map))
                .compose(IoMainScheduler())
                .subscribe(
                    object : ResponseObserver<SignInfo>() {
                        override fun showError(errorMsg: String) {
                            // On failure the field is set to null and the error is shown as a long
                            // toast. Observers can therefore tell a failed load apart from no load
                            // yet.
                            mutableLiveDataSignInfo.value = null
                            ToastUtils.showLong(errorMsg)
                        }

                        override fun handleData(data: SignInfo) {
                            mutableLiveDataSignInfo.value = data
                        }

                    }
                )
        }
    }

    /**
     * Hands the request for the user's departments, keyed by the user's id, to the base class
     * launch together with the field the result belongs in.
     */
    fun getStoreList() {
        val userInfoBean = MyApplication.getInstance().userBean ?: return
        launch({
            StoreManager.storeApi.fetchDeptsByPerson(userInfoBean.id)
        }, mutableLiveDataStoreLit)
    }

    /**
     * Always asks for the first page of ten tasks with completeStatus "0". It does not depend on
     * the stored user, so it runs even when none is set.
     */
    fun loadTasks() {
        mutableMapOf("completeStatus" to "0", "pageSize" to 10, "pageIndex" to 1).also { map ->
            TaskManger.taskApi.taskListByEmployee(
                RetrofitManager.mapToRequestBody(map)
            ).compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<TaskResponse>() {
                    override fun showError(errorMsg: String) {
                        mutableLiveDataTaskMsg.value = null
                    }

                    override fun handleData(data: TaskResponse) {
                        mutableLiveDataTaskMsg.value = data
                    }
                })
        }
    }

    /**
     * Requests approval processes where the current user is the approver and userApprovalStatus is
     * 1.
     */
    fun loadApprovals() {
        val user = MyApplication.getInstance().userBean ?: return
        mutableMapOf(
            "approver" to user.id,
            "userApprovalStatus" to 1
        ).also { map ->
            ReleaseManager.releaseApi.queryApprovalProcesses(RetrofitManager.mapToRequestBody(map))
                .compose(IoMainScheduler())
                .subscribe(
                    object : ResponseObserver<ApprovalListBean>() {

                        override fun showError(errorMsg: String) {
                            mutableLiveDataApproveMsg.value = null
                        }

                        override fun handleData(data: ApprovalListBean) {
                            mutableLiveDataApproveMsg.value = data
                        }
                    }
                )
        }
    }

    /**
     * Errors are ignored here, so after a failed call the field keeps whatever value it last held.
     */
    fun loadUserInfo() {
        UserApiHolder().userApi.queryUserInfo()
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<UserInfoBean>() {
                override fun showError(errorMsg: String) {
                }

                override fun handleData(data: UserInfoBean) {
                    mutableLiveDataUserInfo.value = data
                }
            })
    }

    /**
     * The phone string is passed to the API unchanged. As in loadUserInfo, a failure leaves the
     * previous result in place.
     */
    fun loadUserByPhone(phone: String) {
        UserApiHolder().userApi.queryUserByPhone(phone)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<UserInfoBean>() {
                override fun showError(errorMsg: String) {
                }

                override fun handleData(data: UserInfoBean) {
                    mutableLiveDataUserByPhone.value = data
                }
            })
    }

    /**
     * Merges the server's permission list into a local copy of the app-wide permission map. It
     * then caches the result, publishes it and stores it on MyApplication.
     */
    fun loadUserPermissions() {
        UserApiHolder().userApi.queryUserPermissions()
            .compose(IoMainScheduler()).subscribe(
                object : ResponseObserver<ArrayList<UserPermissionBean>>() {
                    override fun handleData(data: ArrayList<UserPermissionBean>) {
                        // A copy is modified so the defaults in appPermissionAll stay untouched.
                        // For example, with default keys A and B and a server entry whose
                        // expression is B, B becomes 1 and A keeps its default value.
                        val map = HashMap(UserPermissionExpressionValue.appPermissionAll)
                        for (keyMap in map.entries) {
                            for (value in data) {
                                if (keyMap.key == value.expression) {
                                    map[keyMap.key] = 1
                                }
                            }
                            CacheUtils.saveMap("key_user_permission", map)
                            mutableLiveDataUserPermission.value = data
                        }
                        // permissionData is replaced after every successful response. An empty
                        // server list therefore leaves it equal to the unmodified defaults.
                        MyApplication.getInstance().permissionData = map

                    }

                    override fun showError(errorMsg: String) {
                    }
                }
            )
    }

    /**
     * Asks for unread messages (readStatus 0) on channel 2, scoped to the user's department and
     * id.
     */
    fun loadWorkNotices() {
        val user = MyApplication.getInstance().userBean ?: return
        mutableMapOf(
            "userDeptCode" to user.deptCode,
            "userUuid" to user.id,
            "channel" to 2,
            "readStatus" to 0
        ).also { map ->
            MessageManager.messageApi.queryMessageList(RetrofitManager.mapToRequestBody(map))
                .compose(IoMainScheduler())
                .subscribe(
                    object : ResponseObserver<MessageBean>() {
                        override fun showError(errorMsg: String) {
                            mutableLiveDataWorkNotice.value = null
                        }

                        override fun handleData(data: MessageBean) {
                            // Unlike the other callbacks, this one uses postValue. The update
                            // reaches observers on a later main-thread pass rather than
                            // immediately.
                            mutableLiveDataWorkNotice.postValue(data)
                        }

                    }
                )
        }
    }

    /**
     * Counts the items whose receiver is the current user. The field is set to null on failure.
     */
    fun loadStockCount() {
        val user = MyApplication.getInstance().userBean ?: return
        mapOf("receiverId" to user.id).also { map ->
            UserApiHolder().userApi.queryReceiveCount(RetrofitManager.mapToRequestBody(map))
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<CountBean>() {
                    override fun showError(errorMsg: String) {
                        mutableLiveDataStock.value = null
                    }

                    override fun handleData(data: CountBean) {
                        mutableLiveDataStock.value = data
                    }
                })
        }
    }

    /**
     * Account details depend on the user's department and employee type rather than the user id.
     */
    fun loadAccountInfo() {
        val user = MyApplication.getInstance().userBean ?: return
        mutableMapOf<String, Any>(
            "deptCode" to user.deptCode,
            "employeeType" to user.employeeType
        ).also { map ->
            UserApiHolder().userApi.queryAccountInfo(
                RetrofitManager.mapToRequestBody(map)
            )
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<AccountInfo>() {
                    override fun showError(errorMsg: String) {
                        // A failure publishes a freshly constructed AccountInfo instead of null,
                        // so observers of this field always receive a non-null object.
                        mutableLiveDataAccountResponse.value = AccountInfo()
                    }

                    override fun handleData(data: AccountInfo) {
                        mutableLiveDataAccountResponse.value = data
                    }
                })
        }
    }

    /**
     * Takes the department from the caller instead of the stored user. The lambda subscribers
     * bypass ResponseObserver, so no toast is shown on error.
     */
    fun loadInCome(deptCode: String) {
        mutableMapOf<String, Any>(
            "deptCode" to deptCode
        ).also { map ->
            UserApiHolder().userApi.queryInCome(RetrofitManager.mapToRequestBody(map))
                .compose(IoMainScheduler())
                .subscribe(
                    { it -> onInComeResponse(this, it) },
                    { it -> onInComeError(this, it) }
                )
        }
    }

    /**
     * Only a response code of 1 counts as success. With code 0, for instance, observers receive
     * null instead of a body.
     */
    private fun onCodeMallResponse(viewModel: HomeViewModel, it: CodeMallResponse) {
        if (it.code == 1) {
            viewModel.mutableLiveDataCodeMallResponse.value = it.body
        } else {
            viewModel.mutableLiveDataCodeMallResponse.value = null
        }

    }

    /**
     * A null response or a null body both publish "0". A response whose body is "125" publishes
     * "125" unchanged.
     */
    private fun onInComeResponse(viewModel: HomeViewModel, it: InCome?) {
        if (it?.body != null) {
            viewModel.mutableLiveInComeResponse.value = it.body
        } else {
            viewModel.mutableLiveInComeResponse.value = "0"
        }

    }

    /**
     * The field is cleared only when a Throwable is actually supplied. A null argument leaves the
     * last value as it was.
     */
    private fun onCodeMallError(viewModel: HomeViewModel, it: Throwable?) {
        if (it != null) {
            viewModel.mutableLiveDataCodeMallResponse.value = null
        }
    }

    /**
     * Any error resets the income to "0", the same value that is shown when the response has no
     * body.
     */
    private fun onInComeError(viewModel: HomeViewModel, it: Throwable?) {
        if (it != null) {
            viewModel.mutableLiveInComeResponse.value = "0"
        }
    }

    /**
     * The count arrives typed as Any and is converted through Number. Any numeric representation
     * works: a value parsed as 3.0 is published as 3. On failure the count is published as 0.
     */
    fun loadReleaseCount(channel: String) {
        UserApiHolder().userApi.queryReleaseCount(channel)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<Any>() {
                override fun showError(errorMsg: String) {
                    mutableLiveDataReleaseCount.value = 0
                }

                override fun handleData(data: Any) {
                    handleCount((data as Number).toInt())
                }

                protected open fun handleCount(data: Int) {
                    mutableLiveDataReleaseCount.value = data
                }
            })
    }

    /**
     * Publishes whether a cash-out password exists. On error the value becomes null and a long
     * toast appears, so null means unknown while false means no password.
     */
    fun loadRewardStatus() {
        RewardManager.rewardApi.hasCashOutPassword()
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<Any>() {
                override fun showError(errorMsg: String) {
                    mutableLiveDataHasCashOutPwd.value = null
                    ToastUtils.showLong(errorMsg)
                }

                override fun handleData(data: Any) {
                    // The response is cast straight to Boolean before it is published.
                    handleRewardStatus(data as Boolean)
                }

                protected open fun handleRewardStatus(data: Boolean) {
                    mutableLiveDataHasCashOutPwd.value = data
                }
            })
    }

    /**
     * Loads the code-mall data with lambda subscribers. onCodeMallResponse and onCodeMallError
     * decide whether the field gets the body or null.
     */
    fun loadCodeMall() {
        UserApiHolder().userApi.queryCodeMall()
            .compose(IoMainScheduler())
            .subscribe(
                { it -> onCodeMallResponse(this, it) },
                { it -> onCodeMallError(this, it) }
            )
    }
}
