package iot.chinamobile.iotchannel.homeModule.bean

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * One tab of the home CommonTabLayout: title and its selected / unselected icons.
 */
class TabEntity(
    private val title: String,
    private val selectedIcon: Int,
    private val unSelectedIcon: Int
) : CustomTabEntity {
    /**
     * CommonTabLayout calls these three getters to draw each tab; the icons are drawable resource
     * ids.
     */
    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabUnselectedIcon(): Int = unSelectedIcon
}
