/*
 * Shows a title bar above a tab view of three MessageListFragment instances that differ only in
 * the integer "type" argument each receives. initView builds the fragments and passes them, with
 * the R.array.tab_message titles, to TabLayoutView.setupTabs, which pairs fragments and titles by
 * position. The back arrow closes the activity through onClick. start and initData do nothing.
 */
package iot.chinamobile.iotchannel.messageModule.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import pritania.kotlin.netlibrary.base.BaseActivity

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.messageModule.fragment.MessageListFragment
import iot.chinamobile.iotchannel.widget.TabLayoutView

class MessageActivity : BaseActivity(), View.OnClickListener {
    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_message
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_action_title).text = "工作通知"
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        // The order of adding sets the tab order, with types -1, 1 and then 0. The titles in
        // R.array.tab_message must be in the same order.
        val listMessageType = ArrayList<Fragment>()
        val fragmentMessageAll = MessageListFragment().apply {
            arguments = Bundle().apply {
                putInt("type", -1)
            }
        }
        listMessageType.add(fragmentMessageAll)
        val fragmentMessageRead = MessageListFragment().apply {
            arguments = Bundle().apply {
                putInt("type", 1)
            }
        }
        listMessageType.add(fragmentMessageRead)
        val fragmentMessageUnread = MessageListFragment().apply {
            arguments = Bundle().apply {
                putInt("type", 0)
            }
        }
        listMessageType.add(fragmentMessageUnread)
        findViewById<TabLayoutView>(R.id.tab_layout_view).setupTabs(
            listMessageType,
            this.resources.getStringArray(R.array.tab_message).toList(),
            this
        )
    }

    override fun initData() {

    }

    /**
     * v is nullable, so a null view fails the id check and does not finish the screen.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.iv_action_back) {
            finish()
        }
    }
}
