/*
 * Shows one level of the product class tree and lets the user drill down or mark a childless
 * class. The level-1 instance fetches the full list, caches it under "key_product_type" and shows
 * level-1 classes. Each deeper instance, made by newInstance with a parent classId, reads that
 * cache and shows the parent's children. Tapping a class with children swaps in the next level on
 * the back stack. The select and cancel buttons report to the host activity through
 * FragmentDataSelectInterface.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.base.BaseFragment
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.google.gson.reflect.TypeToken
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.pickOutAndBuy.activity.PickOutBuyActivity
import iot.chinamobile.iotchannel.pickOutAndBuy.api.PickOutAndBuyManager
import iot.chinamobile.iotchannel.pickOutAndBuy.model.ProductTypeBean
import iot.chinamobile.iotchannel.stockPreOutModule.activity.BatchGoodsActivity
import iot.chinamobile.iotchannel.storeManager.activity.StorePickOutBuyActivity
import iot.chinamobile.iotchannel.utils.CacheUtils
import typesupport.ViewHolder

class GoodsTypeSelectFragment : BaseFragment() {

    private var mFragmentManager: FragmentManager? = null
    /**
     * Depth of this list in the tree; 1 is the top and the default when no arguments are given.
     */
    private var level = 0
    private var adapter: BaseRecyclerAdapter<ProductTypeBean>? = null
    /**
     * Position in displayedTypes of the marked childless class, or -1 when nothing is marked.
     */
    private var selectedIndex = -1
    private var listener: FragmentDataSelectInterface? = null
    /**
     * Every class at every level; bindItem searches it to find a row's children.
     */
    private var allTypes = ArrayList<ProductTypeBean>()
    /**
     * Rows shown at this level; cleared and refilled in place, never reassigned.
     */
    private var displayedTypes = ArrayList<ProductTypeBean>()

    override fun layoutId(): Int = R.layout.fragment_goods_type_select

    override fun loadData() {

    }

    override fun initView() {
        val rvGoodsType = requireView().findViewById<RecyclerView>(R.id.rvGoodsType)
        rvGoodsType.layoutManager = LinearLayoutManager(activity)

        // Transactions run on the activity's fragment manager, not a child manager.
        mFragmentManager = requireActivity().supportFragmentManager
        level = 1

        var classId = ""
        arguments?.let {
            level = it.getInt(LEVEL_KEY, 1)
            classId = it.getString(KEY_CLASS_ID, "")
        }
        //只有在第一次的时候List才需要获取网络，后续直接在原有列表中切割
        if (level == 1) {
            // The request completes later, so the adapter below starts with an empty list and
            // handleData fills it.
            loadTypes()
        } else {
            allTypes.clear()
            // Reads the list the level-1 instance cached and keeps entries whose parentId equals
            // the classId argument; with classId "10", only classes whose parentId is "10" are
            // shown.
            allTypes.addAll(CacheUtils.get("key_product_type", ProductTypeListToken().type) as List<ProductTypeBean>)
            displayedTypes.clear()
            for (data in allTypes) {
                if (data.parentId == classId) {
                    displayedTypes.add(data)
                }
            }
        }

        val tvSelect = requireView().findViewById<TextView>(R.id.tvSelect)
        tvSelect.setOnClickListener { onSelectClick(it) }

        val tvCancel = requireView().findViewById<TextView>(R.id.tvCancel)
        tvCancel.setOnClickListener { onCancelClick(it) }

        // Built after the branch above, so at deeper levels the rows are already filled in.
        adapter = GoodsTypeAdapter(requireContext(), displayedTypes)
        rvGoodsType.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadTypes() {
        showLoadingDialog("加载中", false)
        PickOutAndBuyManager.getPickOutAndBuyApi().listProductTypes()
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<ArrayList<ProductTypeBean>>() {
                    override fun handleData(data: ArrayList<ProductTypeBean>) {
                        hideLoadingDialog()
                        // allTypes feeds bindItem's child lookup here; deeper levels read the
                        // cached copy instead.
                        allTypes = data
                        CacheUtils.put("key_product_type", data)
                        displayedTypes.clear()
                        for (d in data) {
                            // Only classes with classTypeLevel 1 are shown at the top level.
                            if (d.classTypeLevel == 1)
                                displayedTypes.add(d)
                        }
                        adapter?.notifyDataSetChanged()
                    }

                    override fun showError(errorMsg: String) {
                        hideLoadingDialog()
                        showToast(errorMsg)
                    }
                })
    }

    private inner class GoodsTypeAdapter constructor(
            context: Context,
            productTypes: ArrayList<ProductTypeBean>
    ) : BaseRecyclerAdapter<ProductTypeBean>(context, productTypes, R.layout.item_goods_type_name) {

        override fun bindItem(holder: ViewHolder, data: ProductTypeBean, position: Int) {
            val types = ArrayList<ProductTypeBean>()
            for (d in allTypes) {
                if (d.parentId == data.classId)
                    types.add(d)
            }
            // isLeaf holds the number of children found in allTypes; nonzero means the row opens a
            // further level, zero means it can be marked.
            val isLeaf = types.size
            val tvGoodsType = holder.getView(R.id.tv_name) as TextView
            tvGoodsType.text = data.className
            if (isLeaf != 0)
                tvGoodsType.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        AppCompatResources.getDrawable(this@GoodsTypeSelectFragment.context!!, R.mipmap.icon_select_type_right),
                        null
                )
            // Childless rows show the tick only at selectedIndex and otherwise have their drawable
            // cleared, so a recycled view does not keep a tick or arrow from an earlier row.
            if (position != -1 && isLeaf == 0) {
                if (position == selectedIndex)
                    tvGoodsType.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            AppCompatResources.getDrawable(this@GoodsTypeSelectFragment.context!!, R.mipmap.icon_goods_type_selected),
                            null
                    )
                else tvGoodsType.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

            // Any tap first clears the mark and redraws the list.
            holder.itemView.setOnClickListener { v ->
                selectedIndex = -1
                notifyDataSetChanged()

                val transaction = mFragmentManager!!.beginTransaction()
                if (isLeaf != 0) {
                    transaction.setBreadCrumbTitle(data.className)
                    // The next instance gets level + 1 and this row's classId as its parent
                    // filter; addToBackStack lets Back return to this level.
                    transaction.replace(R.id.frag_container, newInstance(level + 1, data.classId))
                    transaction.addToBackStack(null)
                    transaction.commit()
                } else {
                    // position is the value captured at bind time and is later used as an index
                    // into displayedTypes.
                    selectedIndex = position
                    notifyDataSetChanged()
                }
            }
        }

    }

    private fun onSelectClick(view: View) {
        // Callbacks go only to these three activity types, each cast to
        // FragmentDataSelectInterface; in any other host the button does nothing.
        if (activity is PickOutBuyActivity || activity is BatchGoodsActivity || activity is StorePickOutBuyActivity) {
            listener = activity as FragmentDataSelectInterface
            // -1 is reported as null; otherwise the marked class is passed.
            selectedIndex.let {
                if (it == -1)
                    listener?.typeSelected(null)
                else listener?.typeSelected(displayedTypes[selectedIndex])
            }
        }
    }

    private fun onCancelClick(view: View) {
        if (activity is PickOutBuyActivity || activity is BatchGoodsActivity || activity is StorePickOutBuyActivity) {
            listener = activity as FragmentDataSelectInterface
            listener?.typeCancel()
        }
    }

    companion object {
        private const val LEVEL_KEY = "level"
        private const val KEY_CLASS_ID = "classId"

        /**
         * Packs the level and parent classId into the arguments that initView reads.
         */
        fun newInstance(level: Int, classId: String): GoodsTypeSelectFragment {
            val fragment = GoodsTypeSelectFragment()
            val bundle = Bundle()
            bundle.putInt(LEVEL_KEY, level)
            bundle.putString(KEY_CLASS_ID, classId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Carries the generic List<ProductTypeBean> type, which a class literal cannot express, to
     * CacheUtils.get.
     */
    private class ProductTypeListToken : TypeToken<List<ProductTypeBean>>()
}
