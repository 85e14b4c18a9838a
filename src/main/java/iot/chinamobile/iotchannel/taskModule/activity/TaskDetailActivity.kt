/*
 * Shows one employee's task. It fetches the task by taskEmployeeId, fills in the header, renders
 * the HTML body in a WebView and lists remarks grouped by day in a RecyclerView. loadTaskDetail is
 * the only refresh path. It runs on start, after RemarkActivity returns RESULT_OK from an add or
 * an edit, and after a remark is deleted. bindTask rebuilds the shared remarkGroups list from
 * scratch on every load and gives it to a new TaskRemarkAdapter. Marking the task complete ends
 * with a dialog whose button posts an EventBus event and closes the screen.
 */
package iot.chinamobile.iotchannel.taskModule.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.recyclerview.widget.LinearLayoutManager
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import com.nanchen.compresshelper.StringUtil
import app.state.MessageEvent
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.taskModule.adapter.TaskRemarkAdapter
import iot.chinamobile.iotchannel.taskModule.api.TaskManger
import iot.chinamobile.iotchannel.taskModule.fragment.TaskListFragment
import iot.chinamobile.iotchannel.taskModule.model.Remarks
import iot.chinamobile.iotchannel.taskModule.model.TaskBean
import iot.chinamobile.iotchannel.taskModule.model.TaskRemarksBean
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import kotlinx.android.synthetic.main.activity_task_detail.*
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date
import java.util.Locale

