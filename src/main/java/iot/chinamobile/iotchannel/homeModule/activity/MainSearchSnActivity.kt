/*
 * Lets the user look up a device by serial code, either typed or scanned as a QR code, through the
 * stock device search request. On a hit it records the code in a cached history and opens a
 * Flutter product-detail page. The history is loaded from CacheUtils in initView into
 * searchHistory, and SearchHistoryAdapter shows it newest first. Every search and the clear
 * handler read and write that same list and the same cache key. initView must run before any
 * search, because searchHistory is only assigned there and later code dereferences it with !!.
 */
package iot.chinamobile.iotchannel.homeModule.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.user.UserApiHolder

import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.SpUtils
import pritania.kotlin.netlibrary.utils.StatusBarUtils

import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.homeModule.bean.ResponseList
import iot.chinamobile.iotchannel.qrcodeModule.activity.QRCodeScanActivity
import iot.chinamobile.iotchannel.utils.CacheUtils
import iot.chinamobile.iotchannel.widget.ConfirmDialog

class MainSearchSnActivity : BaseActivity(), View.OnClickListener {

    /**
     * Renders searchHistory directly, so any change to the list needs a notifyDataSetChanged on
     * this adapter.
     */
    private var historyAdapter:SearchHistoryAdapter? = null
    /**
     * Holds codes oldest first in insertion order, and each code appears at most once. It stays
     * null until initView.
     */
    private var searchHistory:MutableList<String>? = null

    override fun layoutId(): Int {
        return R.layout.activity_main_search
    }

