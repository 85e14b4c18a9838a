/*
 * Lets the user browse an organization tree one level at a time in an AlertDialog and pick one
 * entry. Each level is fetched from findOwnDepartments by parent id, with an empty id for the
 * root, and it replaces orgList, which backs the list adapter. parentStack remembers which parent
 * id to reload on back, and the loading flag blocks overlapping requests and back presses.
 * curSelected holds the index of the checked row, which the confirm button passes to the listener.
 * Call setClickListener before the user confirms, since confirmation does nothing without a
 * listener.
 */
package iot.chinamobile.iotchannel.widget

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.ToastUtils

import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.areaInfoModule.api.AreaManager
import iot.chinamobile.iotchannel.areaInfoModule.bean.OrgSelectModel

import java.util.Stack

class OrgSelectDialog {
    class OrgSelectDialogBuilder(var context: Context) {
        private val orgList = ArrayList<OrgSelectModel>()
        private val parentStack = Stack<String>()
        private var dialog: AlertDialog? = null
        private var listView: ListView? = null
        /**
         * Index into orgList of the checked row, or -1. It is set when a selected row is bound and
         * reset whenever a new level loads.
         */
        private var curSelected = -1
        private var loading = false
        private var listener: OrgSelectDialogBuilder.OrgSelectListener? = null
        private var adapter: OrgTreeAdapter? = null

        fun buildDialog(): AlertDialog {
            val v = LayoutInflater.from(context).inflate(R.layout.layout_org_list, null)
            listView = v.findViewById(R.id.list_org)
            val iv_back = v.findViewById<ImageView>(R.id.iv_back)
            val iv_close = v.findViewById<ImageView>(R.id.iv_close)
            val tv_selected = v.findViewById<TextView>(R.id.tv_selected)
            iv_close.setOnClickListener {
                onCloseClick(it)
            }
            // The root request starts before the adapter exists. handleData dereferences adapter,
            // so this relies on the response arriving after the adapter is attached below.
            loadRootOrgs()
            iv_back.setOnClickListener {
                goBack(it)
            }
            tv_selected.setOnClickListener {
                confirmSelection(it)
            }
            adapter = OrgTreeAdapter()
            listView!!.adapter = adapter
            val dialogBuilder = AlertDialog.Builder(context)
            dialog = dialogBuilder.setView(v)
                    .create()
            // Touches outside do not close the dialog; the close icon and a confirmed selection
            // do.
            dialog!!.setCanceledOnTouchOutside(false)
            return dialog!!
        }

        private fun goBack(view: View) {
            // Does nothing at the root level or while a request is running, so a level is only
            // popped when loadOrgs will actually reload it.
            if (parentStack.isEmpty() || loading)
                return
            loadOrgs(parentStack.pop())
        }

        private fun onCloseClick(view: View) {
            dialog!!.dismiss()
        }

        private fun confirmSelection(view: View) {
            // Nothing is reported until a row is checked and a listener is set. curSelected
            // indexes the level that is currently loaded.
            if (this.listener == null || curSelected == -1) {
                return
            }
            this.listener!!.onOrgSelected(orgList[curSelected])
            dialog!!.dismiss()
        }

        private fun loadRootOrgs() {
            // Without a logged-in user, no request is made and the list stays empty.
            if (MyApplication.getInstance().userBean == null) {
                return
            }
            loadOrgs("")
        }

        fun loadOrgs(parentid: String) {
            // A second call while a request is in flight is dropped. loading is cleared in both
            // callbacks so the next call can proceed.
            if (loading) return
            loading = true
            val map = mapOf<String, Any>(
                    "parentid" to parentid
            )
            val api = AreaManager.areaApi
            api.findOwnDepartments(RetrofitManager.mapToRequestBody(map))
                    .compose(IoMainScheduler())
                    .subscribe(object : ResponseObserver<List<OrgSelectModel>>() {
                        // Replaces the shown level and resets curSelected, so an index from the
                        // previous level cannot point into the new list.
                        override fun handleData(data: List<OrgSelectModel>) {
                            orgList.clear()
                            curSelected = -1
                            orgList.addAll(data)
                            adapter!!.notifyDataSetChanged()
                            loading = false
                        }

                        // On failure the previous level stays on screen and the message is shown
                        // as a toast.
                        override fun showError(errorMsg: String) {
                            ToastUtils.showShort(errorMsg)
                            loading = false
                        }
                    })
        }

