/*
 * Final step of an exchange flow. It takes a ReturnParam and a list of GoodBean from the launching
 * intent and lists each good with its spec text, available stock and how many new serial codes
 * have been entered so far; each row opens InputNewSnCodeActivity to enter codes. initData must
 * fill the fields before initView builds the adapter over goodBeans; start then asks for stock for
 * all sku ids in one request and writes the counts into the same GoodBean objects. Entered codes
 * come back through onActivityResult and go to the row recorded in selectedPosition. Finishing
 * checks that every good has exactly number codes, rebuilds the item list of returnParam and
 * forwards it to ApplyActivity.
 */
package iot.chinamobile.iotchannel.returnsModule.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ListResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.returnsModule.api.ReturnManager
import iot.chinamobile.iotchannel.returnsModule.model.GoodBean
import iot.chinamobile.iotchannel.returnsModule.model.KuCunInfo
import iot.chinamobile.iotchannel.returnsModule.model.param.ReturnItemParam
import iot.chinamobile.iotchannel.returnsModule.model.param.ReturnParam
import iot.chinamobile.iotchannel.saleManagerModule.model.GoodSpecificBean
import iot.chinamobile.iotchannel.widget.StepViewHorizontal
import typesupport.ViewHolder
import iot.chinamobile.iotchannel.utils.StringArrayUtils

@Suppress("DEPRECATION")
class ExchangeFinishActivity : BaseActivity(), View.OnClickListener {

    /**
     * Carried on to ApplyActivity; its orderReturnsItems list is rebuilt from goodBeans each time
     * the finish button passes its check.
     */
    private var returnParam: ReturnParam? = null

    /**
     * Index of the row whose code-entry screen was opened last; onActivityResult stores the
     * returned codes into goodBeans at this index. It starts at 0.
     */
    private var selectedPosition: Int = 0

    private var adapter: BaseRecyclerAdapter<GoodBean>? = null
    /**
     * Rows are updated in place: kuCunNum by the stock query and newSerialNoList by returned scan
     * results, each followed by notifyDataSetChanged.
     */
    private var goodBeans: ArrayList<GoodBean> = ArrayList()

    override fun layoutId(): Int = R.layout.activity_exchange_finish

    override fun initData() {
        // Both extras must be present with these types; a missing or mismatched extra makes the
        // cast throw.
        this@ExchangeFinishActivity.returnParam = intent.getSerializableExtra("intent_data") as ReturnParam
        this@ExchangeFinishActivity.goodBeans = intent.getSerializableExtra("dataList") as ArrayList<GoodBean>
    }

    private fun setupRecyclerView() {
        val rv = findViewById<RecyclerView>(iot.chinamobile.iotchannel.R.id.rvGoodsList)
        adapter = object : BaseRecyclerAdapter<GoodBean>(this@ExchangeFinishActivity, goodBeans, iot.chinamobile.iotchannel.R.layout.sao_ma_huan_xin) {
            override fun bindItem(holder: ViewHolder, data: GoodBean, position: Int) {
                val imageJsonString = data.skuModePrarms
                // The image path from skuModePrarms is appended right after "image" with no
                // separator added.
                val prefixPath = Constact.getBaseUrl() + "image" + imageJsonString
                holder.loadImage(iot.chinamobile.iotchannel.R.id.iv_thumbnail, prefixPath, context)
                holder.setText2(iot.chinamobile.iotchannel.R.id.tv_name, data.skuName)
                holder.setVisibility(iot.chinamobile.iotchannel.R.id.tv_spec_name, View.VISIBLE)
                val specName = data.skuModeDesc
                // skuModeDesc is a JSON array of GoodSpecificBean; each v is followed by a space,
                // so specs "Red" and "64G" give "Red 64G ". orEmpty turns a null parse result into
                // no specs.
                val specList = Gson().fromJson<List<GoodSpecificBean>>(specName, object : TypeToken<List<GoodSpecificBean>>() {}.type)
                var specNameString = ""
                for (s_name in specList.orEmpty()) {
                    specNameString += s_name.v.plus(" ")
                }
                holder.setText2(iot.chinamobile.iotchannel.R.id.tv_spec_name, specNameString)
                // This label is paired with the count on the next lines: 2 of 3 codes entered
                // shows "2" beside "/3 录入串码".
                holder.setText2(iot.chinamobile.iotchannel.R.id.tv_look_sn_list, "/".plus(data.number.toString()).plus(" 录入串码"))
                val recodeCount = data.newSerialNoList
                holder.setText2(iot.chinamobile.iotchannel.R.id.tv_product_count1, if (recodeCount == null || recodeCount.isEmpty()) "0" else recodeCount.size.toString())
                holder.setVisibility(iot.chinamobile.iotchannel.R.id.tv_can_kun_cun, View.VISIBLE)
                holder.setText2(iot.chinamobile.iotchannel.R.id.tv_can_kun_cun, "可用库存 ".plus(data.kuCunNum))
                val lookSnCodesBtn = holder.getView(iot.chinamobile.iotchannel.R.id.tv_look_sn_list) as TextView
                lookSnCodesBtn.setOnClickListener {
                    // The row's position is saved before leaving so the result can be matched to
                    // it later.
                    selectedPosition = position
                    val newSerialCodes = data.newSerialNoList
                    val intent = Intent(this@ExchangeFinishActivity, InputNewSnCodeActivity::class.java)
                    val bd = Bundle()
                    bd.putInt("goods_num", data.number)
                    bd.putString("sku", data.skuId)
                    // The codes already entered, or an empty list, are passed so the entry screen
                    // starts from them.
                    bd.putStringArrayList("intent_data", newSerialCodes ?: ArrayList())
                    intent.putExtra("bundle_data", bd)
                    // This request code must equal the one checked in onActivityResult, or the
                    // result is ignored.
                    startActivityForResult(intent, 0X000000000000000000000000000000000000000064)
                }
            }
        }
        rv.layoutManager = LinearLayoutManager(this@ExchangeFinishActivity, LinearLayoutManager.VERTICAL, false)
        rv.adapter = adapter
    }

