/*
 * Lets the user pick which goods of an order to exchange or return, then packs the picks into a
 * RequestExchangeInfo for OderReasonActivity. initData reads the sale type and ids, initView
 * builds an ExchangeGoodAdapter over goodsList, and start triggers loadGoodsList. That call
 * refills the same list from the server, filtered and split by sale type. The confirm button sums
 * the selectGoods count held on each entry and, if any are picked, shows a ConfirmDialog. Its
 * completion callback onClickComplete turns the selections into OrderReturnsItem rows and starts
 * the reason screen.
 */
package iot.chinamobile.iotchannel.returnsModule.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ListResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.returnsModule.adapter.order.ExchangeGoodAdapter
import iot.chinamobile.iotchannel.returnsModule.api.ReturnManager
import iot.chinamobile.iotchannel.returnsModule.model.ExchangeGoodBean
import iot.chinamobile.iotchannel.returnsModule.model.GoodBean
import iot.chinamobile.iotchannel.returnsModule.model.param.OrderReturnsItem
import iot.chinamobile.iotchannel.returnsModule.model.param.RequestExchangeInfo
import iot.chinamobile.iotchannel.widget.ConfirmDialog

/**
 * Implementing ConfirmDialog.OnCompleteListener lets the dialog shown in onClick report back
 * through onClickComplete.
 */
class OrderGoodsInfoActivity : BaseActivity(), View.OnClickListener, ConfirmDialog.OnCompleteListener {

    //1：换货，2：退货
    private var saleType: Int? = null
    private var orderId: String? = null
    private var orderSubId: String? = null

    private var goodsAdapter: ExchangeGoodAdapter? = null
    /**
     * The adapter holds this exact list instance, so it is cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private var goodsList: ArrayList<ExchangeGoodBean> = arrayListOf()

    /**
     * Reused on every confirmation; its item list is cleared at the start of onClickComplete.
     */
    private val exchangeInfo = RequestExchangeInfo()

