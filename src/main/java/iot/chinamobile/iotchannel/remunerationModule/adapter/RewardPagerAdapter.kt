/*
 * Serves a fixed list of fragments to a ViewPager by index, and the page count is the list size.
 */
package iot.chinamobile.iotchannel.remunerationModule.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import pritania.kotlin.netlibrary.base.BaseFragment

class RewardPagerAdapter(fm: FragmentManager?, val fragments: ArrayList<BaseFragment>) :
    FragmentPagerAdapter(fm!!) {
    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItemPosition(`object`: Any): Int {
        // Reporting every page as POSITION_NONE makes notifyDataSetChanged re-create the pages
        // rather than keep their old positions.
        return POSITION_NONE
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

}
