/*
 * Binds each return or exchange request as a card with a title holding the request number, a
 * status label and style, the consignee, a joined address, the submit time and the item count.
 * Rows with status "1" get a highlighted contact block, a step view and two action buttons whose
 * captions depend on the handling way. onExchangeButtonClick later reads that caption back to
 * choose which activity to open. Cancelling is handed to OnCancelClickListener, a row tap opens
 * the details screen, and a long press on the title copies the request number.
 */
package iot.chinamobile.iotchannel.returnsModule.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import iot.chinamobile.iotchannel.utils.StringArrayUtils
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.nanchen.compresshelper.StringUtil
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.returnsModule.activity.CancelSaleReasonActivity
import iot.chinamobile.iotchannel.returnsModule.activity.ExchangeFinishActivity
import iot.chinamobile.iotchannel.returnsModule.activity.ExchangeInspectOneActivity
import iot.chinamobile.iotchannel.returnsModule.activity.ExchangeRecoveryActivity
import iot.chinamobile.iotchannel.returnsModule.activity.ReturnsDetailsActivity
import iot.chinamobile.iotchannel.returnsModule.model.ReturnBean
import iot.chinamobile.iotchannel.utils.copyToClipboard
import iot.chinamobile.iotchannel.widget.StepViewHorizontal
import typesupport.ViewHolder

/**
 * 退换货列表的 Adapter
 */