    override fun initData() {

    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_qr).setVisibility(View.VISIBLE)
        StatusBarUtils.setColor(this, Color.parseColor("#2C68FF"))
        StatusBarUtils.setLightMode(this, false)
        StatusBarUtils.setPaddingTop(this, findViewById(R.id.iv))
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_qr).setOnClickListener(this)
        // The same cache key is written by the clear handler and by searchSn. When nothing is
        // cached the list is null, and it is replaced below by an empty list.
        searchHistory = CacheUtils.getList<String>("key_sn_search_history")
        if (searchHistory == null) {
            searchHistory = ArrayList<String>()
        }
        // Only toggles the list, the empty hint and the clear button. It can run before the
        // adapter exists because it never touches the adapter.
        updateHistoryVisibility()
        findViewById<RecyclerView>(R.id.rv_sn_his).layoutManager = LinearLayoutManager(this)
        historyAdapter = SearchHistoryAdapter()
        findViewById<RecyclerView>(R.id.rv_sn_his).adapter = historyAdapter
        findViewById<TextView>(R.id.tv_title__2).setText("搜索历史")
        findViewById<TextView>(R.id.tv_clear).setOnClickListener(this)
        findViewById<EditText>(R.id.et_worker_search).setOnEditorActionListener(

            //搜索事件
            TextView.OnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    // The keyboard search/done action only hides the keyboard. The query itself is
                    // started from tv_search.
                    val esn = findViewById<EditText>(R.id.et_worker_search)
                    closeKeyBord(esn,this)
                    return@OnEditorActionListener true
                }
                return@OnEditorActionListener false
            })

    }

    override fun start() {}

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_action_back -> onBackPressed()
            // The dialog callback empties the in-memory list and stores an empty list under the
            // history key, so the clear survives restarts.
            R.id.tv_clear -> ConfirmDialog().showDoubleDialog(this@MainSearchSnActivity, object : ConfirmDialog.OnCompleteListener{
                override fun onClickComplete(content: String?, btn: String?) {
                    searchHistory?.clear()
                    CacheUtils.putList<String>("key_sn_search_history", ArrayList<String>())
                    historyAdapter?.notifyDataSetChanged()
                }
            }, "取消", "确定", "确定清空历史记录？", "").show()
            R.id.iv_qr -> {
                val intent = Intent(
                    this,
                    QRCodeScanActivity::class.java
                )
                intent.putExtra(
                    "intent_data",
                    QRCodeScanActivity.MODE_AUTO
                )
                // The scanned text comes back in onActivityResult under the same request code.
                startActivityForResult(intent, Constact.REQUEST_QRCODE)
            }

            R.id.tv_search ->{
                val esn = findViewById<EditText>(R.id.et_worker_search).getText().toString()
                searchIfNotEmpty(esn)

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the OK result and the matching request code are required, so other results are
        // ignored. The scanned text is put into the field first, so the field shows the code that
        // was searched.
        if (resultCode == RESULT_OK && requestCode == Constact.REQUEST_QRCODE) {
            val result = data?.getStringExtra("result_qrcode")
            result?.let {
                findViewById<EditText>(R.id.et_worker_search).setText(result)
                searchIfNotEmpty(result)
            }
        }
    }

    /**
     * TextUtils.isEmpty rejects only an empty string, so a code of spaces is still sent.
     */
    private fun searchIfNotEmpty(esn: String){
        if (TextUtils.isEmpty(esn)) return
        searchSn(esn)
    }

    private fun updateHistoryVisibility() {
        if (searchHistory!!.size == 0) {
            findViewById<RecyclerView>(R.id.rv_sn_his).setVisibility(View.GONE)
            findViewById<View>(R.id.tv_empty).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_clear).setVisibility(View.GONE)
        } else {
            findViewById<RecyclerView>(R.id.rv_sn_his).setVisibility(View.VISIBLE)
            findViewById<View>(R.id.tv_empty).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_clear).setVisibility(View.VISIBLE)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun searchSn(sn: String) {
        // Asks for the first page of 10 results. Only the returned count is used below.
        val param = mapOf(
            "devsno" to sn,
            "currentPage" to "1",
            "pageSize" to 10
        )
        showLoadingDialog("搜索中", false)
        UserApiHolder().userApi.searchKuCunDev(RetrofitManager.mapToRequestBody(param))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<ResponseList>() {
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortShow(errorMsg)
                }

                override fun handleData(data: ResponseList) {

                    hideLoadingDialog()

                    // count > 0 means at least one device matched. A code that is already present
                    // is not added again and keeps its old position, so a repeat search does not
                    // move it to the top. The cache receives a toList() snapshot of the list.
                    if(data.count>0){
                        if (!searchHistory!!.contains(sn)) {
                            searchHistory?.add(sn)
                            CacheUtils.putList(
                                "key_sn_search_history",
                                searchHistory!!.toList()
                            )

                        }
                        openProductDetail("Productdetail", sn)
                        updateHistoryVisibility()
                        historyAdapter?.notifyDataSetChanged()
                    }else{
                        // A zero count leaves the history unchanged.
                        shortShow("未找到该串码的信息");
                    }

                }

            })

    }
    /**
     * The page name, code, base URL and token are pushed to Flutter over the method channel before
     * the activity on the cached engine "my_engine_id" is started. Both search hits and history
     * taps end here.
     */
    private fun openProductDetail(flutterRouter:String,devNo: String){
        val token = SpUtils.getToken("login_user_authorization")
        val baseUrl = Constact.getBaseUrl()

        val map1 = mapOf(
            "pageName" to flutterRouter,//页面名称
            "desno" to devNo,
            "baseUrl" to baseUrl,
            "token" to token
        )
        //调用Flutter界面
        MyApplication.instance.getMethodChannel().invokeMethod("initPage", map1)
        val intent: Intent = MyFlutterActivity.withCachedEngine("my_engine_id").build(this)
        startActivity(intent)
    }

    inner class SearchHistoryAdapter : RecyclerView.Adapter<SearchHistoryHolder>(){
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): SearchHistoryHolder {
            return SearchHistoryHolder(
                LayoutInflater.from(this@MainSearchSnActivity).inflate(
                    R.layout.item_main_search_history,
                    parent,
                    false
                )
            )
        }

        /**
         * The row count is capped at 20. For example, 25 stored codes give 20 rows.
         */
        override fun getItemCount(): Int {
            return if(searchHistory==null) 0 else {
                if(searchHistory!!.size<=20) searchHistory!!.size
                else 20
            }
        }

        override fun onBindViewHolder(
            holder: SearchHistoryHolder,
            position: Int
        ) {
            // Each bind reverses a copy of the list, so position 0 is the newest code. With [a, b,
            // c], position 0 shows c. With 25 entries only the 20 newest appear, but all 25 stay
            // stored.
            holder.getNameView()!!.setText(searchHistory!!.reversed()[position])
            holder.itemView.setOnClickListener {
               onItemClick(holder)
            }

        }

        /**
         * Takes the code from the row's text and opens the detail page directly, with no new
         * search and no change to the history.
         */
        private fun onItemClick(holder:SearchHistoryHolder){
            val name = holder.getNameView()
            openProductDetail("Productdetail",name?.text.toString())
        }
    }
    /**
     * Looks up tv_name once per inflated row so binding does not repeat the search.
     */
    class SearchHistoryHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        private var nameView: TextView? = null

        init {
            nameView = itemView.findViewById(R.id.tv_name)
        }

        fun getNameView(): TextView? {
            return nameView
        }

        fun setNameView(nameView: TextView?) {
            this.nameView = nameView
        }
    }
}