class TaskDetailActivity: BaseActivity(),View.OnClickListener,
    TaskRemarkAdapter.RemarkActionListener,
    ConfirmDialog.OnCompleteListener {

    /**
     * Replaced by a new instance in every bindTask, never updated in place.
     */
    private var adapter: TaskRemarkAdapter? = null
    /**
     * Day buckets of remarks, cleared and refilled by each bindTask; the adapter holds this same
     * list.
     */
    private var remarkGroups = ArrayList<TaskRemarksBean>();
    /**
     * Key for every request made here; when it is null, loading and completing only show a toast
     * and send nothing.
     */
    private var employeeId : String? = null
    private var endTime : String? = null
    /**
     * Compared with TaskListFragment.statusAll in initView to decide whether the complete button
     * is active.
     */
    private var taskType : String? = null

    /**
     * Shared by the add and edit remark launches, so a successful result from either one triggers
     * the same reload.
     */
    private var requestCode = 531

    /**
     * Sent as the TYPE extra to RemarkActivity so it can tell an add (3) from an edit (4).
     */
    companion object{
        var addRemarkType = 3
        var updateRemarkType = 4
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled results, so the task is only refetched when RemarkActivity reports a
        // change.
        if(requestCode == this.requestCode && resultCode == RESULT_OK){
            loadTaskDetail()
        }
    }

    override fun initData() {
        employeeId = intent.getStringExtra("taskEmployeeId")
        taskType = intent.getStringExtra("iot.chinamobile.iotchannel.constants.TYPE")
        endTime = intent.getStringExtra("endTime")

        iv_action_back.setOnClickListener(this)
        tv_add_remark.setOnClickListener(this)
        tv_complete.setOnClickListener(this)
    }

    override fun initView() {
        tv_other_title.text = "任务详情"
        // Only a task opened with the statusAll type can be completed; any other type, including
        // null, shows a disabled "已完成" button. The cast requires the button background to be a
        // GradientDrawable.
        if(taskType == TaskListFragment.statusAll){
            tv_complete.text = "标记完成"
            tv_complete.isEnabled = true;
            val myDrawable = tv_complete.background as GradientDrawable
            myDrawable.setColor(Color.parseColor("#33D493"))
            tv_complete.setBackground(myDrawable)
        }else{
            tv_complete.text = "已完成"
            tv_complete.isEnabled = false;
            val myDrawable = tv_complete.background as GradientDrawable
            myDrawable.setColor(Color.parseColor("#FF2C68FF"))
            tv_complete.setBackground(myDrawable)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_task_detail
    }

    override fun start() {
        loadTaskDetail()
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.iv_action_back -> this.onBackPressed()
            R.id.tv_add_remark -> {
                val intent : Intent = Intent(this, RemarkActivity::class.java)
                // An add carries only the employee task key, while an edit (onDetailUpdateClick)
                // carries the remark's remarksId instead.
                intent.putExtra("iot.chinamobile.iotchannel.constants.TYPE", TaskDetailActivity.addRemarkType)
                intent.putExtra("taskEmployeeId", employeeId)
                this.startActivityForResult(intent, requestCode)
            }
            R.id.tv_complete -> {
                markComplete()
            }
        }
    }

    private fun markComplete() {
        if (employeeId != null) {
            showLoadingDialog("请求中", true)
            val map = mutableMapOf<String, String>()
            map.put("taskEmployeeId", employeeId!!)
            // The endTime intent extra is sent back unchanged together with the key.
            map.put("endTime", endTime!!)
            TaskManger.taskApi.completeTask(RetrofitManager.mapToRequestBody(map))
                .compose(IoMainScheduler())
                .subscribe(object :ResponseObserver<Any>(){
                    override fun showError(errorMsg: String) {
                        hideLoadingDialog()
                        shortLongShow(errorMsg)
                    }

                    override fun handleData(data: Any) {
                        hideLoadingDialog()
                        // This activity is the dialog listener, so pressing 确定 runs
                        // onClickComplete, which posts the event and finishes.
                        ConfirmDialog().showSingleDialog(this@TaskDetailActivity,this@TaskDetailActivity, "确定", "已标记为完成").show()
                    }
                })
        }else{
            shortLongShow("taskEmployeeId为空")
        }
    }

    override fun onDetailDeleteClick(taskBean: Remarks) {
        // A separate anonymous listener handles this confirmation, so confirming a delete never
        // reaches this activity's onClickComplete and the screen stays open.
        ConfirmDialog().showDoubleDialog(this, object : ConfirmDialog.OnCompleteListener {
            override fun onClickComplete(content: String?, btn: String?) {
                showLoadingDialog("删除中", true)
                val map = mutableMapOf<String, String>()
                map.put("remarksId", taskBean.remarksId!!)
                TaskManger.taskApi.deleteRemarks(RetrofitManager.mapToRequestBody(map))
                    .compose(IoMainScheduler())
                    .subscribe(object :ResponseObserver<Any>(){
                        override fun showError(errorMsg: String) {
                            hideLoadingDialog()
                            shortLongShow(errorMsg)
                        }

                        override fun handleData(data: Any) {
                            hideLoadingDialog()
                            // Refetching the whole task rebuilds the day groups, so a day left
                            // with no remarks no longer appears.
                            loadTaskDetail()
                        }
                    })

            }
        }, "取消", "确定", "是否确定删除该备注？").show()
    }

    override fun onDetailUpdateClick(taskBean: Remarks) {
        val intent : Intent = Intent(this, RemarkActivity::class.java)
        intent.putExtra("iot.chinamobile.iotchannel.constants.TYPE", TaskDetailActivity.updateRemarkType)
        intent.putExtra("remarksId", taskBean.remarksId)
        this.startActivityForResult(intent, requestCode)
    }

    /**
     * Shows a loading dialog, posts the key as a request body through IoMainScheduler, and then
     * either toasts the error or binds the returned TaskBean; both paths close the dialog.
     */
    fun loadTaskDetail(){
        if (employeeId != null) {
            showLoadingDialog("查询中", true)
            val map = mutableMapOf<String, String>()
            map.put("taskEmployeeId", employeeId!!)
            TaskManger.taskApi.taskDetailByEmployee(RetrofitManager.mapToRequestBody(map))
                .compose(IoMainScheduler())
                .subscribe(object :ResponseObserver<TaskBean>(){
                    override fun showError(errorMsg: String) {
                        shortLongShow(errorMsg)
                        hideLoadingDialog()
                    }

                    override fun handleData(data: TaskBean) {
                        hideLoadingDialog()
                        bindTask(data)
                    }
                })
        }else{
            shortLongShow("taskEmployeeId为空")
        }
    }

    private fun bindTask(data: TaskBean) {
        tv_title.text = data?.taskName
        tv_create_name.text = "发布人  "+data?.createUserName
        // Both times must be non-null; formatDateTime drops the seconds, or yields an empty string
        // when parsing fails.
        tv_time.text = "起止时间  "+formatDateTime(data.startTime!!)+" - "+formatDateTime(data.endTime!!)

        loadRichText(webview, data.taskContent.taskContent)
        remarkGroups.clear();
        data.remarks
        // First pass: maps each remark's createTime to its yyyy-MM-dd day and keeps each day once,
        // so five remarks spread over two days produce two empty groups.
        Observable.fromIterable(data.remarks)
             .map(RemarkDateMapper())
             .distinct()
             .subscribe { s -> addRemarkGroup(this,s) }

        // Second pass: puts each remark into the first group whose date is a substring of its
        // createTime. The return leaves accept for that remark only, so a remark lands in at most
        // one group, and a remark that matches no group is not listed.
        Observable.fromIterable(data.remarks)
             .subscribe(object : Consumer<Remarks>{
                  override fun accept(t: Remarks?) {
                      for (bean in remarkGroups){
                          if(t != null && t.createTime!!.contains(bean.remarkDate!!)){
                              bean.remarkList.add(t);
                              return;
                          }
                      }
                  }
              })

        // Orders days oldest first. A pair that fails to parse compares as 1, and equal dates
        // cannot occur because distinct kept each day once.
        remarkGroups.sortWith(Comparator { bean, bean1 ->
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                val dt1: Date = sdf.parse(bean?.remarkDate!!)
                val dt2: Date = sdf.parse(bean1?.remarkDate!!)
                if (dt1.compareTo(dt2) < 0) {
                    return@Comparator -1
                } else {
                    return@Comparator 1
                }
            } catch (e: Exception) {
                return@Comparator 1
            }
        })

        adapter = TaskRemarkAdapter(this, remarkGroups, R.layout.item_task_detail, this)
        rv_task_detail.layoutManager = LinearLayoutManager(this)
        rv_task_detail.adapter = adapter
    }

    /**
     * Creates an empty group for day s only when StringUtil.isEmpty does not reject it; the second
     * pass in bindTask fills its list.
     */
    private fun addRemarkGroup(activity : TaskDetailActivity,s :String?){
         if (!StringUtil.isEmpty(s)) {
             val lis = ArrayList<Remarks>()
             val bean = TaskRemarksBean(s!!, lis);
             activity.remarkGroups.add(bean);
         }
    }

    private fun loadRichText(webView: WebView, richTxt: String) {
        // JavaScript must be on for the image-resizing script injected after load; the mixed
        // content mode lets the page load some insecure subresources as a browser would.
        webView.getSettings().setJavaScriptEnabled(true)
        webView.getSettings().setDomStorageEnabled(true)
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs after each page load so images in the task body never exceed the view
                // width.
                fitImagesToWidth(view!!)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String
            ): Boolean {
                // Web links open in another app through ACTION_VIEW, and any other scheme loads in
                // this WebView. Returning true in both cases stops the default handling.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                    )
                    return true
                }
                view?.loadUrl(url)
                return true
            }
        })
        // Loads the HTML string against a fixed https base URL, so relative links and resources in
        // the task body resolve against it.
        webview.loadDataWithBaseURL("https://www.portal.example/", richTxt, "text/html", "UTF-8", null);
    }

    /**
     * Turns a remark's yyyy-MM-dd HH:mm:ss createTime into its yyyy-MM-dd day. A null or
     * unparseable time yields an empty string instead of breaking the stream.
     */
    class RemarkDateMapper : Function<Remarks, String> {
        override fun apply(t: Remarks): String {
            return try {
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(sdf.parse(t.createTime!!))
            } catch (e: Exception) {
                ""
            }
        }
    }

//限制网页中图片宽度不超过页面宽度
    private fun fitImagesToWidth(webView: WebView) {
        // Sets max-width 100% and auto height on every img, so each image fits the page width and
        // keeps its aspect ratio.
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++) " +
                " {" +
                "var img = objs[i]; " +
                "  " +
                "    img.style.maxWidth = '100%'; img.style.height = 'auto'; " +
                " }" +
                "})()")
    }

    /**
     * Reached only from the single dialog shown after a successful complete request, because the
     * delete dialog uses its own listener.
     */
    override fun onClickComplete(content: String?, btn: String?) {
        EventBus.getDefault().post(MessageEvent(1))
        finish()
    }

    /**
     * Drops the seconds, so a time of 09:15:42 becomes 09:15; any parse failure, including a wrong
     * pattern, gives an empty string.
     */
    private fun formatDateTime(time: String): String {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(sdf.parse(time))
        } catch (e: Exception) {
            ""
        }
    }
}
