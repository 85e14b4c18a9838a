package iot.chinamobile.iotchannel.areaInfoModule.activity

import iot.chinamobile.iotchannel.R

/*
 * The view-id names these screens use (ResourceIds.ViewIds of the first commit), each pointing at
 * the view of its layout: activity_area_info is shared with AreaCustomerActivity,
 * activity_area_search_info with SearchCustomerActivity, activity_empty_search_info with
 * SearchAreaSelectActivity, whose synthetic properties carry the layouts' ids.
 */

/** activity_area_info, as used by AreaInfoActivity. */
object AreaInfoViewIds {
    /**
     * const val compiles only while R.id fields are compile-time constants, which holds in an app
     * module. Several objects share ids such as iv_action_back and tv_search; each resolves within
     * the layout its screen inflated.
     */
    const val title = R.id.tv_action_title
    const val actionBack = R.id.iv_action_back
    const val actionOption = R.id.iv_action_option
    const val applyFor = R.id.iv_apply_for
    const val selectOrg = R.id.tv_select_org
    const val smartRecyclerView = R.id.recyclerView
}

/** activity_area_search_info, as used by SearchAreaActivity. */
object SearchAreaViewIds {
    const val backButton = R.id.iv_action_back
    const val searchInput = R.id.mEtSearchKey
    const val searchBarIcon = R.id.mIvSearchClearText
    const val searchButton = R.id.tv_search
    const val clearHistoryButton = R.id.tv_clear
    const val historyLayout = R.id.mLlSearchHistoryRoot
    const val historyTitle = R.id.mTvHistory
    const val historyRecyclerView = R.id.mRvSearchHistory
    const val resultRecyclerView = R.id.mSmartRV
}

/** activity_empty_search_info, as used by SearchSalePersonActivity. */
object SearchSalePersonViewIds {
    const val ivBack = R.id.iv_action_back
    const val etSearch = R.id.et_search
    const val ivHidden = R.id.iv_clear
    const val tvSearch = R.id.tv_search
    const val btnConfirm = R.id.btnStart
    const val smartRecyclerView = R.id.mRecyclerView
}
