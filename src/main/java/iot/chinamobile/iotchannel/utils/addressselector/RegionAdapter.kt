/*
 * Shows one level of a province, city and county tree in a RecyclerView. setData stores the whole
 * tree and the level to show, turns the checked names into provinceIndex, cityIndex and areaIndex,
 * and rebuilds the checked flags for that level. getItemCount and onBindViewHolder then read the
 * rows found under those indices. When a row is clicked, it becomes the only checked row at its
 * level and its name becomes the selected name for that level. The listener then gets the level
 * plus three indices worked out again from the selected names.
 */
package iot.chinamobile.iotchannel.utils.addressselector

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.utils.addressselector.bean.RegionBean

class RegionAdapter(private val mContext: Context) : RecyclerView.Adapter<RegionAdapter.RegionViewHolder>() {

    /**
     * Always the full province tree; the city and county levels reach into it through
     * provinceIndex and cityIndex.
     */
    private var regionList: List<RegionBean>? = null
    /**
     * onBindViewHolder and getItemCount treat any value other than 1 or 2 as the county level.
     */
    private var dataType: Int = 0   // 1为选省份，2为选市，3为选县

    /**
     * Set only by setData from the checked names; -1 when a name is empty or not found.
     */
    private var provinceIndex: Int = 0
    private var cityIndex: Int = 0
    private var areaIndex: Int = 0
    /**
     * Click handling keeps these names and reads them back to recompute indices; setData
     * overwrites only the province and city names.
     */
    private var selectedProvince: String? = null
    private var selectedCity: String? = null
    private var selectedArea: String? = null
    private var listener: OnItemCheckedListener? = null
    /**
     * One flag per row for each level; setData rebuilds only the list of the level being shown,
     * and a click leaves exactly one true entry.
     */
    private val provinceChecked = mutableListOf<Boolean>()
    private val cityChecked = mutableListOf<Boolean>()
    private val areaChecked = mutableListOf<Boolean>()

    companion object {
        const val TYPE_PROVINCE = 1 // 省
        const val TYPE_CITY = 2 // 市
        const val TYPE_AREA = 3 // 县
    }

    /**
     * Each index is a position within its own parent list, or -1 when it cannot be resolved.
     */
    interface OnItemCheckedListener {
        fun onItemChecked(lastDataType: Int, checkedProvince: Int, checkedCity: Int, checkedArea: Int)
    }