    private fun loadGoodsList(){
        showLoadingDialog("查询中", true)
        val params = mapOf("orderId" to orderId ,"orderSubId" to orderSubId)

        ReturnManager.getReturnManagerApi().queryExchangeGoods(RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(object : ListResponseObserver<ExchangeGoodBean>() {
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortShow(errorMsg)
                }

                override fun handleData(data: ArrayList<ExchangeGoodBean>) {
                    hideLoadingDialog()
                    // Clearing first keeps a repeated load from duplicating entries.
                    goodsList.clear()


                    // For exchange, only goods with managerStyle "0" are kept, each wrapped in its
                    // own single-goods entry with type "01". A "02" bundle of three goods where
                    // only one has style "0" therefore yields one entry that still carries the
                    // bundle's id and name.
                    if(saleType == 1) {
                        for (item in data) {
                            if (item.saleType == "01") {
                                if (item.orderItemExchangeOrRefunds.isNotEmpty()) {
                                    for (goodsItem in item.orderItemExchangeOrRefunds){
                                        if(goodsItem.managerStyle == "0") {
                                            val list = arrayListOf<GoodBean>()
                                            list.add(goodsItem)
                                            val model = ExchangeGoodBean("01", "", "", 0, list)
                                            goodsList.add(model)
                                        }
                                    }
                                }

                            } else if (item.saleType == "02") {
                                if (item.orderItemExchangeOrRefunds.isNotEmpty()) {
                                    for (goodsItem in item.orderItemExchangeOrRefunds){
                                        if(goodsItem.managerStyle == "0"){
                                            val list = arrayListOf<GoodBean>()
                                            list.add(goodsItem)
                                            val model = ExchangeGoodBean("01", item.bundleId, item.bundleName, 0, list)
                                            goodsList.add(model)
                                        }
                                    }
                                }

                            }
                        }
                    }else{
                        // For return, "01" goods are split into one entry each, but a non-empty
                        // "02" bundle is kept as a single entry, so choosing it selects all of its
                        // goods together.
                        for (item in data) {

                            if (item.saleType == "01") {
                                if (item.orderItemExchangeOrRefunds.isNotEmpty()) {
                                    for (goodsItem in item.orderItemExchangeOrRefunds){
                                        val list = arrayListOf<GoodBean>()
                                        list.add(goodsItem)
                                        val model = ExchangeGoodBean("01", "", "", 0, list)
                                        goodsList.add(model)
                                    }
                                }
                            } else if (item.saleType == "02") {
                                if (item.orderItemExchangeOrRefunds.isNotEmpty()) {
                                    goodsList.add(item)
                                }
                            }
                        }
                    }



                    // An empty result hides the list, shows a message and disables the confirm
                    // button, so the count check in onClick is only reached with something to
                    // choose.
                    if(goodsList.isNotEmpty()){
                        findViewById<TextView>(R.id.tv_none_info).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rv_info).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.btn_ok_and_back).isEnabled = true
                    }else{
                        findViewById<TextView>(R.id.tv_none_info).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rv_info).visibility = View.GONE

                        findViewById<TextView>(R.id.tv_none_info).text = if(saleType == 1)"仅支持串码商品换货" else "暂无退货商品"
                        findViewById<TextView>(R.id.btn_ok_and_back).isEnabled = false
                    }

                    // Refreshes the adapter after the list has been refilled in place; the safe
                    // call skips this if initView has not built the adapter.
                    goodsAdapter?.notifyDataSetChanged()
                }

            })
    }

    override fun initData() {
        // getIntExtra never returns null, so saleType is non-null once this runs; the !! in
        // initView depends on this method running first.
        saleType = intent.getIntExtra("saleType",1)
        orderId = intent.getStringExtra("orderId")
        orderSubId = intent.getStringExtra("orderSubId")
    }

    override fun initView() {
        when(saleType){
            1-> {
                findViewById<TextView>(R.id.tv_action_title).text = "选择换货商品"

            }
            2-> {
                findViewById<TextView>(R.id.tv_action_title).text = "选择退货商品"

            }
        }

        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_ok_and_back).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.rv_info).layoutManager = LinearLayoutManager(this)

        // The adapter gets saleType so its rows can follow the same exchange or return rules used
        // when the list is built.
        goodsAdapter = ExchangeGoodAdapter(this, goodsList, R.layout.item_choose_goods,saleType!!)

        findViewById<RecyclerView>(R.id.rv_info).adapter = goodsAdapter

    }

    /**
     * 加载布局
     */
    override fun layoutId(): Int {
        return R.layout.activity_returns_goods_info
    }

    override fun start() {
        loadGoodsList()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.btn_ok_and_back -> {
                // Adds up the quantities chosen on every entry; for example, 2 on one entry and 1
                // on another gives 3. A total of 0 stops before the dialog.
                var selectedCount = 0
                for (item in goodsList){
                    selectedCount += item.selectGoods
                }


                if(selectedCount == 0){
                    shortLongShow("请选择要售后商品")
                    return
                }

                val dialog = ConfirmDialog()
                dialog.showDoubleDialog(this, this, "取消", "确定", if(saleType == 1) "确定申请换货？" else "确定申请退货？").show()
            }

        }
    }

    /**
     * Neither parameter is read, so every call builds the request and opens the reason screen.
     */
    override fun onClickComplete(content: String?, btn: String?) {
        // Clearing first keeps a second confirmation from appending to the items of the first.
        exchangeInfo.orderReturnsItems.clear()
        exchangeInfo.orderId = orderId!!
        exchangeInfo.subOrderId = orderSubId!!

        for(item in goodsList){
            if(item.saleType == "01"){
                for(subItem in item.orderItemExchangeOrRefunds){
                    // For a "01" entry, each selected goods becomes one item with number equal to
                    // the entry's selectGoods. Goods of style "3" add the item without setting
                    // provinceInfo, and all other styles also overwrite provinceInfo.
                    if(subItem.managerStyle == "3" && item.selectGoods > 0){//捆绑非主
                        val model = OrderReturnsItem()
                        model.number = item.selectGoods
                        model.orderItemId = subItem.orderItemId
                        model.skuId = subItem.skuId
                        exchangeInfo.orderReturnsItems.add(model)
                    }else if(subItem.managerStyle != "3" && item.selectGoods > 0) {//普通与主商品。
                        val model = OrderReturnsItem()
                        // provinceInfo is overwritten by each qualifying goods, so the last one
                        // processed wins.
                        exchangeInfo.provinceInfo = subItem.provinceInfo
                        model.number = item.selectGoods
                        model.orderItemId = subItem.orderItemId
                        model.skuId = subItem.skuId
                        exchangeInfo.orderReturnsItems.add(model)
                    }

                }

            }else if(item.saleType == "02"){//捆绑逻辑
                // A selected bundle emits one item per member goods, scaled by that goods'
                // proportion.
                if(item.selectGoods > 0){
                    for(subItem in item.orderItemExchangeOrRefunds){
                        val model = OrderReturnsItem()
                        exchangeInfo.provinceInfo = subItem.provinceInfo
                        // For example, 2 bundles chosen with a proportion of 3 gives a number of 6
                        // for that goods.
                        model.number = item.selectGoods * subItem.proportion
                        model.orderItemId = subItem.orderItemId
                        model.skuId = subItem.skuId
                        exchangeInfo.orderReturnsItems.add(model)

                    }
                }

            }
        }

        val intent = Intent(this,OderReasonActivity::class.java)
        intent.putExtra("intent_data",exchangeInfo)
        // saleType is forwarded so the reason screen knows whether this is an exchange or a
        // return.
        intent.putExtra("saleType",saleType)

        startActivity(intent)
    }


}
