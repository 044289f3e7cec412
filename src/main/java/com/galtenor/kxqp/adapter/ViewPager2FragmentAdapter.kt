/*
 * Serves a fixed list of fragments to a ViewPager2 and returns those same instances from
 * createFragment. Each fragment's hashCode is its item id, and getItemId and containsItem must
 * agree on that id so the pager can match saved state to pages.
 */
package com.galtenor.kxqp.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPager2FragmentAdapter(fragmentActivity: FragmentActivity, fragmentList: List<Fragment>) :
    FragmentStateAdapter(fragmentActivity) {

    private var fragments: List<Fragment> = fragmentList

    override fun containsItem(itemId: Long): Boolean {
        return fragments.any { it.hashCode().toLong() == itemId }
    }

    override fun createFragment(position: Int): Fragment = fragments[position]

    override fun getItemCount(): Int = fragments.size

    override fun getItemId(position: Int): Long {
        return fragments[position].hashCode().toLong()
    }

    companion object
}
