/*
 * Runs the recovery step of a return or exchange. initData reads a ReturnParam and a ReturnBean
 * from the launching intent. initView sets labels by handleWay and binds two lists, and start
 * fetches the return detail into goodsList and bundleList. Serial entry for one item opens
 * InputSnCodeActivity for a result, and the remembered row indexes route the returned serials back
 * to that item. The finish button checks serial counts and then forwards to ApplyActivity or
 * ExchangeFinishActivity by handleWay. initView and start both read returnBean, so they rely on
 * initData having filled it first.
 */
package iot.chinamobile.iotchannel.returnsModule.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.returnsModule.adapter.BundleAdapter
import iot.chinamobile.iotchannel.returnsModule.adapter.GoodsAdapter
import iot.chinamobile.iotchannel.returnsModule.api.ReturnManager
import iot.chinamobile.iotchannel.returnsModule.model.GoodBean
import iot.chinamobile.iotchannel.returnsModule.model.OrderReturnsBundleItems
import iot.chinamobile.iotchannel.returnsModule.model.ReturnBean
import iot.chinamobile.iotchannel.returnsModule.model.ReturnDetail
import iot.chinamobile.iotchannel.returnsModule.model.SerialNo
import iot.chinamobile.iotchannel.returnsModule.model.param.ReturnDetailParam
import iot.chinamobile.iotchannel.returnsModule.model.param.ReturnItemParam
import iot.chinamobile.iotchannel.returnsModule.model.param.ReturnParam
import iot.chinamobile.iotchannel.widget.MyRecyclerView
import iot.chinamobile.iotchannel.widget.StepViewHorizontal
import timber.log.Timber
import iot.chinamobile.iotchannel.utils.StringArrayUtils

/**
 * Description : 换货回收
 */
