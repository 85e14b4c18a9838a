package iot.chinamobile.iotchannel.smallAndMicroMarketModule.activity

import iot.chinamobile.iotchannel.R

/**
 * The view-id names SmallMicroMarketActivity uses (ResourceIds.ViewIds of the first commit),
 * pointing at the views of activity_area_info, the layout it shares with the community screens.
 */
object SmallMicroMarketViewIds {
    /**
     * Each name maps to a view id in activity_area_info, so renaming a view in that layout must be
     * matched here.
     */
    const val tvTitle = R.id.tv_action_title
    const val ivActionBack = R.id.iv_action_back
    const val ivActionOption = R.id.iv_action_option
    const val ivApplyFor = R.id.iv_apply_for
    const val tvSelectOrg = R.id.tv_select_org
    const val smartRecyclerView = R.id.recyclerView
}
