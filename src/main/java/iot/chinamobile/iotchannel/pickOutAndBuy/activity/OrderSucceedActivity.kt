/*
 * Shows the order-success screen. Its button passes the "intent_data" string it was started with
 * on to GoodsSnInputActivity and closes this screen, and the back icon simply closes it.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.activity

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import pritania.kotlin.netlibrary.base.BaseActivity
import iot.chinamobile.iotchannel.R

/**
 * 下单成功
 *
 */
class OrderSucceedActivity :BaseActivity() {

    override fun initData() {

    }

    override fun layoutId()=R.layout.activity_order_succeed

    override fun initView() {
       (findViewById<TextView>(R.id.titleText)).text="下单成功"
        //录入序列号
        findViewById<Button>(R.id.enterSnButton).apply {
            this.setOnClickListener {
                // Passed on unchanged; if the extra is missing, null is forwarded.
                val bundle=intent.getStringExtra("intent_data")
                var intent=Intent(this@OrderSucceedActivity,GoodsSnInputActivity::class.java).apply {
                    this.putExtra("intent_data",bundle)
                }
                this@OrderSucceedActivity.startActivity(intent)
                // Closes this screen so that back from serial entry does not return to it.
                this@OrderSucceedActivity.finish()
            }
        }
        //退出关闭
        findViewById<ImageView>(R.id.actionBackImage).apply {
            this.setOnClickListener { finish() }
        }
    }

    override fun start() {


    }

}