class ExchangeRecoveryActivity:BaseActivity(), View.OnClickListener, GoodsAdapter.OnInputClickListener,
    BundleAdapter.OnInputMakeClickListener {

    /**
     * Built in initGoodsRecycler and null before that; queryReturnDetail calls it with ?. so a
     * missing adapter skips the refresh.
     */
    private var goodsAdapter: GoodsAdapter?=null
    private var bundleAdapter: BundleAdapter?=null
    /**
     * Row indexes saved when an entry screen is launched and read in onActivityResult to find the
     * item that receives the serials; each launch overwrites them, so only the latest launch is
     * tracked.
     */
    private var parentPosition: Int=0
    private var childPosition: Int=0
    /**
     * The same list instance is handed to goodsAdapter, so filling it and calling
     * notifyDataSetChanged updates the display directly.
     */
    private val goodsList = arrayListOf<GoodBean>()
    /**
     * Each bundle entry carries its own orderReturnsItems, and those sub-items are what get serial
     * numbers.
     */
    private val bundleList = arrayListOf<OrderReturnsBundleItems>()   //捆绑机 + 套包机

    /**
     * Read from the intent extra "intent_data"; its handleWay picks the labels in initView and the
     * next screen in onClick.
     */
    private var returnBean: ReturnBean?=null

    /**
     * Forwarded to the next screen; for handleWay "1" its orderReturnsItems are rebuilt from both
     * lists before forwarding.
     */
    private var returnParam: ReturnParam?=null


    /**
     * 查询回收详情
     */
    private fun queryReturnDetail() {
        // With no returnBean nothing is requested and no loading dialog appears.
        returnBean?.let {
            showLoadingDialog("查询中", true)
            // The body is a single "orderReturns" entry holding order id, sub-order id, return
            // number and an empty fourth field, converted by RetrofitManager.mapToRequestBody.
            val params = mapOf(
                "orderReturns" to ReturnDetailParam(
                    returnBean!!.orderId,
                    returnBean!!.subOrderId,
                    returnBean!!.returnsNo, "")
            )
            // The outcome arrives in handleData on success or showError on failure, and both hide
            // the loading dialog.
            ReturnManager.getReturnManagerApi().getReturnDetail(RetrofitManager.mapToRequestBody(params))
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<ReturnDetail>() {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun handleData(data: ReturnDetail) {
                        hideLoadingDialog()
                        // Each item's listNewSn is copied into newSerialNoList before the rows are
                        // appended to goodsList; an empty or null list leaves goodsList and the
                        // adapter untouched.
                        data.orderReturnsItems?.apply {
                            if (isNotEmpty()){
                                for (bean in data.orderReturnsItems!!.iterator()) {
                                    bean.newSerialNoList = bean.listNewSn
                                }
                                goodsList.addAll(data.orderReturnsItems!!)
                                goodsAdapter?.notifyDataSetChanged()
                            }
                        }
                        // The same copy is done for every sub-item of every bundle before the
                        // bundles are appended.
                        data.orderReturnsBundleItems?.apply {
                            if (isNotEmpty()){
                                for (bean in data.orderReturnsBundleItems!!.iterator()) {
                                    for (subItem in bean.orderReturnsItems.iterator()){
                                        subItem.newSerialNoList = subItem.listNewSn
                                    }
                                }
                                bundleList.addAll(data.orderReturnsBundleItems!!)
                                bundleAdapter?.notifyDataSetChanged()
                            }
                        }
                    }

                    // On failure the lists keep whatever they already held.
                    override fun showError(errorMsg: String) {
                        hideLoadingDialog()
                        shortLongShow(errorMsg)
                    }
                })
        }
    }


    override fun initData() {
        // The casts are to non-null types, so a missing "returnParam" or "intent_data" extra makes
        // them throw.
        returnParam = intent.getSerializableExtra("returnParam") as ReturnParam
        returnBean = intent.getSerializableExtra("intent_data") as ReturnBean
    }

    private fun initGoodsRecycler() {
        findViewById<MyRecyclerView>(R.id.recycler_exchange_goods).layoutManager = LinearLayoutManager(this)
        goodsAdapter = GoodsAdapter(this, goodsList,
            R.layout.return_goods_details, this)
        findViewById<MyRecyclerView>(R.id.recycler_exchange_goods).adapter = goodsAdapter
    }

    private fun initBundleRecycler() {
        findViewById<MyRecyclerView>(R.id.recycler_exchange_bundle).layoutManager = LinearLayoutManager(this)
        bundleAdapter = BundleAdapter(this, bundleList, R.layout.layout_make_out_item, this)
        findViewById<MyRecyclerView>(R.id.recycler_exchange_bundle).adapter = bundleAdapter
    }

    override fun initView() {
        // "2" and "3" set identical texts; any other value, including null, leaves the layout's
        // own texts and does not set the step bar.
        when (returnBean?.handleWay) {   //显示内容根据处理方式决定
            "1" -> {
                findViewById<TextView>(R.id.tv_aftersales_status).text = "退货回收"   //进度上文字
                findViewById<StepViewHorizontal>(R.id.step_progressbar).setSteps(StringArrayUtils.pick(resources.getStringArray(R.array.exchange_progressbar_status),2))  //进度
                findViewById<TextView>(R.id.btn_exchange_recovery).text =
                    "退货回收完成"   //按钮上文字
            }
            "2" -> {
                findViewById<TextView>(R.id.tv_aftersales_status).text = "换货回收"   //进度上文字
                findViewById<StepViewHorizontal>(R.id.step_progressbar).setSteps(StringArrayUtils.pick(resources.getStringArray(R.array.exchange_progressbar_status),2))  //进度
                findViewById<TextView>(R.id.btn_exchange_recovery).text =
                    "换货回收完成"   //按钮上文字
            }
            "3" -> {
                findViewById<TextView>(R.id.tv_aftersales_status).text = "换货回收"   //进度上文字
                findViewById<StepViewHorizontal>(R.id.step_progressbar).setSteps(StringArrayUtils.pick(resources.getStringArray(R.array.exchange_progressbar_status),2))  //进度
                findViewById<TextView>(R.id.btn_exchange_recovery).text =
                    "换货回收完成"   //按钮上文字
            }
        }
        // Both views send their clicks to onClick.
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_exchange_recovery).setOnClickListener(this)
        //商品
        initGoodsRecycler()
        //捆绑物机包
        initBundleRecycler()
    }

    override fun start() {
        queryReturnDetail()
    }


    /**
     * 点击事件
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_action_back -> {
                onBackPressed()
            }

            R.id.btn_exchange_recovery -> { //下一步：按钮文字根据类型显示

                //如果列表和捆绑物理机都没有数据，那么提示没有需要回收的商品，不让点击
                if (goodsList.isEmpty() && bundleList.isEmpty()){
                    shortShow("没有回收商品")
                    return
                }
                // Only items with managerStyle "0" need serials, and their serial count must equal
                // number; for example, number 3 with two serials entered blocks the step.
                val exItems = goodsList.filter { it.managerStyle == "0" && (it.orderExchangeSerial.size != it.number) }  //managerStyle 为 0的时候需要判定
                if (exItems.isNotEmpty()){
                    shortShow("请先完成回收商品串码的全部录入")
                    return
                }
                // Bundle sub-items are flattened and checked by the same rule.
                val bundleItems = mutableListOf<GoodBean>()
                for (bean in bundleList){
                    bundleItems.addAll(bean.orderReturnsItems.filter { it.managerStyle == "0" && (it.orderExchangeSerial.size != it.number) })
                }
                if (bundleItems.isNotEmpty()){
                    shortShow("请先完成回收商品串码的全部录入")
                    return
                }
                when(returnBean?.handleWay){
                    "1" -> {   //退货回收 处理两个列表的数据
                        // Cleared first so pressing the button again does not add duplicate
                        // entries; if returnParam or its list is null nothing is added, but
                        // ApplyActivity still opens.
                        returnParam?.orderReturnsItems?.clear()
                        // Ordinary goods are added first, followed by each bundle's sub-items in
                        // list order.
                        for (bean in goodsList.iterator()){
                            returnParam?.orderReturnsItems?.add(ReturnItemParam(bean.skuId,bean.orderItemId,bean.number,bean.orderExchangeSerial,"",bean.returnItemNo))
                        }
                        bundleList?.apply {
                            if (isNotEmpty()){
                                for (bean in bundleList.iterator()){
                                    for (subItem in bean.orderReturnsItems.iterator()){
                                        returnParam?.orderReturnsItems?.add(ReturnItemParam(subItem.skuId,
                                            subItem.orderItemId,subItem.number,subItem.orderExchangeSerial,"",subItem.returnItemNo))
                                    }
                                }
                            }
                        }
                        val intent = Intent(this@ExchangeRecoveryActivity, ApplyActivity::class.java)
                        intent.putExtra("intent_data", returnParam)  //通用的数据
                        // APPLY_TYPE 1 marks the request as a return.
                        intent.putExtra("APPLY_TYPE",1)   //1：退货
                        startActivity(intent)
                    }
                    "2" -> {  //换货回收
                        // Only goodsList is passed; bundleList is not sent, and returnParam is
                        // forwarded without being rebuilt.
                        val intent = Intent(this@ExchangeRecoveryActivity, ExchangeFinishActivity::class.java)
                        intent.putExtra("intent_data", returnParam)  //通用的数据
                        intent.putExtra("dataList", goodsList)
                        startActivity(intent)
                    }
                    "3" -> {  //换货回收
                        val intent = Intent(this@ExchangeRecoveryActivity, ExchangeFinishActivity::class.java)
                        intent.putExtra("intent_data", returnParam)  //通用的数据
                        intent.putExtra("dataList", goodsList)
                        startActivity(intent)
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * 单个商品 - 点击录入
     */
    override fun onInputClick(data: GoodBean, position: Int) {
        // Remembers the row so the result for request code 100 can be written back to it.
        parentPosition = position
        val intent = Intent(this, InputSnCodeActivity::class.java)
        intent.putExtra("intent_data", data)
        // GoodsMark carries the logisticsReceivingConfirmation value to the entry screen.
        intent.putExtra("GoodsMark", returnParam?.logisticsReceivingConfirmation)
        startActivityForResult(intent, 100)
    }


    /**
     * 捆绑物机包内的实机item点击录入
     */
    override fun onInputMakeClick(data: GoodBean, posiParent: Int, posiChild: Int) {
        // Both the bundle index and the sub-item index are needed to reach the item when request
        // code 274 returns.
        parentPosition = posiParent
        childPosition = posiChild
        val intent = Intent(this, InputSnCodeActivity::class.java)
        intent.putExtra("GoodsMark", returnParam?.logisticsReceivingConfirmation)
        intent.putExtra("intent_data", data)
        startActivityForResult(intent, 274)
    }

    /**
     * 回调返回数据
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled entry screen, leave the serials
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == 100){  //普通商品列表录入
            // The entry screen is expected to return the list under "result_qrcode"; a null intent
            // or a missing extra makes the cast throw.
            val resultList = data?.getSerializableExtra("result_qrcode") as ArrayList<SerialNo>
            // The whole serial list is replaced, and its size is what onClick compares with
            // number.
            goodsList[parentPosition].orderExchangeSerial = resultList
            goodsAdapter!!.notifyDataSetChanged()
        }
        else if (requestCode == 274 && resultCode == RESULT_OK){   //实机列表
            val resultList = data?.getSerializableExtra("result_qrcode") as ArrayList<SerialNo>
            Timber.tag("tttt").d("返回的数据：$resultList")
            Timber.tag("tttt").d("index：$parentPosition")
            Timber.tag("tttt").d("indexChild：$childPosition")
            // The serials go to the sub-item at the saved child index inside the bundle at the
            // saved parent index.
            bundleList[parentPosition].orderReturnsItems[childPosition].orderExchangeSerial = resultList
            bundleAdapter!!.notifyDataSetChanged()
        }
    }


    /**
     * Layout that holds both recycler views, the step bar, the status text and the finish button.
     */
    override fun layoutId(): Int {
        return R.layout.activity_exchange_recovery
    }
}
