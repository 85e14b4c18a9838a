/*
 * Builds popup windows for picking one SysCode from a list, and a popup for walking a LevelBean
 * tree level by level with a breadcrumb path. Each show*Spinner method dismisses whatever popup is
 * held in popupWindow, inflates its layout, fills a RecyclerView through an anonymous
 * BaseRecyclerAdapter and returns the window unshown for the caller to place. Picking a row
 * reports the SysCode to the listener, then dismisses. The condition popup is built once by
 * createConditionPopup, remembered in conditionPopup and reopened or closed by
 * toggleConditionPopup; its two adapters work on one shared titleList and the full dataList.
 */
package iot.chinamobile.iotchannel.widget

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.returnsModule.model.SysCode
import iot.chinamobile.iotchannel.stockPreOutModule.adpter.BreadcrumbAdapter
import iot.chinamobile.iotchannel.stockPreOutModule.adpter.LevelTreeAdapter
import iot.chinamobile.iotchannel.stockPreOutModule.model.LevelBean
import typesupport.ViewHolder
import java.util.ArrayList

/**
 * The activity is used to inflate every layout, to build the adapters and to read the screen size.
 */
class SpinnerPopupHelper(val activity: Activity) {

    /**
     * Holds the most recent window built by any method here; every builder dismisses it before
     * replacing it, so only one popup is held at a time.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Returns the window without showing it, so the caller must call showAsDropDown or
     * showAtLocation. A background drawable together with outside touch lets a tap outside the
     * window close it.
     */
    fun showLeftSpinner(listener: SysCodeClickListener, dataList: ArrayList<SysCode>): PopupWindow {
        dismissPopup()
        val view = View.inflate(activity, R.layout.layout_spiner_left, null)
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow!!.isFocusable = true
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        popupWindow!!.isOutsideTouchable = true
        val rv = view.findViewById<RecyclerView>(R.id.spiner_rv)
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = object : BaseRecyclerAdapter<SysCode>(activity, dataList, R.layout.item_spinner_reward) {
            override fun bindItem(holder: ViewHolder, data: SysCode, position: Int) {
                holder.setText2(R.id.tv_spinner_text, data.value)
                // Only the last row hides its divider: with three items, position 2 hides it and
                // positions 0 and 1 show it. The else branch is needed because recycled rows may
                // come in with the divider already hidden.
                if (position == dataList.size - 1) {
                    holder.getView<View>(R.id.v_divider).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.v_divider).visibility = View.VISIBLE
                }
                // The listener runs first, then dismissPopup closes whatever window popupWindow
                // holds at the moment of the tap.
                holder.setOnItemClickListener {
                    listener.onClickComplete(data)
                    dismissPopup()
                }
            }

        }
        return popupWindow!!
    }



    /**
     * Works exactly like showLeftSpinner, with the same row layout; only the outer layout differs.
     */
    fun showRightSpinner(listener: SysCodeClickListener, dataList: ArrayList<SysCode>): PopupWindow {
        dismissPopup()
        val view = View.inflate(activity, R.layout.layout_spiner_right, null)
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow!!.isFocusable = true
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        popupWindow!!.isOutsideTouchable = true
        val rv = view.findViewById<RecyclerView>(R.id.spiner_rv)
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = object : BaseRecyclerAdapter<SysCode>(activity, dataList, R.layout.item_spinner_reward) {
            override fun bindItem(holder: ViewHolder, data: SysCode, position: Int) {
                holder.setText2(R.id.tv_spinner_text, data.value)
                if (position == dataList.size - 1) {
                    holder.getView<View>(R.id.v_divider).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.v_divider).visibility = View.VISIBLE
                }
                holder.setOnItemClickListener {
                    listener.onClickComplete(data)
                    dismissPopup()
                }
            }

        }
        return popupWindow!!
    }



    /**
     * 奖励类型
     */
    fun showRewardSpinner(listener: SysCodeClickListener, dataList: ArrayList<SysCode>): PopupWindow {
        dismissPopup()
        val view = View.inflate(activity, R.layout.layout_spiner_reward, null)
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow!!.isFocusable = true
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        popupWindow!!.isOutsideTouchable = true
        val rv = view.findViewById<RecyclerView>(R.id.spiner_rv)
        rv.layoutManager = LinearLayoutManager(activity)
        // This one uses the item_spinner_cash row, which carries an icon next to the text.
        rv.adapter = object : BaseRecyclerAdapter<SysCode>(activity, dataList, R.layout.item_spinner_cash) {
            override fun bindItem(holder: ViewHolder, data: SysCode, position: Int) {
                holder.setText2(R.id.tv_spinner_text, data.value)
                // The icon is chosen by row position, not by the SysCode itself, so the list must
                // come in the order these four icons expect. Only positions 0 to 3 are given an
                // icon here.
                when (position) {
                    0 -> (holder.getView(R.id.iv_reward) as ImageView).setImageResource(R.mipmap.icon_reward_all)
                    1 -> (holder.getView(R.id.iv_reward) as ImageView).setImageResource(R.mipmap.icon_reward_income)
                    2 -> (holder.getView(R.id.iv_reward) as ImageView).setImageResource(R.mipmap.icon_reward_out)
                    3 -> (holder.getView(R.id.iv_reward) as ImageView).setImageResource(R.mipmap.icon_hejian)
                }

                if (position == dataList.size - 1) {
                    holder.getView<View>(R.id.v_divider).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.v_divider).visibility = View.VISIBLE
                }
                holder.setOnItemClickListener {
                    listener.onClickComplete(data)
                    dismissPopup()
                }

            }

        }
        return popupWindow!!
    }

    /**
     * The window spans the full screen width and two fifths of its height. A 1080 by 2340 screen,
     * for example, gives 1080 by 936 pixels.
     */
    fun showItemSpinner(listener: SysCodeClickListener, dataList: ArrayList<SysCode>, selectStr: String): PopupWindow {
        dismissPopup()
        val windowManager = activity.windowManager
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        val screenWidth = point.x
        val screenHeight = point.y

        val view = View.inflate(activity, R.layout.layout_spiner_item, null)
        popupWindow = SpinnerItemPopupWindow(view, screenWidth, screenHeight * 2 / 5)
        popupWindow!!.isFocusable = true
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        popupWindow!!.isOutsideTouchable = true
        val rcv = view.findViewById<RecyclerView>(R.id.rcv)
        rcv.layoutManager = LinearLayoutManager(activity)
        rcv.adapter = object : BaseRecyclerAdapter<SysCode>(activity, dataList, R.layout.layout_spiner_items) {
            override fun bindItem(holder: ViewHolder, data: SysCode, position: Int) {
                holder.setText2(R.id.tv_content, data.value)
                // The selected row is found by comparing display text with selectStr, so every row
                // whose value matches is tinted. The else branch clears the tint from recycled
                // rows.
                if (selectStr == data.value){
                    holder.getView<View>(R.id.tv_content).setBackgroundColor(Color.parseColor("#F1F4F9"))
                }else{
                    holder.getView<View>(R.id.tv_content).setBackgroundColor(Color.parseColor("#FFFFFF"))
                }

                holder.setOnItemClickListener {
                    listener.onClickComplete(data)
                    dismissPopup()
                }
            }

        }
        return popupWindow!!
    }




    /**
     * 预出库条件
     */
    fun toggleConditionPopup(listener: LevelClickListener, dataList: ArrayList<LevelBean>, topLevel: LevelBean, mView: View) {
        // Toggle reuses the condition popup already held, so the condition tree, breadcrumb and
        // selection survive between openings. A popup left over from a show*Spinner call is not
        // reused; a new condition popup is built instead.
        popupWindow?.takeIf { it === conditionPopup }?.let {
            // A held condition popup is closed if it is showing; otherwise it is reopened under
            // mView with its earlier path and rows.
            if (it.isShowing) {
                it.dismiss()
            } else {
                it.showAsDropDown(mView)
            }
        } ?: let {
            // Reached while no condition popup is held. createConditionPopup calls dismissPopup
            // first, which closes any spinner popup still held.
            popupWindow = createConditionPopup(listener, dataList, topLevel)
            // Recording the new window here is what lets the next toggle recognise popupWindow as
            // the condition popup.
            conditionPopup = popupWindow
            popupWindow?.showAsDropDown(mView)
        }
    }

    /**
     * 预出库条件
     */
    private fun createConditionPopup(listener: LevelClickListener, dataList: ArrayList<LevelBean>, topLevel: LevelBean): PopupWindow {
        // Any held popup, including an earlier condition popup, is dismissed before the new window
        // replaces it.
        dismissPopup()
        val windowManager = activity.windowManager
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        val screenWidth = point.x
        val screenHeight = point.y

        val view = View.inflate(activity, R.layout.layout_popup_condition, null)
        popupWindow = PopupWindow(view, screenWidth, screenHeight * 2 / 5)
        popupWindow!!.isFocusable = true
        // The background is a 1 by 1 bitmap made in code, which enables the outside-tap dismissal.
        popupWindow!!.setBackgroundDrawable(BitmapDrawable(activity.resources, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        popupWindow!!.isOutsideTouchable = true

        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvOk = view.findViewById<TextView>(R.id.tv_ok)
        val rcvTitle = view.findViewById<RecyclerView>(R.id.rv_title)
        val rcvContent = view.findViewById<RecyclerView>(R.id.rv_content)

        // titleList is the breadcrumb path and always starts with topLevel. The content list
        // starts with the beans of classTypeLevel 1.
        val titleList: ArrayList<LevelBean> = arrayListOf()
        val newData: ArrayList<LevelBean> = ArrayList()
        val firstLevelList = dataList.filter { it.classTypeLevel == 1 }
        newData.addAll(firstLevelList)
        titleList.add(topLevel)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rcvTitle.layoutManager = layoutManager
        titleAdapter = BreadcrumbAdapter(activity, titleList, R.layout.layout_condition_title_item, object : BreadcrumbAdapter.OnBreadcrumbSelectListener {
            // Cuts the path back to the tapped entry. For example, path [top, A, B, C] with
            // position 1 becomes [top, A], and the rows become the children of A, found by
            // matching classId to parentId. Tapping position 0 leaves only topLevel, so the
            // level-1 beans come back.
            override fun onBreadcrumbSelected(position: Int, levelBean: LevelBean) {
                val newTitleList = ArrayList<LevelBean>()
                titleList.filterIndexed { index, _ ->
                    index <= position
                }.forEach {
                    newTitleList.add(it)
                }
                titleList.clear()
                titleList.addAll(newTitleList)
                rcvTitle.scrollToPosition(titleList.size)
                if (titleList.size == 1) {

                    contentAdapter?.let {
                        val dataList1 = dataList.filter {
                            it.classTypeLevel == 1
                        }
                        it.replaceData(ArrayList(dataList1))
                    }

                } else {


                    contentAdapter?.let {
                        val dataList1 = dataList.filter {
                            levelBean.classId == it.parentId
                        }
                        it.replaceData(ArrayList(dataList1))
                    }
                }

                titleAdapter?.notifyDataSetChanged()

            }

        })
        rcvTitle.adapter = titleAdapter

        rcvContent.layoutManager = LinearLayoutManager(activity)

        // The content adapter gets both the rows to show and the whole dataList.
        contentAdapter = LevelTreeAdapter(activity, newData, dataList, R.layout.layout_condition_content_item, object : LevelTreeAdapter.OnLevelActionListener {
            override fun onAction(bean: LevelBean, type: Int) {
                // Type 1 opens a node by adding it to the path and showing its children. Types 2,
                // 3 and 4 change only the path and keep the current rows.
                when (type) {
                //点击展开子节点
                    1 -> {
                        titleList.add(bean)
                        titleAdapter?.notifyDataSetChanged()

                        contentAdapter?.let {
                            val dataList1 = dataList.filter {
                                bean.classId == it.parentId
                            }
                            it.replaceData(ArrayList(dataList1))
                        }
                        contentAdapter?.notifyDataSetChanged()
                    }
                //追加到标题栏
                    2 -> {
                        titleList.add(bean)
                        titleAdapter?.notifyDataSetChanged()
                        contentAdapter?.notifyDataSetChanged()
                    }
                //从标题栏移除
                    3 -> {
                        // ArrayList.remove drops only the first entry equal to bean.
                        titleList.remove(bean)
                        titleAdapter?.notifyDataSetChanged()
                        contentAdapter?.notifyDataSetChanged()
                    }
                //同级节点切换
                    4 -> {
                        // The last path entry is replaced by its sibling. If the path holds only
                        // topLevel, that entry is the one replaced.
                        titleList.removeAt(titleList.size - 1)
                        titleList.add(bean)
                        titleAdapter?.notifyDataSetChanged()
                        contentAdapter?.notifyDataSetChanged()
                    }
                }


                rcvTitle.scrollToPosition(titleList.size)
            }
        })
        rcvContent.adapter = contentAdapter
        // Cancel only closes the window, so the path and rows stay as they were for the next
        // toggle.
        tvCancel.setOnClickListener {
            dismissPopup()
        }
        tvOk.setOnClickListener {
            // titleAdapter was assigned earlier in this method, so the last path entry can be read
            // here. The window closes before the listener hears of the choice.
            val lastLevelBean = titleAdapter?.getLastItem()
            dismissPopup()
            listener.onClickComplete(lastLevelBean!!)
        }
        return popupWindow!!
    }

    /**
     * Replaced on each createConditionPopup call, and read by both adapters' callbacks and by the
     * OK button.
     */
    private var titleAdapter: BreadcrumbAdapter? = null

    /**
     * Its rows are swapped with replaceData whenever the path moves to another parent.
     */
    private var contentAdapter: LevelTreeAdapter? = null

    /**
     * Used only as an identity marker, compared with === against popupWindow.
     */
    private var conditionPopup: PopupWindow? = null

    /**
     * Dismissing leaves popupWindow set, so a closed condition popup can still be reopened by
     * toggleConditionPopup.
     */
    fun dismissPopup() {
        if (popupWindow != null) {
            popupWindow!!.dismiss()
        }
    }

    /**
     * Called once per pick, just before the spinner window closes.
     */
    interface SysCodeClickListener {
        fun onClickComplete(sysCode: SysCode)
    }


    /**
     * Receives the last bean on the breadcrumb path when OK is pressed.
     */
    interface LevelClickListener {
        fun onClickComplete(sysCode: LevelBean)
    }
}
