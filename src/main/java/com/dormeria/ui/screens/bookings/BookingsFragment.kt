package com.dormeria.ui.screens.bookings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dormeria.R
import com.dormeria.api.models.ApiRideFilterType
import com.dormeria.databinding.FragmentBookingsBinding
import com.dormeria.lib.tracking.event.BookedRides
import com.dormeria.lib.tracking.track
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.ui.screens.bookings.list.BookingListFragment

/** The booked rides: one tab of active rides and one of finished ones. */
class BookingsFragment : IokiFragment<FragmentBookingsBinding>() {

    companion object {
        private val TABS = listOf(
            ApiRideFilterType.ACTIVE to R.string.booked_rides_tab_active,
            ApiRideFilterType.FINISHED to R.string.booked_rides_tab_finished,
        )

        fun newInstance() = BookingsFragment()
    }

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentBookingsBinding =
        FragmentBookingsBinding::inflate

    override val toolbar: Toolbar
        get() = binding.appBarLayout.includeToolbar.iokiToolbar

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setTitle(R.string.nav_item_booked_rides)
        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = TABS.size
            override fun createFragment(position: Int): Fragment = BookingListFragment.newInstance(TABS[position].first)
        }
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.setText(TABS[position].second)
        }.attach()
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) =
                track(if (tab.position == 0) BookedRides.ActiveTapbarTap else BookedRides.FinishedTapbarTap)
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
    }
}
