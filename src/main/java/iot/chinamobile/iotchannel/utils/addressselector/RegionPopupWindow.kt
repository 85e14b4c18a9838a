/*
 * Builds its header, tab row and list in init, then waits for setRegion to fetch the provinces. A
 * pick comes from RegionAdapter's checked callback into onLevelPicked. That method stores the name
 * and index, clears the lower names and fetches the next level through load. An empty child list
 * ends the choice early through report. showLevel, the tabs and report all read the picked names
 * and indices, so each level must be picked before the one under it.
 */
package iot.chinamobile.iotchannel.utils.addressselector

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import iot.chinamobile.iotchannel.areaInfoModule.bean.AreaSelectBean
import iot.chinamobile.iotchannel.utils.addressselector.bean.Area
import iot.chinamobile.iotchannel.utils.addressselector.bean.City
import iot.chinamobile.iotchannel.utils.addressselector.bean.RegionBean

/**
 * Province / city / county chooser shown in the region dialog. Each level is loaded from the
 * server when its parent is picked ([AreaLoader]); the tabs above the list go back to an earlier
 * level. Picking a county reports the whole choice to the item listener.
 */
class RegionPopupWindow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * report calls this. City, area and the ids can be null when a level had no children.
     */
    interface ItemClickListener {
        fun onRegionPicked(province: String?, city: String?, area: String?, provinceId: String?, cityId: String?, areaId: String?)
    }

    /**
     * Called when the header's close icon is tapped.
     */
    interface ForkClickListener {
        fun onCloseClick()
    }

    /**
     * The province tree is filled lazily: a province gets its cities, and a city its areas, only
     * once it is picked.
     */
    private val regions = ArrayList<RegionBean>()
    private val adapter = RegionAdapter(context)
    private val tabs = ArrayList<TextView>()
    /**
     * The SelectMode from setRegion; only SELECT_ONE presets the names.
     */
    private var selectMode = SelectMode.SELECT_NONE
    private var province: String? = null
    private var city: String? = null
    private var area: String? = null
    /**
     * Positions in regions and in the picked province's citys, -1 until picked. The area branch
     * and report index with them.
     */
    private var provinceIndex = -1
    private var cityIndex = -1
    private var itemClickListener: ItemClickListener? = null
    private var forkClickListener: ForkClickListener? = null

    init {
        orientation = VERTICAL
        val dp = resources.displayMetrics.density
        val header = LinearLayout(context)
        header.orientation = HORIZONTAL
        header.gravity = Gravity.CENTER_VERTICAL
        val title = TextView(context)
        title.text = "选择地区"
        title.setTextColor(Color.parseColor("#FF333333"))
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        title.gravity = Gravity.CENTER
        header.addView(title, LayoutParams(0, (48 * dp).toInt(), 1f))
        val fork = ImageView(context)
        fork.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        fork.setOnClickListener { forkClickListener?.onCloseClick() }
        header.addView(fork, LayoutParams((48 * dp).toInt(), (48 * dp).toInt()))
        addView(header, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        val tabRow = LinearLayout(context)
        tabRow.orientation = HORIZONTAL
        // Each tab reopens its own level; showLevel ignores a level whose parent is not chosen
        // yet.
        for (level in RegionAdapter.TYPE_PROVINCE..RegionAdapter.TYPE_AREA) {
            val tab = TextView(context)
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            tab.setPadding((12 * dp).toInt(), (8 * dp).toInt(), (12 * dp).toInt(), (8 * dp).toInt())
            tab.setOnClickListener { showLevel(level) }
            tabs.add(tab)
            tabRow.addView(tab, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        addView(tabRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // Height 0 with weight 1 lets the list fill the space left under the header and tabs.
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))

        adapter.setOnItemCheckedListener(object : RegionAdapter.OnItemCheckedListener {
            override fun onItemChecked(lastDataType: Int, checkedProvince: Int, checkedCity: Int, checkedArea: Int) {
                onLevelPicked(lastDataType, checkedProvince, checkedCity, checkedArea)
            }
        })
    }

    /**
     * Starts at the province level. With [SelectMode.SELECT_ONE] the given names are shown as
     * already chosen.
     */
    fun setRegion(mType: Int, province: String?, city: String?, area: String?) {
        // Other modes keep whatever names were there before.
        selectMode = mType
        if (selectMode == SelectMode.SELECT_ONE) {
            this.province = province
            this.city = city
            this.area = area
        }
        // The fresh province list replaces regions, dropping any cities loaded before.
        load(ROOT_PARENT_ID, AreaLoader.TYPE_PROVINCE) { list ->
            regions.clear()
            list.forEach { regions.add(RegionBean(it.name, it.id, emptyList())) }
            showLevel(RegionAdapter.TYPE_PROVINCE)
        }
    }

    fun setOnForkClickListener(listener: ForkClickListener) {
        forkClickListener = listener
    }

    fun setOnRpwItemClickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    private fun onLevelPicked(level: Int, checkedProvince: Int, checkedCity: Int, checkedArea: Int) {
        when (level) {
            RegionAdapter.TYPE_PROVINCE -> {
                // A negative index means nothing is checked, so the pick is ignored.
                if (checkedProvince < 0) return
                provinceIndex = checkedProvince
                val picked = regions[checkedProvince]
                province = picked.provinceName
                // The lower names are cleared so showLevel won't open the city or area level under
                // the old parent.
                city = null
                area = null
                load(picked.provinceId, AreaLoader.TYPE_CITY) { list ->
                    picked.citys = list.map { City(it.name, it.id, emptyList()) }
                    // A province without cities ends the choice here, with city and area null.
                    if (picked.citys.isEmpty()) report() else showLevel(RegionAdapter.TYPE_CITY)
                }
            }
            RegionAdapter.TYPE_CITY -> {
                if (provinceIndex < 0 || checkedCity < 0) return
                cityIndex = checkedCity
                val picked = regions[provinceIndex].citys[checkedCity]
                city = picked.cityName
                area = null
                // A null cityId is sent as an empty parent id.
                load(picked.cityId ?: "", AreaLoader.TYPE_AREA) { list ->
                    picked.areas = list.map { Area(it.id, it.name) }
                    if (picked.areas.isEmpty()) report() else showLevel(RegionAdapter.TYPE_AREA)
                }
            }
            else -> {
                if (checkedArea < 0) return
                // Uses the indices stored by earlier picks, not checkedProvince and checkedCity.
                area = regions[provinceIndex].citys[cityIndex].areas[checkedArea].areaName
                report()
            }
        }
    }

    private fun report() {
        // getOrNull gives null for a -1 index, so a skipped level yields null ids instead of
        // throwing.
        val provinceBean = regions.getOrNull(provinceIndex)
        val cityBean = provinceBean?.citys?.getOrNull(cityIndex)
        // The area id is found again by name, so the first area with that name wins.
        val areaBean = cityBean?.areas?.firstOrNull { it.areaName == area }
        itemClickListener?.onRegionPicked(province, city, area, provinceBean?.provinceId, cityBean?.cityId, areaBean?.id)
    }

    private fun showLevel(level: Int) {
        // A level can only be shown once its parent is chosen.
        if (level == RegionAdapter.TYPE_CITY && province == null) return
        if (level == RegionAdapter.TYPE_AREA && city == null) return
        // Gives the adapter the whole tree, the level to list and the chosen names.
        adapter.setData(regions, level, province, city, area)
        val names = arrayOf(province ?: "请选择", city ?: "请选择", area ?: "请选择")
        for (i in tabs.indices) {
            val tabLevel = i + 1
            tabs[i].text = names[i]
            // Tabs up to the shown level are visible, the current one orange and earlier ones
            // grey. For example, level 2 after a province pick shows the province name and "请选择".
            tabs[i].visibility = if (tabLevel <= level) VISIBLE else GONE
            tabs[i].setTextColor(if (tabLevel == level) Color.parseColor("#FFFF5000") else Color.parseColor("#FF666666"))
        }
    }

    /** Loads the children of parentId once and hands the list on; a failed load (null) is dropped. */
    private fun load(parentId: String, type: Int, onLoaded: (List<AreaSelectBean>) -> Unit) {
        val liveData: MutableLiveData<List<AreaSelectBean>?> = AreaLoader.loadAreas(parentId, type)
        // observeForever needs no lifecycle owner. The observer removes itself on the first value,
        // so each load delivers once.
        liveData.observeForever(object : Observer<List<AreaSelectBean>?> {
            override fun onChanged(t: List<AreaSelectBean>?) {
                liveData.removeObserver(this)
                // A null list is dropped, and the view stays on its current level.
                if (t != null) {
                    onLoaded(t)
                }
            }
        })
    }

    companion object {
        /** Parent id under which the server lists the provinces. */
        private const val ROOT_PARENT_ID = "0"
    }
}
