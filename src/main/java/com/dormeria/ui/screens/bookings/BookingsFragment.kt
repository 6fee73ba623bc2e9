/*
 * Builds the booked rides screen as a ViewPager2 with one BookingListFragment page per filter in
 * TABS. When the arguments ask to resolve a failed payment, an extra OutstandingPaymentsFragment
 * page is added. A TabLayoutMediator names the tabs from the same TABS list, and a tab listener
 * tracks which tab the user picks.
 */
package com.dormeria.ui.screens.bookings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dormeria.R
import com.dormeria.api.models.ApiRideFilterType
import com.dormeria.databinding.FragmentBookingsBinding
import com.dormeria.feature.failedpayment.list.OutstandingPaymentsFragment
import com.dormeria.lib.tracking.event.BookedRides
import com.dormeria.lib.tracking.track
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.ui.screens.bookings.list.BookingListFragment

/**
 * The booked rides: one tab of active rides and one of finished ones. Opened to resolve a failed
 * payment, it opens on a third tab, of the rides whose payment failed.
 */
class BookingsFragment : IokiFragment<FragmentBookingsBinding>() {

    companion object {
        /**
         * The list order fixes the tab positions: 0 is active and 1 is finished. The tracking in
         * onTabSelected relies on that order.
         */
        private val TABS = listOf(
            ApiRideFilterType.ACTIVE to R.string.booked_rides_tab_active,
            ApiRideFilterType.FINISHED to R.string.booked_rides_tab_finished,
        )

        private const val ARG_RESOLVE_FAILED_PAYMENT = "resolve_failed_payment"

        fun newInstance(resolveFailedPayment: Boolean = false) =
            BookingsFragment().apply { arguments = bundleOf(ARG_RESOLVE_FAILED_PAYMENT to resolveFailedPayment) }
    }

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentBookingsBinding =
        FragmentBookingsBinding::inflate

    override val toolbar: Toolbar
        get() = binding.appBarLayout.includeToolbar.iokiToolbar

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setTitle(R.string.nav_item_booked_rides)
        // Missing arguments or a missing flag read as false.
        val resolveFailedPayment = arguments?.getBoolean(ARG_RESOLVE_FAILED_PAYMENT) == true
        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            // With the flag set, the outstanding payments page is one extra page after the TABS
            // pages, at index TABS.size.
            override fun getItemCount() = if (resolveFailedPayment) TABS.size + 1 else TABS.size
            override fun createFragment(position: Int): Fragment =
                TABS.getOrNull(position)?.let { BookingListFragment.newInstance(it.first) } ?: OutstandingPaymentsFragment.newInstance()
        }
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.setText(TABS.getOrNull(position)?.second ?: R.string.booked_rides_tab_outstanding)
        }.attach()
        // Only on first creation, so after a restore the pager keeps the page the user was on. The
        // jump is not animated, so the screen opens straight on the outstanding tab (index 2 with
        // the two TABS).
        if (resolveFailedPayment && savedInstanceState == null) binding.viewPager.setCurrentItem(TABS.size, false)
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Positions follow TABS, so any index past 1 is the outstanding tab.
            override fun onTabSelected(tab: TabLayout.Tab) = track(
                when (tab.position) {
                    0 -> BookedRides.ActiveTapbarTap
                    1 -> BookedRides.FinishedTapbarTap
                    else -> BookedRides.OutstandingTapbarTap
                }
            )
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
    }
}
