/*
 * Shows one year's remuneration as a monthly list. The year label drives a POST for the month
 * totals, and the response fills in the totals and a list of months running from December down to
 * January. monthList is the same ArrayList handed to MonthListAdapter, so clearing and refilling
 * it in handleData changes what the adapter holds. rewardActivity must be set before loadData
 * runs, because the request's orderChannel comes from its currentCode. Tapping a month opens
 * RewardPayListActivity for that month.
 */
package iot.chinamobile.iotchannel.remunerationModule.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseFragment
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationModule.activity.RewardPayActivity
import iot.chinamobile.iotchannel.remunerationModule.activity.RewardPayListActivity
import iot.chinamobile.iotchannel.remunerationModule.adapter.MonthListAdapter
import iot.chinamobile.iotchannel.remunerationModule.api.RemunerationManager
import iot.chinamobile.iotchannel.remunerationModule.model.MonthListBean
import iot.chinamobile.iotchannel.remunerationModule.model.RewardMonthBean
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import iot.chinamobile.iotchannel.widget.YearPickerDialogs

import reward.MoneyFormatter

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class RewardMonthFragment : BaseFragment(),
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        MonthListAdapter.MonthClickListener {

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var adapter: MonthListAdapter? = null
    /**
     * Set in onActivityCreated by casting the host, so hosting this fragment in any other activity
     * throws a ClassCastException there.
     */
    private var rewardActivity: RewardPayActivity? = null
    /**
     * Only its year is read, and it stays the year at creation; it seeds the year label and the
     * picker's starting value.
     */
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * The adapter receives this list by reference, so reassigning the field would leave the
     * adapter holding the old list; only its contents are replaced.
     */
    private var monthList: ArrayList<MonthListBean> = ArrayList()

    override fun layoutId(): Int {
        return R.layout.fragment_count_month
    }

    private fun setupRecyclerView() {
        val smartRecyclerView = view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!
        // The swipe layout and its recycler are inflated from a separate layout and handed to
        // SmartRecyclerView as its content view, with bottom loading off since one year's data
        // arrives in a single call.
        val loadView = LayoutInflater.from(smartRecyclerView.context)
                .inflate(R.layout.view_swiperefresh, null)
        swipeRefreshLayout = loadView.findViewById(R.id.mSwipeRefreshLayout)
        swipeRefreshLayout!!.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout!!.setOnRefreshListener(this)
        val recyclerView = loadView.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The adapter is null when the fragment has no context; it is also given the current month
        // as yyyyMM, for example 202405.
        adapter = context?.let {
            MonthListAdapter(it, monthList, R.layout.item_reward_month,
                    this@RewardMonthFragment, SimpleDateFormat("yyyyMM", Locale.CHINA).format(Date()))
        }
        recyclerView.adapter = adapter
        val smartRecyclerView1 = view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!
        smartRecyclerView1.setLoadingViewRes(R.layout.view_list_loading)
                .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
                .setContentView(loadView, recyclerView)
                .setBottomLoadEnabled(false)
                .setupRecyclerView()
    }

    private fun onYearSelected(year: Int) {
        val textView = view?.findViewById<TextView>(R.id.tv_year)
        // The label is the only store of the chosen year, and loadData reads it back, so it has to
        // be set before the call.
        textView?.text = "$year"
        loadData()
    }

    override fun loadData() {
        val userBean = MyApplication.getInstance().getUserBean()
        if (userBean == null) {
            showToast("用户信息有误，请稍后重试")
            return
        }
        // Null when the host activity or its current code is missing, in which case the map holds
        // null for orderChannel.
        val remunetationOrderSyscode = rewardActivity?.currentCode?.code
        val request = mapOf(
            "year" to view?.findViewById<TextView>(R.id.tv_year)!!.text.toString(),
            "orderChannel" to remunetationOrderSyscode,
            "userId" to userBean.id
        )
        val body = RetrofitManager.mapToRequestBody(request)
        RemunerationManager.remunerationApi.fetchMonthTotal(body)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<RewardMonthBean>() {
                override fun showError(errorMsg: String) {
                    // A missing tvTotal means the view is gone, for example when the fragment was
                    // destroyed before the response arrived, so the callback does nothing.
                    if (view?.findViewById<TextView>(R.id.tvTotal) == null)
                        return
                    this@RewardMonthFragment.showToast(errorMsg)
                    view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!.finishLoad(1)
                    swipeRefreshLayout!!.isRefreshing = false
                }

                override fun handleData(data: RewardMonthBean) {
                    if (view?.findViewById<TextView>(R.id.tvTotal) == null)
                        return
                    monthList.clear()

                    // Both totals go through MoneyFormatter. Below Android N the yen sign is a
                    // literal, because the flags overload of Html.fromHtml needs API 24.
                    view?.findViewById<TextView>(R.id.tvTotal)!!.text = "/" + MoneyFormatter.formatAmount(data.totalRemunation)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        view?.findViewById<TextView>(R.id.tvYearTotal)!!.text = "${Html.fromHtml("&yen;", Html.FROM_HTML_MODE_LEGACY)}" + MoneyFormatter.formatAmount(data.yearTotalRemunation)
                    } else {
                        view?.findViewById<TextView>(R.id.tvYearTotal)!!.text = "￥" + MoneyFormatter.formatAmount(data.yearTotalRemunation)
                    }
                    // Twelve placeholders from December to January, each with zero orders and
                    // "0.00". For year 2024, i = 1 gives 12月 and dateStr 202412.
                    val mlist = ArrayList<MonthListBean>()
                    for(i in 1..12) {
                        val month = "${13 - i}月"
                        val dateStr = view?.findViewById<TextView>(R.id.tv_year)!!.text.toString() +
                                String.format("%02d", 13 - i)
                        mlist.add(MonthListBean(
                                month,
                                dateStr,
                                0,
                                "0.00"
                        ))
                    }
                    val billByMonthDetailAppInfos = data.subOrderBillByMonthDetailAppInfos
                    if (!billByMonthDetailAppInfos.isNullOrEmpty()) {
                        // A server entry overwrites the placeholder whose billOwnerMonth matches;
                        // months without an entry stay at zero, and when entries repeat, the last
                        // one wins.
                        for (a in mlist) {
                            for (b in billByMonthDetailAppInfos) {
                                if (a.billOwnerMonth == b.billOwnerMonth) {
                                    a.orderNum = b.orderNum
                                    a.monthTotalRemunation = b.monthTotalRemunation
                                }
                            }
                        }
                    }

                    val sdf = SimpleDateFormat("yyyyMM", Locale.CHINA)
                    // Formatting and then parsing truncates now to midnight on the first of the
                    // month, so any time in May 2024 gives the same value as the 202405 entry.
                    val currentMonth = sdf.parse(sdf.format(Date()))!!.time
                    val tempList = mlist.filter {
                        val month = sdf.parse(it.billOwnerMonth)!!.time
                        // The inner month <= currentMonth cannot hold once month > currentMonth,
                        // so this keeps every month up to the current one and later months only
                        // when orderNum is not 0. In May 2024, 202406 with 0 orders is dropped,
                        // while every month of 2023 stays.
                        return@filter !(month > currentMonth &&
                                (month <= currentMonth || it.orderNum == 0)) // 当月及以前的月份全部保留, 当月以后的月份需要orderNum != 0
                    }

                    monthList.addAll(tempList)
                    view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!.finishPaging(1)
                    // The spinner is also cleared in showError, so a pull-to-refresh ends on
                    // either outcome while the view exists.
                    swipeRefreshLayout!!.isRefreshing = false
                }

            })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast and assignment come before loadData because the request reads currentCode from
        // rewardActivity.
        rewardActivity = activity as RewardPayActivity
        loadData()
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        when (v?.id) {
            // The picker opens at calendar's year, not at the year currently shown; the chosen
            // year goes through onYearSelected.
            R.id.tv_year -> // 选择年份
                YearPickerDialogs.YearPickerBuilder(context, calendar.get(Calendar.YEAR).toString())
                        .setListener{ year: Int ->
                            onYearSelected(year)
                        }.create()
                        .show()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Seeds the label with the current year before the recycler is set up; loadData later
        // reads this text with !!.
        val tvYear = view?.findViewById<TextView>(R.id.tv_year)!!
        tvYear.text = "${calendar.get(Calendar.YEAR)}"
        tvYear.setOnClickListener(this)
        initRecycler()
    }

    private fun initRecycler() {
        setupRecyclerView()
    }

    override fun onRefresh() {
        // Pull-to-refresh reloads whatever year the label currently shows.
        loadData()
    }

    override fun onMonthClick(data: MonthListBean) {
        val intent = Intent(rewardActivity, RewardPayListActivity::class.java)
        intent.putExtra("intent_data", data)
        intent.putExtra("sysCode", rewardActivity?.currentCode)
        // Started from the activity with request code 18, so the result goes to
        // RewardPayActivity's onActivityResult, not to this fragment; the month bean and the
        // current code travel as extras.
        rewardActivity?.startActivityForResult(intent, 18)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
