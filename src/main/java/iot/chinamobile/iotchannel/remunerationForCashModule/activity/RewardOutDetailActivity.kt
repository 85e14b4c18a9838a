/*
 * Shows one balance record passed in the intent as a header (type, signed amount, coloured status
 * with icon) plus a label/value list. The list is built as SysCode pairs and rendered by
 * SysCodeAdapter. start hands the record to showOperateDetail, which renders income (type 1) and
 * deduction (type 2) records directly from the intent data. Withdrawal records (types 3 and 4) are
 * fetched by transaction serial number through queryDetail, and showDetail renders the result when
 * it arrives. Until then the scroll area stays hidden. The complete button is shown only when the
 * record's fromType is "cash", and it closes the screen.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.activity

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import com.nanchen.compresshelper.StringUtil
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationForCashModule.adapter.SysCodeAdapter
import iot.chinamobile.iotchannel.remunerationForCashModule.api.RewardManager
import iot.chinamobile.iotchannel.remunerationForCashModule.model.Remuneration
import iot.chinamobile.iotchannel.remunerationForCashModule.model.RewardDetailBean
import iot.chinamobile.iotchannel.returnsModule.model.SysCode
import iot.chinamobile.iotchannel.widget.MyRecyclerView
import iot.chinamobile.iotchannel.widget.MyScrollView
import reward.MoneyFormatter

/**
 * @Description  酬金详情
 */
class RewardOutDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Record received from the previous screen. start, showOperateDetail, queryDetail, showDetail
     * and initView all read it, so it must be set in initData before they run.
     */
    private var remuneration: Remuneration? = null

    override fun layoutId(): Int {
        return R.layout.activity_reward_out_detail
    }

    override fun start() {
        if (remuneration != null) {
            // The record is always passed in as the response parameter, and showOperateDetail also
            // reads the field itself.
            showOperateDetail(remuneration!!)
        } else {
            shortLongShow("数据有误，请稍后重试")
        }
    }

    private fun setupRecyclerView(dataList: ArrayList<SysCode>) {
        // Each call builds a new adapter that replaces the previous one. For withdrawal records
        // this happens twice: first with an empty list, then with the fetched rows.
        val mAdapter = SysCodeAdapter(this, dataList, R.layout.item_cash_detail)
        findViewById<MyRecyclerView>(R.id.detailList).layoutManager = LinearLayoutManager(this)
        findViewById<MyRecyclerView>(R.id.detailList).adapter = mAdapter
    }

    private fun queryDetail() {
        if (remuneration != null) {
            showLoadingDialog("查询中", true)
            // The serial number of the intent record is the lookup key for the withdrawal detail
            // request.
            RewardManager.rewardApi
                    .getRewardDetail(this.remuneration!!.transactionSerialNumber)
                    .compose(IoMainScheduler())
                    .subscribe(object : ResponseObserver<RewardDetailBean>() {
                        // Both callbacks hide the loading dialog, so it is dismissed whether the
                        // request succeeds or fails.
                        override fun showError(errorMsg: String) {
                            shortLongShow(errorMsg)
                            hideLoadingDialog()
                        }

                        override fun handleData(data: RewardDetailBean) {
                            hideLoadingDialog()
                            showDetail(data)
                        }
                    })
        } else {
            shortLongShow("交易流水号为空")
        }

    }

    private fun showDetail(response: RewardDetailBean) {
        //提现状态 1=提现成功	2=提现失败	3=提现失败-退还	4=处理中
        val dataList = ArrayList<SysCode>()
        // run is inline, so this return leaves showDetail itself. With status 0 the user gets a
        // message, the scroll area stays hidden and no rows are added.
        run {
            if (response.transactionStatus == 0) {
                shortLongShow("订单交易状态异常")
                return
            }
        }

        findViewById<MyScrollView>(R.id.detailScroll).visibility = View.VISIBLE
        // Statuses 1, 2 and 4 show the amount with "-". Status 3 shows "+" because the money was
        // returned. Any other non-zero status skips the header but still builds the rows below.
        when (response.transactionStatus) {
            1 -> {
                findViewById<TextView>(R.id.tradeTypeText).text = "余额提现"
                findViewById<TextView>(R.id.amountText).text = "-${MoneyFormatter.formatAmount(response.transactionAmountTxt)}"
                findViewById<TextView>(R.id.statusText).setTextColor(Color.parseColor("#FF69B517"))
                findViewById<TextView>(R.id.statusText).text = "交易成功"
                val drawable = ContextCompat.getDrawable(this, R.mipmap.iocn_pass)
                findViewById<TextView>(R.id.statusText).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
            }
            2 -> {
                findViewById<TextView>(R.id.tradeTypeText).text = "余额提现"
                findViewById<TextView>(R.id.amountText).text = "-${MoneyFormatter.formatAmount(response.transactionAmountTxt)}"
                findViewById<TextView>(R.id.statusText).setTextColor(Color.parseColor("#FFE44858"))
                findViewById<TextView>(R.id.statusText).text = "交易失败"
                val drawable = ContextCompat.getDrawable(this, R.mipmap.icon_no_pass)
                findViewById<TextView>(R.id.statusText).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                // The hint text is shown only for the failed (2) and processing (4) states.
                findViewById<TextView>(R.id.statusHintText).visibility = View.VISIBLE
            }
            3 -> {
                findViewById<TextView>(R.id.tradeTypeText).text = "余额提现"
                findViewById<TextView>(R.id.amountText).text = "+${MoneyFormatter.formatAmount(response.transactionAmountTxt)}"
                findViewById<TextView>(R.id.statusText).setTextColor(Color.parseColor("#FFE44858"))
                findViewById<TextView>(R.id.statusText).text = "交易失败-退还"
                val drawable = ContextCompat.getDrawable(this, R.mipmap.icon_no_pass)
                findViewById<TextView>(R.id.statusText).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
            }
            4 -> {
                findViewById<TextView>(R.id.tradeTypeText).text = "余额提现"
                findViewById<TextView>(R.id.amountText).text = "-${MoneyFormatter.formatAmount(response.transactionAmountTxt)}"
                findViewById<TextView>(R.id.statusText).setTextColor(Color.parseColor("#FF98999A"))
                findViewById<TextView>(R.id.statusText).text = "处理中…"
                // The processing state clears any status icon rather than setting one.
                findViewById<TextView>(R.id.statusText).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                findViewById<TextView>(R.id.statusHintText).visibility = View.VISIBLE
            }
        }
        dataList.add(SysCode("交易类型", "提现"))
        dataList.add(SysCode("交易时间", response.transactionTime))
        // The serial number comes from the intent record, not from the response.
        dataList.add(SysCode("交易流水号", remuneration?.transactionSerialNumber!!))
        val namsStart = 4
        // Keeps the last four characters of the card number. For example, "6222021234567890"
        // becomes "7890". A number shorter than four characters gives a negative start index,
        // substring throws, and an empty suffix is shown.
        val receiveAccountNo = try {
            response.receiveAccountNo.substring(response.receiveAccountNo.length - namsStart)
        } catch (e: Exception) {
            ""
        }
        dataList.add(SysCode("到账银行卡号", "${response.receiveAccountName}($receiveAccountNo)"))
        // A returned withdrawal (status 3) lists only the returned amount. The other statuses list
        // the requested amount, the fee and the amount received.
        if (response.transactionStatus == 3) {
            dataList.add(SysCode("返还金额", "${MoneyFormatter.format(response.transactionAmountTxt)}元"))
        } else {
            dataList.add(SysCode("提现金额", "${MoneyFormatter.format(response.transactionAmountTxt)}元"))
            dataList.add(SysCode("手续费", "${MoneyFormatter.format(response.employeeFee)}元"))
            dataList.add(SysCode("到账金额", "${MoneyFormatter.format(response.receiveAmount)}元"))
        }

        // The balance row is always last, whatever the status.
        dataList.add(SysCode("余额", "${MoneyFormatter.format(response.balance)}元"))
        setupRecyclerView(dataList)
    }

    private fun showOperateDetail(response: Remuneration) {
        //交易类型1=酬金收入 2=酬金核减 3、4=提现，需查询提现详情
        val dataList = ArrayList<SysCode>()
        // Types 1 and 2 make the scroll area visible and fill the list right away. Types 3 and 4
        // start the asynchronous query. For any other type nothing is made visible and an empty
        // list is installed.
        when (remuneration?.operateType) {
            1 -> {
                findViewById<MyScrollView>(R.id.detailScroll).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tradeTypeText).text = "酬金收入"
                findViewById<TextView>(R.id.amountText).text = "+${MoneyFormatter.formatAmount(response.updateAvailableMoneyTxt)}"
                findViewById<TextView>(R.id.statusText).setTextColor(Color.parseColor("#FF69B517"))
                findViewById<TextView>(R.id.statusText).text = "交易成功"
                val drawable = ContextCompat.getDrawable(this, R.mipmap.iocn_pass)
                findViewById<TextView>(R.id.statusText).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)

                dataList.add(SysCode("交易类型", "收入"))
                dataList.add(SysCode("交易时间", if (StringUtil.isEmpty(response.availMonCreateTime)) "" else response.availMonCreateTime))
                dataList.add(SysCode("酬金订单", if (!StringUtil.isEmpty(response.subOrderId)) response.subOrderId else ""))
                dataList.add(SysCode("订单来源", response.orderChanelStr))
                dataList.add(SysCode("当前期次", response.currentPeriod.toString()))
                dataList.add(SysCode("总期次", response.totalPeriod.toString()))
                dataList.add(SysCode("酬金收入", "${MoneyFormatter.format(response.updateAvailableMoneyTxt)}元"))
                dataList.add(SysCode("余额", "${MoneyFormatter.format(response.availableBalance)}元"))
            }

            2 -> {
                findViewById<MyScrollView>(R.id.detailScroll).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tradeTypeText).text = "酬金核减"
                findViewById<TextView>(R.id.amountText).text = "-${MoneyFormatter.formatAmount(response.updateAvailableMoneyTxt)}"
                findViewById<TextView>(R.id.statusText).setTextColor(Color.parseColor("#FF69B517"))
                findViewById<TextView>(R.id.statusText).text = "交易成功"
                val drawable = ContextCompat.getDrawable(this, R.mipmap.iocn_pass)
                findViewById<TextView>(R.id.statusText).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)

                dataList.add(SysCode("交易类型", "核减"))
                dataList.add(SysCode("交易时间", if (StringUtil.isEmpty(response.availMonCreateTime)) "" else response.availMonCreateTime))
                dataList.add(SysCode("酬金订单", if (!StringUtil.isEmpty(response.subOrderId)) response.subOrderId else ""))
                dataList.add(SysCode("订单来源", response.orderChanelStr))
                dataList.add(SysCode("核减金额", "${MoneyFormatter.format(response.updateAvailableMoneyTxt)}元"))
                dataList.add(SysCode("余额", "${MoneyFormatter.format(response.availableBalance)}元"))
            }

            // The network result is rendered later by showDetail, after setupRecyclerView below
            // has already run.
            3, 4 ->
                queryDetail()

        }
        // For types 3 and 4 this installs an empty list. The fetched rows replace it when
        // showDetail calls setupRecyclerView again.
        setupRecyclerView(dataList)
    }

    override fun initData() {
        // The record arrives under the key "intent_data".
        remuneration = intent.getSerializableExtra("intent_data") as Remuneration
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_complete).setOnClickListener(this)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "余额明细"
        // The complete button is visible only when fromType equals "cash". A null or empty
        // fromType hides it.
        if (!StringUtil.isEmpty(remuneration?.fromType) && remuneration?.fromType == "cash") {
            findViewById<TextView>(R.id.tv_complete).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_complete).visibility = View.GONE

        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> onBackPressed()

            R.id.tv_complete -> {
                // The complete button closes the screen directly, while the back icon goes through
                // onBackPressed.
                this.finish()
            }
            else -> {
            }
        }
    }
}