    /**
     * 找到县index
     */
    fun findAreaIndex(province: String?, city: String?, area: String?): Int {
        // Walks province, then city, then county by name and returns the county's position inside
        // its city's list. For example, a county third in its city's list gives 2, whatever its
        // province.
        val rl = regionList
        // Only province and city are checked for emptiness; area is compared as given.
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
            return -1
        }
        if (rl != null) {
            for (i in rl.indices) {
                if (rl[i].provinceName == province) {
                    val citys = rl[i].citys
                    if (citys != null) {
                        for (j in citys.indices) {
                            if (citys[j].cityName == city) {
                                val areas = citys[j].areas
                                if (areas != null) {
                                    for (k in areas.indices) {
                                        if (areas[k].areaName == area) {
                                            return k
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
        return -1
    }

    /**
     * 找到市index
     */
    fun findCityIndex(province: String?, city: String?): Int {
        // Returns the city's position within its own province's citys, not within the whole tree.
        val rl = regionList
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
            return -1
        }
        if (rl != null) {
            for (i in rl.indices) {
                if (rl[i].provinceName == province) {
                    val citys = rl[i].citys
                    if (citys != null) {
                        for (j in citys.indices) {
                            if (citys[j].cityName == city) {
                                return j
                            }
                        }
                    }
                }
            }
        }
        return -1
    }

    /**
     * 找到省index
     */
    fun findProvinceIndex(province: String?): Int {
        // A missing tree returns -1 before the name is checked.
        val rl = regionList ?: return -1

        if (TextUtils.isEmpty(province)) {
            return -1
        }
        for (i in rl.indices) {
            if (rl[i].provinceName == province) {
                return i
            }
        }

        return -1
    }

    /**
     * The row text comes from the level in dataType, read under the indices that setData last
     * resolved.
     */
    override fun onBindViewHolder(holder: RegionViewHolder, position: Int) {
        var districts = arrayListOf<String>()
        var checkedArr: MutableList<Boolean>
        when (dataType) {
            TYPE_PROVINCE -> {
                checkedArr = provinceChecked
                val rl = regionList ?: return
                if (rl[position] == null) {
                    return
                }
                holder.nameView.text = rl[position].provinceName
            }

            TYPE_CITY -> {
                checkedArr = cityChecked
                val rl = regionList ?: return
                if (rl[provinceIndex] == null) {
                    return
                }

                val citys = rl[provinceIndex].citys ?: return
                if (citys[position] == null) {
                    return
                }
                holder.nameView.text = citys[position].cityName

            }

            else -> {
                checkedArr = areaChecked
                val rl = regionList ?: return
                if (rl[provinceIndex] == null) {
                    return
                }

                val citys = rl[provinceIndex].citys ?: return
                if (citys[cityIndex] == null) {
                    return
                }

                val area = citys[cityIndex].areas ?: return
                if (area[position] == null) {
                    return
                }
                holder.nameView.text = area[position].areaName

            }
        }
        // The highlight colour and the visible selected marker both follow this row's flag.
        if (checkedArr[position]) {
            holder.nameView.setTextColor(ContextCompat.getColor(mContext, R.color.ff5000))
            holder.selectedView.visibility = View.VISIBLE
        } else {
            holder.nameView.setTextColor(ContextCompat.getColor(mContext, R.color.v666666))
            holder.selectedView.visibility = View.GONE
        }

        // The click handler is attached only if a listener was set before this row was bound.
        if (listener != null) {
            holder.itemView.setOnClickListener {
                // Clearing every flag before setting one keeps single selection at this level.
                for (i in checkedArr.indices) {
                    checkedArr[i] = false
                }
                checkedArr[position] = true
                // Rebinds every row so that the previously checked row loses its highlight.
                notifyDataSetChanged()
                when (dataType) {
                    TYPE_PROVINCE -> {
                        // The name is read back from the TextView, which holds the provinceName,
                        // cityName or areaName bound above.
                        selectedProvince = holder.nameView.text.toString()
                    }
                    TYPE_CITY -> {
                        selectedCity = holder.nameView.text.toString()
                    }
                    else -> {
                        selectedArea = holder.nameView.text.toString()
                    }
                }
                // Indices come from the stored names, so older choices can resolve to -1. For
                // example, after a new city is clicked, findAreaIndex still uses the earlier
                // selectedArea and gives -1 if that county is not under the new city.
                listener!!.onItemChecked(dataType, findProvinceIndex(selectedProvince), findCityIndex(selectedProvince, selectedCity), findAreaIndex(selectedProvince, selectedCity, selectedArea))

            }
        }
    }

    /**
     * Every level uses the same row layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RegionViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_region_recycleview, viewGroup, false)
        return RegionViewHolder(v)
    }

    /**
     * The data is the whole province tree. The checked names locate the parent rows and the row to
     * mark at the level being shown. selectedCity follows checkedCity, so a county picked at once
     * resolves against it; selectedArea is left unchanged here.
     */
    fun setData(provinceDatas: List<RegionBean>?, dataType: Int, checkedProvince: String?, checkedCity: String?, checkedArea: String?) {
        this.regionList = provinceDatas
        this.dataType = dataType
        selectedProvince = checkedProvince
        selectedCity = checkedCity

        // Resolved before the when block, because the city and county branches index the tree with
        // them.
        provinceIndex = findProvinceIndex(checkedProvince)
        cityIndex = findCityIndex(checkedProvince, checkedCity)
        areaIndex = findAreaIndex(checkedProvince, checkedCity, checkedArea)

        // Flag lists for the other levels are left as they were.
        when (dataType) {
            TYPE_PROVINCE -> {
                provinceChecked.clear()
                if (provinceDatas == null) {
                    return
                }
                for (i in provinceDatas.indices) {
                    provinceChecked.add(false)
                }
                // With -1, every row stays unchecked.
                if (provinceIndex != -1)
                    provinceChecked[provinceIndex] = true
            }

            TYPE_CITY -> {
                cityChecked.clear()
                if (provinceDatas == null || provinceDatas[provinceIndex] == null) {
                    return
                }
                val citys = provinceDatas[provinceIndex].citys ?: return
                for (i in citys.indices) {
                    cityChecked.add(false)
                }
                // For example, if city "B" sits at position 1 under province "A", cityChecked gets
                // one flag per city of "A", with index 1 set to true.
                if (cityIndex != -1)
                    cityChecked[cityIndex] = true
            }

            TYPE_AREA -> {
                areaChecked.clear()
                if (provinceDatas == null || provinceDatas[provinceIndex] == null) {
                    return
                }

                val citys = provinceDatas[provinceIndex].citys ?: return
                if (citys[cityIndex] == null) {
                    return
                }

                val area = citys[cityIndex].areas ?: return
                for (i in area.indices) {
                    areaChecked.add(false)
                }
                if (areaIndex != -1)
                    areaChecked[areaIndex] = true
            }
        }

        // Redraws the rows for the new level and flags.
        notifyDataSetChanged()
    }

    /**
     * Counts rows at the current level and gives 0 whenever a step of the tree path is null. For
     * example, at the county level it gives the size of areas under provinceIndex and cityIndex.
     */
    override fun getItemCount(): Int {
        when (dataType) {
            TYPE_PROVINCE -> return regionList?.size?:0
            TYPE_CITY -> return if (regionList != null && regionList?.get(provinceIndex) != null) {
                regionList?.get(provinceIndex)?.citys?.size?:0
            } else {
                0
            }

            else -> return if (regionList != null && regionList?.get(provinceIndex) != null && regionList?.get(provinceIndex)?.citys != null && regionList?.get(provinceIndex)?.citys?.get(cityIndex) != null) {
               regionList?.get(provinceIndex)?.citys?.get(cityIndex)?.areas?.size?:0
            } else {
                0
            }
        }
    }

    /**
     * A listener set after rows are bound takes effect only when those rows are bound again.
     */
    fun setOnItemCheckedListener(onItemCheckedListener: OnItemCheckedListener?) {
        this.listener = onItemCheckedListener
    }

    inner class RegionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The layout must contain tvName and tvSelected, or findViewById fails here.
         */
        var nameView: TextView = itemView.findViewById(R.id.tvName)
        var selectedView: TextView = itemView.findViewById(R.id.tvSelected)
    }
}
