/*
 * Binds each order line that can be exchanged or refunded in a RecyclerView, and lets the user
 * pick how many units to include with a plus/minus stepper. A line whose data.saleType is "01"
 * shows one SKU, taken from the first entry of orderItemExchangeOrRefunds; any other value shows a
 * bundle, whose parts go to a nested MakeItemAdapter. bindItem sets texts, images and icon states,
 * and sets totalGoods as the stepper's upper bound. The two click listeners then move selectGoods
 * between 0 and that bound. Each click writes the count back to data.selectGoods, so the choice
 * survives scrolling and rebinding.
 */
package iot.chinamobile.iotchannel.returnsModule.adapter.order

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.returnsModule.model.ExchangeGoodBean
import iot.chinamobile.iotchannel.saleManagerModule.model.GoodSpecificBean
import iot.chinamobile.iotchannel.utils.ImageLoader
import typesupport.ViewHolder

/**
 * The constructor's saleType chooses which flag can block a single item: 1 checks canExchange and
 * 2 checks canRefund. Any other value skips both checks, so the item stays active.
 */
class ExchangeGoodAdapter(mContext: Context, exchangeGoodList: ArrayList<ExchangeGoodBean>, layoutId: Int, val saleType: Int) : BaseRecyclerAdapter<ExchangeGoodBean>(mContext, exchangeGoodList, layoutId) {

