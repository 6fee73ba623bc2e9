/*
 * Keeps an editable passenger list for a ride being set up. The fragment reads its passengers and
 * booking constraints from arguments and builds a PassengerOptionsViewModel from them. It redraws
 * one row per PassengerItem each time the view model's subject emits. A row tap opens
 * PassengerDialogFragment as a child dialog, whose result is handled by a
 * PassengerDialogResultListener; a delete tap removes the passenger directly. Done stores the
 * current list as the fragment result under RESULT_KEY before navigating back, while Back leaves
 * without setting any result.
 */
package com.dormeria.lib.passenger.options

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dormeria.domain.ride.models.Passenger
import com.dormeria.domain.ride.models.creation.BookingConstraints
import com.dormeria.lib.navigator.navigator
import com.dormeria.lib.passenger.options.databinding.FragmentPassengerOptionsBinding
import com.dormeria.lib.passenger.options.databinding.ItemPassengerBinding
import com.dormeria.lib.passenger.options.passengerdialog.PassengerDialogArguments
import com.dormeria.lib.passenger.options.passengerdialog.PassengerDialogFragment
import com.dormeria.lib.tracking.event.PassengerOptions
import com.dormeria.lib.tracking.track
import com.dormeria.ui.screens.BackPressSupport
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.utils.binding.bind
import com.dormeria.utils.extensions.FragmentArgumentDelegate
import com.dormeria.utils.extensions.visible
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** The passengers of the ride being set up: added, changed and removed; Done hands them to the ride. */
class PassengerOptionsFragment : IokiFragment<FragmentPassengerOptionsBinding>(), BackPressSupport {

    /**
     * Set by newInstance and read only when the view model is first created. Later edits live in
     * the view model, not here.
     */
    private var passengersArg by FragmentArgumentDelegate<ArrayList<Passenger>>()
    private var constraintsArg by FragmentArgumentDelegate<BookingConstraints>()

    /**
     * The factory runs once per view model store, so after recreation the existing view model,
     * with its edited list, is reused instead of the arguments.
     */
    internal val viewModel: PassengerOptionsViewModel by viewModels {
        viewModelFactory { initializer { PassengerOptionsViewModel(passengersArg, constraintsArg) } }
    }

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentPassengerOptionsBinding = FragmentPassengerOptionsBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.addButton.setOnClickListener {
            track(PassengerOptions.PassengerAddFabTap)
            showPassengerDialog(PassengerDialogArguments.Add)
        }
        binding.doneButton.setOnClickListener {
            // Copied into an ArrayList so the bundle holds a serializable list; passengersOf casts
            // it back.
            setFragmentResult(RESULT_KEY, bundleOf(KEY_PASSENGERS to ArrayList(viewModel.passengers)))
            navigator.navigateBack()
        }
        // Each emission clears the container and inflates every row again, so a removed or
        // replaced passenger shows without diffing. Each row's handlers capture that item's own
        // events.
        bind(viewModel.items) { items ->
            binding.passengersContainer.removeAllViews()
            items.forEach { item ->
                val row = ItemPassengerBinding.inflate(layoutInflater, binding.passengersContainer, true)
                row.icon.setImageResource(item.iconResourceId)
                // The asterisk is appended to the resolved title; for example, a title of Adult
                // with displayAsterisk true shows as "Adult *".
                row.titleText.text = item.title.resolve(requireContext()) + if (item.displayAsterisk) " *" else ""
                row.subtitleText.text = item.subtitleText.resolve(requireContext())
                row.deleteButton.visible(item.removable)
                row.root.setOnClickListener { onClick(item.onItemClickedEvent) }
                row.deleteButton.setOnClickListener { onClick(item.onDeleteClickedEvent) }
            }
        }
    }

    /**
     * Returning true marks the press as consumed. Unlike Done, this navigates back without setting
     * a result, so the caller receives no passengers.
     */
    override fun onBackPressed(): Boolean {
        track(PassengerOptions.PassengerBackCtaTap)
        navigator.navigateBack()
        return true
    }

    /**
     * Edit events open the dialog for that index. Delete events go straight to the view model,
     * which emits a new list and so triggers a redraw.
     */
    private fun onClick(event: PassengerSelectionClickEvent) = when (event) {
        is PassengerSelectionClickEvent.Edit -> {
            track(PassengerOptions.PassengerEditListitemTap)
            showPassengerDialog(PassengerDialogArguments.Edit(event.index))
        }
        is PassengerSelectionClickEvent.Delete -> {
            track(PassengerOptions.PassengerRemoveIconTap)
            viewModel.removePassenger(event.index)
        }
    }

    private fun showPassengerDialog(arguments: PassengerDialogArguments) {
        // The listener is registered before the dialog is shown and is tied to the view lifecycle.
        // Each open replaces it with one that knows the current Add or Edit arguments, and it is
        // dropped when the view is destroyed.
        childFragmentManager.setFragmentResultListener(
            PassengerDialogFragment.RESULT_KEY, viewLifecycleOwner, FragmentResultListener(PassengerDialogResultListener(arguments, this)),
        )
        PassengerDialogFragment.newInstance(arguments).show(childFragmentManager, null)
    }

    companion object {
        /** The result the screen hands back: the passengers, read with [passengersOf]. */
        const val RESULT_KEY = "passenger-options"
        private const val KEY_PASSENGERS = "passengers"

        /**
         * The bundle must come from the Done handler; if the key is missing, the cast to a
         * non-null list fails.
         */
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        fun passengersOf(result: Bundle): List<Passenger> = result.getSerializable(KEY_PASSENGERS) as List<Passenger>

        fun newInstance(passengers: List<Passenger>, constraints: BookingConstraints) = PassengerOptionsFragment().apply {
            passengersArg = ArrayList(passengers)
            constraintsArg = constraints
        }
    }
}

/** The passengers as they are being changed; the first one, who books, stays. */
internal class PassengerOptionsViewModel(passengers: List<Passenger>, val constraints: BookingConstraints) : ViewModel() {
    /**
     * Holds the current list, seeded from the arguments. Every change emits a whole new list
     * rather than mutating the old one, so items and passengers always see the same snapshot.
     */
    private val subject = BehaviorSubject.createDefault(passengers)

    /**
     * The subject is created with a default, so it always has a value; hence the non-null
     * assertion.
     */
    val passengers: List<Passenger> get() = subject.value!!

    /**
     * The mapping runs once per emission for each subscriber.
     */
    val items: Observable<List<PassengerItem>> = subject.map { it.toPassengerItems() }

    fun addPassenger(passenger: Passenger) = subject.onNext(passengers + passenger)

    /**
     * The index must lie within the list, or set throws.
     */
    fun replacePassenger(index: Int, passenger: Passenger) = subject.onNext(passengers.toMutableList().apply { set(index, passenger) })

    /**
     * Removes by position: with [A, B, C] and index 1 the new list is [A, C]. An index outside the
     * list leaves the contents unchanged but still emits.
     */
    fun removePassenger(index: Int) = subject.onNext(passengers.filterIndexed { i, _ -> i != index })
}