    override fun initView() {
        findViewById<TextView>(iot.chinamobile.iotchannel.R.id.tvTitle).text = "扫码换新"
        val stepViewHorizontal = findViewById<StepViewHorizontal>(iot.chinamobile.iotchannel.R.id.stepView)
        stepViewHorizontal.setSteps(StringArrayUtils.buildSteps(resources.getStringArray(R.array.exchange_progressbar_status), 3))
        findViewById<ImageView>(iot.chinamobile.iotchannel.R.id.ivActionBack).setOnClickListener(this)
        val completeBtn = findViewById<TextView>(iot.chinamobile.iotchannel.R.id.btnExchangeFinish)
        completeBtn.setOnClickListener(this)
        setupRecyclerView()
    }

    override fun start() {
        // With no goods, no stock query is sent.
        if (goodBeans.isNotEmpty()) {
            val skuList = ArrayList<String>(0)
            // The sku ids are joined with commas and no trailing comma: ["A", "B", "C"] becomes
            // "A,B,C".
            goodBeans.forEachIndexed { _, goodBean -> skuList.add(goodBean.skuId) }
            val strBui = StringBuilder()
            for (j in skuList.indices) {
                strBui.append(skuList[j])
                if (j < skuList.size - 1) {
                    strBui.append(",")
                }
            }
            queryStock(strBui.toString())
        }
    }

    private fun queryStock(skuString: String) {
        val map = mapOf("skuCode" to skuString)
        RetrofitManager.mapToRequestBody(map).let {
            ReturnManager.getReturnManagerApi().queryStockInfo(it).compose(IoMainScheduler())
                .subscribe(object : ListResponseObserver<KuCunInfo>() {
                    // Each good is compared with every stock entry by sku; a good with no match
                    // keeps its previous kuCunNum, and if several entries match, the last one
                    // wins.
                    override fun handleData(data: ArrayList<KuCunInfo>) {
                        (this@ExchangeFinishActivity.goodBeans.indices).forEach { goodIndex ->
                            data.indices.forEach { kunCunIndex ->
                                if (this@ExchangeFinishActivity.goodBeans[goodIndex].skuId == data[kunCunIndex].skuCode) {
                                    this@ExchangeFinishActivity.goodBeans[goodIndex].kuCunNum = data[kunCunIndex].num
                                }
                            }
                        }
                        adapter!!.notifyDataSetChanged()
                    }

                    override fun showError(errorMsg: String) {
                        // On failure the error message is shown and the stock values stay as they
                        // were.
                        this@ExchangeFinishActivity.shortShow(errorMsg)
                    }
                })
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with this request code and a non-empty code list replaces the row's
        // codes; an empty list leaves the previous codes in place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0X000000000000000000000000000000000000000064) {
                val qrCodeResults = data?.getStringArrayListExtra("result_qrcode")
                if (qrCodeResults != null && qrCodeResults.isNotEmpty()) {
                    val scanCodeGoodBean = goodBeans[selectedPosition]
                    scanCodeGoodBean.newSerialNoList = qrCodeResults
                    adapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            iot.chinamobile.iotchannel.R.id.ivActionBack -> onBackPressed()
            iot.chinamobile.iotchannel.R.id.btnExchangeFinish -> {
                // A good passes only when its entered code count equals number; a null list counts
                // as 0, so 3 expected with 2 entered blocks the finish.
                val goodsNotFinishBeans = goodBeans.filter { bean ->
                    (bean.newSerialNoList?.size ?: 0) != bean.number
                }
                if (goodsNotFinishBeans.isNotEmpty()) {
                    shortShow("""请先完成换新商品串码的全部录入""")
                    return
                }
                // The list is cleared first so a second tap after returning here does not add the
                // items twice; if returnParam or its list is null, nothing is added.
                returnParam?.orderReturnsItems?.clear()
                goodBeans.forEach { goodBean ->
                    returnParam?.orderReturnsItems?.add(ReturnItemParam(
                            skuId = goodBean.skuId,
                            orderItemId = goodBean.orderItemId,
                            number = goodBean.number,
                            orderExchangeSerial = goodBean.orderExchangeSerial,
                            newSerialNo = goodBean.newSerialNoList?.let { if (it.isEmpty()) "" else it.joinToString(",") } ?: "",
                            returnItemNo = goodBean.returnItemNo
                    ))
                }
                val intent = Intent(this@ExchangeFinishActivity, ApplyActivity::class.java)
                intent.putExtra("intent_data", returnParam)
                intent.putExtra("APPLY_TYPE", 0)
                startActivity(intent)
            }
        }
    }

}