        fun setClickListener(clickListener: OrgSelectListener): OrgSelectDialogBuilder {
            this.listener = clickListener
            return this
        }

        interface OrgSelectListener {
            fun onOrgSelected(bean: OrgSelectModel)
        }

        /**
         * Caches the name, check icon and expand icon views of one item_tree row.
         */
        inner class OrgTreeViewHolder(itemView: View) : BaseListAdapter.BaseViewHolder(itemView) {
            var nameView: TextView = itemView.findViewById(R.id.tv)

            var selectedIcon: ImageView = itemView.findViewById(R.id.iv_selected)

            var expandIcon: ImageView = itemView.findViewById(R.id.iv_expand)
        }

        inner class OrgTreeAdapter : BaseListAdapter<BaseListAdapter.BaseViewHolder>() {
            private fun onExpandClick(node: OrgSelectModel, builder: OrgSelectDialogBuilder, i: Int, view: View) {
                // Only rows with children open a deeper level. Example: from the root, tapping A
                // pushes an empty id. Tapping A's child B then pushes B.parentid, which is A's id.
                // Back therefore returns to A's children, and back again returns to the root.
                if (node.childrenCount > 0) {
                    // going back from the first level reloads the root with an empty parent id
                    if (builder.parentStack.size == 0) {
                        builder.parentStack.push("")
                    } else {
                        builder.parentStack.push(node.parentid)
                    }
                    builder.orgList[i].isExpand = !node.isExpand
                    builder.loadOrgs(node.id)
                }
            }

            private fun onCheckClick(builder: OrgSelectDialogBuilder, i: Int, view: View) {
                for (j in builder.orgList.indices) {
                    // The loop leaves row i selected and every other row cleared. curSelected is
                    // updated when the redraw rebinds the checked row.
                    builder.orgList[i].isSelected = true
                    if (i != j) {
                        builder.orgList[j].isSelected = false
                    }
                }
                builder.adapter!!.notifyDataSetChanged()
            }

            /**
             * Listeners are attached on every bind because ListView reuses row views for different
             * positions.
             */
            override fun bindItem(holder: BaseListAdapter.BaseViewHolder, position: Int) {
                val builder = this@OrgSelectDialogBuilder
                val node = getItem(position) as OrgSelectModel
                val treeViewHolder = holder as OrgTreeViewHolder
                treeViewHolder.nameView.text = node.name
                treeViewHolder.itemView.setPadding(0, 0, 0, 0)
                if (node.childrenCount > 0) {
                    builder.orgList[position].isExpand = true
                    treeViewHolder.expandIcon.setImageDrawable(ContextCompat.getDrawable(builder.context, R.mipmap.icon_arrow_down))
                }
                if (node.childrenCount > 0) {
                    treeViewHolder.nameView.setTextColor(Color.parseColor("#FF2C68FF"))
                } else {
                    treeViewHolder.nameView.setTextColor(Color.parseColor("#FF6C6C6C"))
                }
                treeViewHolder.nameView.setOnClickListener {
                    onExpandClick(
                            node,
                            builder,
                            position,
                            it
                    )
                }
                treeViewHolder.selectedIcon.setOnClickListener {
                    onCheckClick(
                            builder,
                            position,
                            it
                    )
                }
                // Binding a selected row is what records its index in curSelected for
                // confirmSelection.
                if (node.isSelected) {
                    builder.curSelected = position
                    treeViewHolder.selectedIcon.setImageDrawable(ContextCompat.getDrawable(builder.context, R.mipmap.icon_blue_checked))
                } else {
                    treeViewHolder.selectedIcon.setImageDrawable(ContextCompat.getDrawable(builder.context, R.mipmap.icon_unfold))
                }
                if (node.childrenCount > 0) {
                    treeViewHolder.expandIcon.visibility = View.VISIBLE
                } else {
                    // INVISIBLE keeps the icon's space, so leaf names stay aligned with parent
                    // names.
                    treeViewHolder.expandIcon.visibility = View.INVISIBLE
                }
            }

            /**
             * Must return OrgTreeViewHolder, since bindItem casts every holder to it.
             */
            override fun createViewHolder(parent: ViewGroup, viewType: Int): BaseListAdapter.BaseViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.item_tree, parent, false)
                val TreeViewHolder = OrgTreeViewHolder(view)
                return TreeViewHolder
            }

            override fun getCount(): Int {
                return orgList.size
            }

            override fun getItem(position: Int): Any {
                return orgList[position]
            }
        }
    }
}
