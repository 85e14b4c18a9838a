/*
 * Maps inventoryManage codes to label icons the same way ProductAdapter does inline, and tests
 * occupancy codes.
 */
package iot.chinamobile.iotchannel.storeManager.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import iot.chinamobile.iotchannel.R

object ProductLabelHelper {

    // 获取商品标签图标
    fun getLabelIcon(inventoryManage: Int, mContext: Context): Drawable? {
        // Codes 0, 1 and 3 give icon_lable_sn, icon_lable_batch and icon_lable_virtual; any other
        // value returns null.
        return when (inventoryManage) {
            0 -> AppCompatResources.getDrawable(
                mContext,
                R.mipmap.icon_lable_sn
            )

            1 -> AppCompatResources.getDrawable(
                mContext,
                R.mipmap.icon_lable_batch
            )

            3 -> AppCompatResources.getDrawable(
                mContext,
                R.mipmap.icon_lable_virtual
            )

            else -> null
        }
    }

    // 判断占用类型是否为"0"或"2"
    fun isSpecialOccupancy(wishOccupancyType: String): Boolean {
        // True only for the exact strings 0 and 2; anything else, including padded values, gives
        // false.
        return wishOccupancyType == "0" || wishOccupancyType == "2"
    }
}
