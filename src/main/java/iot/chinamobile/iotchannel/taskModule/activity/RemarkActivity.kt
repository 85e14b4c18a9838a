/*
 * Collects a task remark and either creates or edits it on the server through TaskManger.taskApi,
 * depending on the type passed in the launching intent. initData reads the three intent extras and
 * wires the buttons; onClick validates the input and picks updateRemark or addRemark. Both
 * requests show a loading dialog, then an error toast or a success dialog. The leave prompt and
 * the success dialog both report back through onClickComplete, which closes the screen.
 */
package iot.chinamobile.iotchannel.taskModule.activity

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler

import com.nanchen.compresshelper.StringUtil

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.taskModule.api.TaskManger
import iot.chinamobile.iotchannel.widget.FilterEditText
import iot.chinamobile.iotchannel.widget.ConfirmDialog

class RemarkActivity : BaseActivity(), View.OnClickListener, ConfirmDialog.OnCompleteListener {
    override fun initData() {
        taskEmployeeId = intent.getStringExtra("taskEmployeeId")
        // Defaults to 3 when the extra is absent; the value only matters when compared with
        // TaskDetailActivity.addRemarkType in onClick.
        taskType = intent.getIntExtra("iot.chinamobile.iotchannel.constants.TYPE", 3)
        remarksId = intent.getStringExtra("remarksId")

        (findViewById(R.id.remark_btn) as TextView).setOnClickListener(this)
        (findViewById(R.id.iv_action_back) as ImageView).setOnClickListener(this)

    }

    override fun initView() {
        (findViewById(R.id.titleText) as TextView).setText("填写（修改）备注")
    }

    override fun layoutId(): Int {
        return R.layout.activity_remark
    }

    override fun start() {

    }

    override fun onClick(view: View?) {

        when(view?.id){
            R.id.remark_btn ->{
                // Only emptiness is checked here; the 255-character limit in the message is not
                // tested in this method.
                if (StringUtil.isEmpty((findViewById(R.id.remarkInput) as FilterEditText).text.toString())){
                    shortLongShow("请输入任务备注，不超过255字")
                    return
                }
                // Only the "add" type creates a new remark; every other type edits an existing one
                if (taskType!=TaskDetailActivity.addRemarkType){
                    updateRemark()
                }else{
                    addRemark()
                }
            }

            R.id.iv_action_back ->{
                // Confirming this dialog calls onClickComplete, which finishes the activity and
                // discards the typed text.
                ConfirmDialog().showDoubleDialog(this, this, "取消","确定","离开后，修改内容不保存 \n确定离开？").show()

            }
        }

    }

    /**
     * Both the leave prompt and the success dialogs call back here, so every path out through a
     * dialog returns RESULT_OK, whether or not a remark was saved.
     */
    override fun onClickComplete(content: String?, btn: String?) {
        setResult(Activity.RESULT_OK)
        finish()
    }


    private var taskEmployeeId:String?=null
    /**
     * Stays null if initData has not run; since null never equals addRemarkType, a click would
     * then take the update path.
     */
    private var taskType:Int?=null
    private var remarksId:String?=null

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key, so the activity stays open until the confirm
        // dialog is accepted.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            ConfirmDialog().showDoubleDialog(this, this, "取消","确定","离开后，修改内容不保存 \n确定离开？").show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    private fun updateRemark() {
        // Editing needs an existing remark's id; without it no request is sent.
        if(remarksId==null){
            shortLongShow("remarksId不能为空")
            return
        }
        showLoadingDialog("修改中",true)
        val map = mutableMapOf<String, Any?>()
        map.put("remarksId", remarksId)
        map.put("remarksContent",(findViewById(R.id.remarkInput) as FilterEditText).text.toString())

        // The map becomes the JSON request body; on success, the single dialog's button leads to
        // onClickComplete.
        TaskManger.taskApi.updateRemarks(RetrofitManager.createJsonBody(map)).compose(IoMainScheduler()).subscribe(object : ResponseObserver<Any>() {
            override fun showError(errorMsg: String) {
                hideLoadingDialog()
                shortLongShow(errorMsg)

            }

            override fun handleData(data: Any) {
                hideLoadingDialog()
                ConfirmDialog().showSingleDialog(this@RemarkActivity, this@RemarkActivity, "确定", "修改备注成功").show()
            }
        })
    }
    private fun addRemark() {
        // Adding needs the employee task id; a missing id only shows a toast and sends nothing.
        if (taskEmployeeId != null){
            showLoadingDialog("添加中",true)
            val map = mutableMapOf<String, Any?>()
            map.put("taskEmployeeId", taskEmployeeId)
            map.put("remarksContent",(findViewById(R.id.remarkInput) as FilterEditText).text.toString())

            TaskManger.taskApi.addRemarksByEmployee(RetrofitManager.createJsonBody(map)).compose(IoMainScheduler()).subscribe(object : ResponseObserver<Any>() {
                override fun showError(errorMsg: String) {
                    shortLongShow(errorMsg)
                    hideLoadingDialog()
                }

                override fun handleData(data: Any) {
                    hideLoadingDialog()
                    ConfirmDialog().showSingleDialog(this@RemarkActivity, this@RemarkActivity, "确定", "填写备注成功").show()
                }
            })
        }else{
            shortLongShow("taskEmployeeId为空")
        }

    }
}