    override fun bindItem(holder: ViewHolder, data: ExchangeGoodBean, position: Int) {
        // Counters are locals captured by the click listeners below; each bind resumes the
        // selection from data.selectGoods, which keeps the last value written.
        var totalGoods = 0
        var selectGoods = data.selectGoods
        holder.getView<TextView>(R.id.tv_num).text = selectGoods.toString()
        //单品
        if (data.saleType == "01") {
            holder.getView<RelativeLayout>(R.id.rl_single).visibility = View.VISIBLE
            holder.getView<RelativeLayout>(R.id.rl_set_meal).visibility = View.GONE
            // A single item needs at least one entry here. An empty list throws
            // IndexOutOfBoundsException before anything else is bound.
            val bean = data.orderItemExchangeOrRefunds[0]

            // Because && binds tighter than ||, this reads as (1 and not exchangeable) or (2 and
            // not refundable). For example, saleType 1 with canExchange false greys the texts,
            // disables both buttons and shows tv_out_date.
            if (saleType == 1 && !bean.canExchange ||
                    (saleType == 2 && !bean.canRefund)) {
                holder.getView<TextView>(R.id.tv_goods_name).setTextColor(Color.parseColor("#AEAEAE"))
                holder.getView<TextView>(R.id.tv_goods_color).setTextColor(Color.parseColor("#AEAEAE"))
                holder.getView<TextView>(R.id.tv_goods_price).setTextColor(Color.parseColor("#AEAEAE"))
                holder.getView<ImageView>(R.id.iv_num_reduce).isEnabled = false
                holder.getView<ImageView>(R.id.iv_num_increase).isEnabled = false
                holder.getView<TextView>(R.id.tv_out_date).visibility = View.VISIBLE

            } else {
                holder.getView<TextView>(R.id.tv_goods_name).setTextColor(Color.parseColor("#333333"))
                holder.getView<TextView>(R.id.tv_goods_color).setTextColor(Color.parseColor("#999999"))
                holder.getView<TextView>(R.id.tv_goods_price).setTextColor(Color.parseColor("#FF4646"))
                holder.getView<TextView>(R.id.tv_out_date).visibility = View.GONE
                holder.getView<ImageView>(R.id.iv_num_reduce).isEnabled = true
                holder.getView<ImageView>(R.id.iv_num_increase).isEnabled = true
            }
            // Only "0", "1" and "3" set the type label and background; any other value leaves the
            // view as it was.
            when (bean.managerStyle) {
                "0" -> {
                    holder.getView<TextView>(R.id.tv_goods_type).text = "串码"
                    holder.getView<TextView>(R.id.tv_goods_type).background = ContextCompat.getDrawable(context, R.drawable.shape_shiwu_bg)
                }
                "1" -> {
                    holder.getView<TextView>(R.id.tv_goods_type).text = "批次"
                    holder.getView<TextView>(R.id.tv_goods_type).background = ContextCompat.getDrawable(context, R.drawable.shape_shiwu_bg)
                }
                "3" -> {
                    holder.getView<TextView>(R.id.tv_goods_type).text = "非实物"
                    holder.getView<TextView>(R.id.tv_goods_type).background = ContextCompat.getDrawable(context, R.drawable.shape_invented_bg)
                }
            }

            // The ordered quantity is the most units that can be picked for a single item.
            totalGoods = bean.number


            // The image URL joins the base URL, the literal "image" and skuModePrarms with no
            // separator added.
            ImageLoader.loadImage(
                    context, Constact.getBaseUrl() + "image" + bean.skuModePrarms,
                    holder.getView<ImageView>(R.id.iv_goods_image), R.mipmap.ic_image_error
            )

            //商品名
            holder.setText2(R.id.tv_goods_name, bean.skuName)

            //商品颜色
            val skuModeDesc = bean.skuModeDesc

            val gson = Gson()
            // Throws on malformed JSON; a null or empty skuModeDesc makes Gson return null, and
            // the loop below then treats it as no specs.
            val userList = gson.fromJson<List<GoodSpecificBean>>(skuModeDesc,
                    object : TypeToken<List<GoodSpecificBean>>() {

                    }.type)

            var skuModeDescText = ""
            // Each spec value is followed by a space, so values "Red" and "64G" become "Red 64G ".
            for (goodSpecificBean in userList.orEmpty()) {
                skuModeDescText += goodSpecificBean.v + " "
            }
            holder.setText2(R.id.tv_goods_color, skuModeDescText)

            //商品价格
            holder.setText2(R.id.tv_goods_price, "¥" + bean.skuPrice)

            //商品数量
            holder.setText2(R.id.tv_good_num, "x" + bean.number)
            if (bean.number == 0) {
                holder.getView<ImageView>(R.id.iv_num_reduce).setImageResource(R.mipmap.reduce_two)
                holder.getView<ImageView>(R.id.iv_num_increase).setImageResource(R.mipmap.increase_two)

            } else if ((saleType != 1 || bean.canExchange) && (saleType != 2 || bean.canRefund)) {
                holder.getView<ImageView>(R.id.iv_num_reduce).setImageResource(R.mipmap.reduce_two)
                holder.getView<ImageView>(R.id.iv_num_increase).setImageResource(R.mipmap.increase_three)

            } else {
                holder.getView<ImageView>(R.id.iv_num_reduce).setImageResource(R.mipmap.reduce_two)
                holder.getView<ImageView>(R.id.iv_num_increase).setImageResource(R.mipmap.increase_two)
            }

        } else {
            //组合
            holder.getView<RelativeLayout>(R.id.rl_single).visibility = View.GONE
            holder.getView<RelativeLayout>(R.id.rl_set_meal).visibility = View.VISIBLE

            holder.setText2(R.id.tv_zuhe_name, data.bundleName)

            val view = holder.getView<RecyclerView>(R.id.zuhe_rcv)

            // With no parts, totalGoods stays 0, so neither button can change the count from 0.
            if (data.orderItemExchangeOrRefunds.isNullOrEmpty()) {
                view.layoutManager = LinearLayoutManager(context)
                view.adapter = MakeItemAdapter(context, arrayListOf(), R.layout.layout_make_item)
                holder.setText2(R.id.tv_make_num, "x0")

                holder.setText2(R.id.tv_make_price, "¥0")
            } else {
                // For a bundle, the first part's suitNumber serves as both the shown quantity and
                // the stepper's upper bound.
                holder.setText2(R.id.tv_good_num, "x" + data.orderItemExchangeOrRefunds[0].suitNumber)

                totalGoods = data.orderItemExchangeOrRefunds[0].suitNumber
                view.layoutManager = LinearLayoutManager(context)
                view.adapter = MakeItemAdapter(context, data.orderItemExchangeOrRefunds, R.layout.layout_make_item)

                // The bundle price sums price × proportion over the parts. For example, parts
                // (10.0, 2) and (5.0, 1) give 25.0, which Double formatting shows as "¥25.0".
                var makePrice = 0.0
                data.orderItemExchangeOrRefunds.forEach {
                    makePrice += (it.skuPrice * it.proportion)
                }
                holder.setText2(R.id.tv_make_num, "x" + totalGoods)

                holder.setText2(R.id.tv_make_price, "¥$makePrice")

            }
            holder.getView<ImageView>(R.id.iv_num_reduce).isEnabled = true
            holder.getView<ImageView>(R.id.iv_num_increase).isEnabled = true
            holder.getView<ImageView>(R.id.iv_num_reduce).setImageResource(if (selectGoods > 0) R.mipmap.reduce_three else R.mipmap.reduce_two)
            holder.getView<ImageView>(R.id.iv_num_increase).setImageResource(if (selectGoods < totalGoods) R.mipmap.increase_three else R.mipmap.increase_two)
        }

        // The listener captures this bind's selectGoods and totalGoods, so each rebind installs a
        // new pair bound to the current item.
        holder.getView<ImageView>(R.id.iv_num_increase).setOnClickListener { v ->
            if (selectGoods < totalGoods) {
                // The count never goes above totalGoods; a click at the limit changes nothing.
                selectGoods++
            }
            //所选数量达到总数时，更换+号图标
            if (selectGoods == totalGoods) {
                (holder.getView<ImageView>(R.id.iv_num_increase)).setImageResource(R.mipmap.increase_two)
            }

            // After any successful step up the count is at least 1, so minus becomes active. With
            // totalGoods 0 the range 1..0 is empty and the icon stays unchanged.
            if (selectGoods in 1..totalGoods) {
                (holder.getView<ImageView>(R.id.iv_num_reduce)).setImageResource(R.mipmap.reduce_three)
            }

            (holder.getView<TextView>(R.id.tv_num)).text = selectGoods.toString()
            data.selectGoods = selectGoods
        }

        holder.getView<ImageView>(R.id.iv_num_reduce).setOnClickListener {
            if (selectGoods > 0) {
                // The count never goes below 0.
                selectGoods--
            }
            // Reaching 0 from a nonzero total makes minus inactive and plus active again.
            if (selectGoods == 0 && totalGoods > 0) {
                (holder.getView<ImageView>(R.id.iv_num_reduce)).setImageResource(R.mipmap.reduce_two)
                (holder.getView<ImageView>(R.id.iv_num_increase)).setImageResource(R.mipmap.increase_three)

            }
            // After a step down there is room to step up again, so plus returns to active whenever
            // the count lies within 0..totalGoods.
            if (selectGoods in 0..totalGoods) {
                (holder.getView<ImageView>(R.id.iv_num_increase)).setImageResource(R.mipmap.increase_three)

            }
            holder.getView<TextView>(R.id.tv_num).text = selectGoods.toString()
            // Like the increase listener, this stores the count so later binds show it.
            data.selectGoods = selectGoods
        }
    }


}