class ReturnsAdapter(
    mContext: Context, dataList: ArrayList<ReturnBean>, layoutId: Int,
    val listener: OnCancelClickListener
) : BaseRecyclerAdapter<ReturnBean>(mContext, dataList, layoutId) {

    /**
     * Only passes the request to the listener; the adapter itself does no cancelling.
     */
    private fun onCancelSaleClick(t: ReturnBean, v: View) {
       listener.onCancelClick(t)
    }

    /**
     * Chooses the target screen from the tapped button's caption, so the captions bindItem writes
     * must match these literals exactly; any other caption does nothing. Every branch passes the
     * whole ReturnBean under the key intent_data.
     */
    private fun onExchangeButtonClick(t: ReturnBean, v: View) {
        val text = (v as TextView).text.toString()
        when (text) {
            //退款详情
            "退款详情" -> {
                val intent = Intent(context, CancelSaleReasonActivity::class.java)
                intent.putExtra("intent_data", t)
                // Tells CancelSaleReasonActivity which kind of cancel screen to show, here
                // TYPE_OTHER.
                intent.putExtra(
                    CancelSaleReasonActivity.CANCEL_TYPE_KEY,
                    CancelSaleReasonActivity.TYPE_OTHER
                )
                context.startActivity(intent)
            }
            //退货回收
            "换货回收", "退货回收" -> {
                val intent = Intent(context, ExchangeRecoveryActivity::class.java)
                intent.putExtra("intent_data", t)
                context.startActivity(intent)
            }
            //退货检查
            "退货检查", "换货检查" -> {
                val intent = Intent(context, ExchangeInspectOneActivity::class.java)
                intent.putExtra("intent_data", t)
                context.startActivity(intent)
            }
            //扫码换新
            "扫码换新" -> {
                val intent = Intent(context, ExchangeFinishActivity::class.java)
                intent.putExtra("intent_data", t)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Copies the request number and returns true so the long press counts as consumed.
     */
    private fun onExchangeLongClick(t: ReturnBean, v: View): Boolean {
        t.returnsNo.copyToClipboard()
        return true
    }

    private fun onDetailsClick(t: ReturnBean, v: View) {
        val intent = Intent(context, ReturnsDetailsActivity::class.java)
        intent.putExtra("intent_data", t)
        context.startActivity(intent)
    }

    /**
     * Joins province, city, area and street address with no separators. A field that
     * StringUtil.isEmpty reports as empty adds nothing, so province A, an empty city, area B and
     * address C give ABC.
     */
    private fun buildAddress(returnBean: ReturnBean): String {
        val sb = StringBuffer()
        val province = if (StringUtil.isEmpty(returnBean.customerPrivince)) {
            ""
        } else {
            returnBean.customerPrivince
        }
        sb.append(province)
        val city = if (StringUtil.isEmpty(returnBean.customerCity)) {
            ""
        } else {
            returnBean.customerCity
        }
        sb.append(city)
        val area = if (StringUtil.isEmpty(returnBean.customerArea)) {
            ""
        } else {
            returnBean.customerArea
        }
        sb.append(area)
        val consigneeAddress = if (StringUtil.isEmpty(returnBean.consigneeAddress)) {
            ""
        } else {
            returnBean.consigneeAddress
        }
        sb.append(consigneeAddress)
        return sb.toString()
    }

    // 根据状态显示/隐藏视图
    private fun updateStatusViews(holder: ViewHolder, isVisible: Boolean) {
        // true shows the step view, the card background and both action buttons, with a white
        // label on a badge. false hides the bottom button row and the step view and resets the
        // label to a white background with dark text. Both branches set the label's background,
        // color and elevation, so a recycled row never keeps the other style.
        if (isVisible) {
            holder.getView<StepViewHorizontal>(R.id.sv_step).visibility = View.VISIBLE
            holder.getView<RelativeLayout>(R.id.rl_header).setBackgroundResource(R.drawable.background_card)
            holder.getView<TextView>(R.id.tv_exchange_status)
                .setBackgroundResource(R.drawable.icon_order_state_bg)
            holder.getView<TextView>(R.id.tv_exchange_status).setTextColor(Color.WHITE)
            holder.getView<TextView>(R.id.tv_exchange_status).elevation = 1f
            holder.getView<TextView>(R.id.tv_exchange_cancel_after_sale).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.tv_exchange_inspect).visibility = View.VISIBLE
            holder.getView<RelativeLayout>(R.id.rl_bottom_btn).visibility = View.VISIBLE
        } else {
            holder.getView<RelativeLayout>(R.id.rl_bottom_btn).visibility = View.GONE
            holder.getView<StepViewHorizontal>(R.id.sv_step).visibility = View.GONE
            holder.getView<RelativeLayout>(R.id.rl_header).setBackgroundColor(Color.WHITE)
            holder.getView<TextView>(R.id.tv_exchange_status).setBackgroundColor(Color.WHITE)
            holder.getView<TextView>(R.id.tv_exchange_status).setTextColor(Color.parseColor("#333333"))
            holder.getView<TextView>(R.id.tv_exchange_status).elevation = 0f
        }
    }

    /**
     * A handleWay other than 1, 2 or 3 sets no title. A status other than 0, 1, 4 or 5 changes no
     * status views. Such rows keep what the recycled view last showed.
     */
    override fun bindItem(holder: ViewHolder, t: ReturnBean, position: Int) {
        //处理方式 1：退货退款；2、3：换货
        when (t.handleWay) {
            "1" -> holder.setText2(R.id.tv_exchange, "退货退款(" + t.returnsNo + ")")

            "2", "3" -> holder.setText2(R.id.tv_exchange, "换货(" + t.returnsNo + ")")
        }

        val textView = holder.getView<TextView>(R.id.tv_exchange_status)
        // The four contact labels use #FC4B3B only while the status is "1" and #333333 otherwise.
        // Both cases are set on every bind, which resets recycled rows.
        holder.getView<TextView>(R.id.tv_sskh)
            .setTextColor(if (t.orderReturnsStatus == "1") Color.parseColor("#FC4B3B") else Color.parseColor(
                "#333333"
            ))
        holder.getView<TextView>(R.id.tv_after_sale_name)
            .setTextColor(if (t.orderReturnsStatus == "1") Color.parseColor("#FC4B3B") else Color.parseColor(
                "#333333"
            ))
        holder.getView<TextView>(R.id.tv_ssdz)
            .setTextColor(if (t.orderReturnsStatus == "1") Color.parseColor("#FC4B3B") else Color.parseColor(
                "#333333"
            ))
        holder.getView<TextView>(R.id.tv_after_sale_address)
            .setTextColor(if (t.orderReturnsStatus == "1") Color.parseColor("#FC4B3B") else Color.parseColor(
                "#333333"
            ))
        // Statuses 0, 4 and 5 only set the label and use the plain style; status 1 also runs the
        // in-progress setup below.
        when (t.orderReturnsStatus) {
            "0" -> {
                updateStatusViews(holder, false)
                textView.text = "(已退货，待退款)"
            }

            "1" -> {
                textView.text = "(处理中)"
                updateStatusViews(holder, true)
                val stepViewHorizontal = holder.getView<StepViewHorizontal>(R.id.sv_step)
                // Return requests (handleWay 1) use the return step titles and caption the second
                // button 退货检查. Exchanges (2 and 3) use the exchange titles and 换货检查. Both captions
                // lead to ExchangeInspectOneActivity in onExchangeButtonClick, and the step view
                // starts at index 0.
                when (t.handleWay) {
                    "1" -> {
                        stepViewHorizontal.setSteps(
                            StringArrayUtils.toSteps(
                                context.resources.getStringArray(R.array.return_progressbar_status), 0
                            )
                        )
                        holder.setText2(R.id.tv_exchange_cancel_after_sale, "取消售后")
                        holder.setText2(R.id.tv_exchange_inspect, "退货检查")
                    }

                    "2" -> {
                        stepViewHorizontal.setSteps(
                            StringArrayUtils.toSteps(
                                context.resources.getStringArray(R.array.exchange_progressbar_status), 0
                            )
                        )
                        holder.setText2(R.id.tv_exchange_cancel_after_sale, "取消售后")
                        holder.setText2(R.id.tv_exchange_inspect, "换货检查")
                    }

                    "3" -> {
                        stepViewHorizontal.setSteps(
                            StringArrayUtils.toSteps(
                                context.resources.getStringArray(R.array.exchange_progressbar_status), 0
                            )
                        )
                        holder.setText2(R.id.tv_exchange_cancel_after_sale, "取消售后")
                        holder.setText2(R.id.tv_exchange_inspect, "换货检查")
                    }
                }
            }

            "4" -> {
                updateStatusViews(holder, false)
                textView.text = "(已完成)"
            }

            "5" -> {
                updateStatusViews(holder, false)
                textView.text = "(已取消)"
            }

            else -> {}
        }
        holder.setText2(
            R.id.tv_after_sale_name,
            t.consigneeRealname
        )
        holder.setText2(R.id.tv_after_sale_address, buildAddress(t))
        holder.setText2(R.id.tv_after_sale_applyfor_time, t.returnSubmitTime)
        holder.setText2(R.id.tv_returnNum, "${t.itemReturnCount}")
        //取消售后
        holder.getView<TextView>(R.id.tv_exchange_cancel_after_sale).setOnClickListener {
            onCancelSaleClick(t, it)
        }
        //检修
        holder.getView<TextView>(R.id.tv_exchange_inspect).setOnClickListener {
            // The handler reads the caption when tapped, so the screen it opens follows the text
            // set above for this row.
            onExchangeButtonClick(t, it)
        }
        // A tap anywhere on the row opens ReturnsDetailsActivity with the whole request.
        holder.setOnItemClickListener {
            onDetailsClick(t, it)
        }
        holder.getView<TextView>(R.id.tv_exchange).setOnLongClickListener {
            onExchangeLongClick(t, it)
        }
    }

    /**
     * Receives the request whose cancel button was tapped; the actual cancel is left to the
     * implementer.
     */
    interface OnCancelClickListener {
        fun onCancelClick(bean: ReturnBean)
    }
}
