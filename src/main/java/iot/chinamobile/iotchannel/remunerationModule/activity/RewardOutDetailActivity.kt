/*
 * Shows a remuneration detail page whose header text and rows are hard-coded, not fetched. start
 * fills the header views and a list of SysCode label/value pairs, then attaches the lazily built
 * SysCodeAdapter with a linear layout. Only the back button reacts to clicks.
 */
package iot.chinamobile.iotchannel.remunerationModule.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import pritania.kotlin.netlibrary.base.BaseActivity
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationModule.adapter.SysCodeAdapter
import iot.chinamobile.iotchannel.returnsModule.model.SysCode
import kotlinx.android.synthetic.main.activity_reward_out_detail2.*

class RewardOutDetailActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> onBackPressed()
        }
    }

    private val dataList = ArrayList<SysCode>()
    // Built on first access inside fillDemoData, after dataList already holds its rows, so no
    // change notification is needed.
    private val adapter by lazy {
        SysCodeAdapter(this, dataList, R.layout.item_out_detail)
    }

    override fun initData() {
        iv_action_back.setOnClickListener(this)
    }

    override fun initView() {
        tv_title.text = "酬金详情"
    }

    override fun layoutId(): Int {
        return R.layout.activity_reward_out_detail2
    }

    // start calls this once; each call appends the same thirteen rows again.
    private fun fillDemoData() {
        tv_order_num.text = ""
        channelText.text = "外部导入"
        totalRemunerationText.text = "200.00"
        amountText.text = "1"
        dataList.add(SysCode("订单金额", "200.22"))
        dataList.add(SysCode("业务类型", "数字化服务"))
        dataList.add(SysCode("业务名称", "iphone28"))
        dataList.add(SysCode("业务编码", "14443434"))
        dataList.add(SysCode("办理时间", "2020.13.34"))
        dataList.add(SysCode("支付状态", "成功"))
        dataList.add(SysCode("支付方式", "--"))
        dataList.add(SysCode("支付平台", "--"))
        dataList.add(SysCode("支付交易订单号", "2020082617344263537483"))
        dataList.add(SysCode("办理渠道", "线上"))
        dataList.add(SysCode("办理状态", "已完成"))
        dataList.add(SysCode("能开业务流水号", "123344555"))
        dataList.add(SysCode("备注", "[套餐/流量包/数字化/营销活动/业务受理]办理成功"))

        recyclerView.setAdapter(adapter)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
    }

    override fun start() {
        fillDemoData()
    }
}
