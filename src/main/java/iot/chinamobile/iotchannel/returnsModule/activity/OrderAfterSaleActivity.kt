/*
 * Shows the after-sale entry screen for one order and decides, from a server reply, which of the
 * exchange and return options the user can take. initData reads the order id, sub-order id and
 * province info from the launching intent, and start then calls loadRestDays, which posts the two
 * ids to the rest-days API. The reply sets each row's visibility and its days-left label, and it
 * decides whether tapping the row opens OrderGoodsInfoActivity with saleType 1 for exchange or 2
 * for return.
 */
package iot.chinamobile.iotchannel.returnsModule.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.returnsModule.api.ReturnManager
import iot.chinamobile.iotchannel.returnsModule.model.RestDaysBean

class OrderAfterSaleActivity : BaseActivity(), View.OnClickListener {

    /**
     * Filled in initData; loadRestDays asserts both with !!, so a launch without these extras
     * throws before any request is sent.
     */
    private var orderId: String? = null
    private var orderSubId: String? = null
    //省份信息
    private var provinceInfo: String? = null

    private fun loadRestDays(){

        // Both ids go in the request body; the list screen reads them back under the mixed-case
        // keys put on the intent below.
        val params = mapOf("orderId" to orderId!! ,"orderSubId" to orderSubId!!)
        ReturnManager.getReturnManagerApi().getRestDays(RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<RestDaysBean>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                }

                override fun handleData(data: RestDaysBean) {
                    // Only a flag of exactly 1 shows the exchange row; any other value hides it.
                    findViewById<RelativeLayout>(R.id.rl_order_exchange).visibility = if (data.ifAllowExchange == 1) View.VISIBLE else View.GONE
                    // Days left picks the label: negative gives the expired text, 0 gives the
                    // due-today text, and 5, for example, gives "5天内支持质保换货 >".
                    when {
                        data.exchangeDayLeft < 0 -> findViewById<TextView>(R.id.tv_order_day).text = "已超出规定的换货时间"
                        data.exchangeDayLeft == 0 -> findViewById<TextView>(R.id.tv_order_day).text = "今天即将到期,请尽快处理 >"
                        else -> findViewById<TextView>(R.id.tv_order_day).text = data.exchangeDayLeft.toString() + "天内支持质保换货 >"
                    }

                    // An expired row (days left below 0) gets no click listener from this code.
                    if(data.exchangeDayLeft >= 0) {
                        findViewById<RelativeLayout>(R.id.rl_order_exchange).setOnClickListener {
                            // Reached only if the row is visible, so this guards a flag of 0 with
                            // a toast instead of opening the goods list.
                            if (data.ifAllowExchange == 0) {
                                shortLongShow("不支持换货")
                                return@setOnClickListener
                            }
                            val intent = Intent(this@OrderAfterSaleActivity, OrderGoodsInfoActivity::class.java)
                            intent.putExtra("orderId", orderId)
                            intent.putExtra("orderSubId", orderSubId)

                            intent.putExtra("provinceInfo", provinceInfo)

                            // saleType 1 makes OrderGoodsInfoActivity keep only goods eligible for
                            // exchange.
                            intent.putExtra("saleType", 1)
                            startActivity(intent)
                        }
                    }

                    // The return row follows the same rules as the exchange row, using
                    // ifAllowReturn and refundDayLeft.
                    findViewById<RelativeLayout>(R.id.rl_order_return).visibility = if (data.ifAllowReturn == 1) View.VISIBLE else View.GONE
                    when {
                        data.refundDayLeft < 0 -> findViewById<TextView>(R.id.tv_return_day).text = "已超出规定的退货时间"
                        data.refundDayLeft == 0 -> findViewById<TextView>(R.id.tv_return_day).text = "今天即将到期,请尽快处理 >"
                        else -> findViewById<TextView>(R.id.tv_return_day).text = data.refundDayLeft.toString() + "天内支持退货退款 >"
                    }

                    if(data.refundDayLeft >= 0) {
                        findViewById<RelativeLayout>(R.id.rl_order_return).setOnClickListener {
                            if (data.ifAllowReturn == 0) {
                                shortLongShow("不支持退货")
                                return@setOnClickListener
                            }
                            val intent = Intent(this@OrderAfterSaleActivity, OrderGoodsInfoActivity::class.java)
                            intent.putExtra("orderId", orderId)
                            intent.putExtra("orderSubId", orderSubId)
                            // saleType 2 makes the next screen list every returnable item and keep
                            // bundles whole.
                            intent.putExtra("saleType", 2)
                            intent.putExtra("provinceInfo", provinceInfo)
                            startActivity(intent)
                        }
                    }


                }

            })


    }

    override fun initData() {

        provinceInfo = intent.getStringExtra("provinceInfo")

        // These extras are read under lowercase keys, while the intents built here forward them
        // under "orderId" and "orderSubId".
        orderId = intent.getStringExtra("orderid")
        orderSubId = intent.getStringExtra("ordersubid")
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_action_title).text = "选择售后类型"
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)


    }

    /**
     * 加载布局
     */
    override fun layoutId(): Int {
        return R.layout.activity_order_after_sale
    }

    /**
     * Loading relies on initData having filled orderId and orderSubId first.
     */
    override fun start() {
        loadRestDays()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
        }
    }


}
