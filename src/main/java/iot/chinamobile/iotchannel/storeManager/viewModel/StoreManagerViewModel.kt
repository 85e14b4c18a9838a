package iot.chinamobile.iotchannel.storeManager.viewModel

/**
 * The store order list's view model. StoreOrderListFragment uses exactly the members of
 * StoreOrderListViewModel (storeType, deptCode, orderListLiveData, loadOrders, resolveStatusCodes)
 * and hands it to StoreOrderAdapter, which takes a StoreOrderListViewModel, so both names denote
 * that one class.
 */
typealias StoreManagerViewModel = StoreOrderListViewModel
