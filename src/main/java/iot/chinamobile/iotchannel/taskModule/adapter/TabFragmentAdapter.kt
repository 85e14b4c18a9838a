/*
 * Builds pager pages with a subclass's createFragment and gives each page its tabType string as an
 * argument. Created fragments are kept in a map keyed by position, so getItem and
 * getCachedFragment return the same instance until the pager destroys that page.
 */
package iot.chinamobile.iotchannel.taskModule.adapter

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import pritania.kotlin.netlibrary.base.BaseFragment

abstract class TabFragmentAdapter<T:BaseFragment> (fm: FragmentManager?, private val tabType: Array<String>) : FragmentStatePagerAdapter(fm!!) {
    private var fragments: HashMap<String, Fragment>?=null
    private  var currentFragment:T?=null

    init {
        fragments=HashMap()
    }
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        // Dropping the entry makes the next getItem for this position build a new fragment instead
        // of returning the destroyed instance.
        val fragment=fragments?.remove(position.toString()+"")
    }
    override fun getItem(position: Int): Fragment {
        if (fragments!![position.toString() + ""] != null) {
            currentFragment = fragments!![position.toString() + ""] as T
        } else {
            currentFragment = createFragment()
            val bundle = Bundle()
            // This key tells each new page its tab: with three tabs, position 2 gets tabType[2].
            bundle.putString("iot.chinamobile.iotchannel.constants.TYPE", tabType[position])
            currentFragment?.arguments = bundle
            fragments!![position.toString() + ""] = currentFragment!!
        }

        return currentFragment!!
    }

    override fun getCount(): Int {
        return tabType.size
    }

    abstract fun createFragment(): T
    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // all pages are rebuilt.
        return POSITION_NONE
    }

    /**
     * Returns null for a position that was never created or has already been destroyed.
     */
    fun getCachedFragment(position: Int): Fragment? {
        return fragments!![position.toString() + ""]
    }
}
