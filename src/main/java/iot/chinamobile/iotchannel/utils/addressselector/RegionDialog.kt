/*
 * Builds and shows a dialog anchored to the bottom of the screen that hosts the RegionPopupWindow
 * from layout_region. The popup is first preset with the mode and the current names, then wired so
 * that closing it or picking a region dismisses the dialog. Callers get back the dialog already
 * showing. RegionCallback always receives non-null strings, because null parts become empty
 * strings.
 */
package iot.chinamobile.iotchannel.utils.addressselector

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import iot.chinamobile.iotchannel.R

object RegionDialog {

    fun showRegionDialog(context: Context?, mType:Int, province: String?, city: String?, area: String?, onRegionListener: RegionCallback): Dialog {
        // A null context throws here.
        val dialog = Dialog(context!!, R.style.DialogCommonStyle)
        val window = dialog.window!!
        window.setGravity(Gravity.BOTTOM)
        window.setContentView(R.layout.layout_region)
        val regionPwpView = window.findViewById<RegionPopupWindow>(R.id.regionPpw)
        // The preset runs before the listeners are attached, so they are not in place while the
        // popup applies it.
        regionPwpView.setRegion(mType, province, city, area)
        // Both listeners dismiss the dialog; a pick is also reported through onRegionListener.
        regionPwpView.setOnForkClickListener(ForkClickDismissListener(dialog));
        regionPwpView.setOnRpwItemClickListener(ItemClickDismissListener(dialog, onRegionListener));
        dialog.setCanceledOnTouchOutside(true)
        val lp = window.attributes
        // For example, on a 1080 by 2000 pixel display the window becomes 1080 by 1600.
        lp.width = ScreenUtils.getDisplayMetrics(context).widthPixels
        lp.height = ScreenUtils.getDisplayMetrics(context).heightPixels * 4 / 5
        window.setBackgroundDrawableResource(R.color.common_white)
        // The attributes are assigned back so that the new width and height take effect.
        window.attributes = lp
        window.setWindowAnimations(R.style.AnimBottom)
        dialog.show()
        return dialog;
    }

    class ItemClickDismissListener(private val dialog: Dialog, private val callback: RegionCallback): RegionPopupWindow.ItemClickListener {

        override fun onRegionPicked(province: String?, city: String?, area: String?, provinceId: String?, cityId: String?, areaId: String?) {
            // The callback runs before the dialog is dismissed.
            callback.onRegionSelected(province ?: "", city ?: "", area ?: "", provinceId ?: "", cityId ?: "", areaId ?: "")
            dialog.dismiss()
        }
    }

    class ForkClickDismissListener(private val dialog: Dialog) : RegionPopupWindow.ForkClickListener {
        override fun onCloseClick() {
            dialog.dismiss()
        }
    }

    interface RegionCallback {
        fun onRegionSelected(province: String, city: String, area: String, provinceId:String, cityId:String, areaId: String)
    }
}
