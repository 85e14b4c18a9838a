/*
 * Supplies a pager with fragments from a list, plus an optional title per position from a parallel
 * list of strings. The two-argument constructor just keeps the list and has no titles. The
 * three-argument one goes through setData, which commits and at once runs a transaction removing
 * the fragments held so far, then swaps in the new list and notifies the pager.
 */
package pritania.kotlin.netlibrary.base

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentListPagerAdapter : FragmentPagerAdapter {
    private var fragments: List<Fragment>? = ArrayList()
    private var titles: List<String>? = null

    // keep current data fragment list
    constructor(fm: FragmentManager, fragmentList: List<Fragment>) : super(fm) {
        fragments = fragmentList
    }

    // Removes the fragments added so far from the manager before switching to the new list
    @SuppressLint("CommitTransaction")
    private fun setData(fm: FragmentManager, list: List<Fragment>, mTitles: List<String>) {
        titles = mTitles
        if (fragments != null) {
            val ft = fm.beginTransaction()
            fragments!!.forEach { ft.remove(it) }
            ft.commit()
            fm.executePendingTransactions()
        }
        fragments = list
        notifyDataSetChanged()
    }

    // keep new data fragment list
    constructor(fm: FragmentManager, fragmentList: List<Fragment>, mTitles: List<String>) : super(fm) {
        titles = mTitles
        setData(fm, fragmentList, mTitles)
    }

    override fun getCount(): Int {
        return fragments!!.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Without titles every page gets an empty title; with titles, position must also be in
        // range for that list.
        return if (titles != null) titles!![position] else ""
    }

    override fun getItem(position: Int): Fragment {
        return fragments!![position]
    }


}
