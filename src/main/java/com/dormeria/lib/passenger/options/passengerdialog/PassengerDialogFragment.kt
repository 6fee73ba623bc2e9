/*
 * Builds the add-or-edit dialog for one passenger from the parent PassengerOptionsFragment's view
 * model. The passenger being edited, if any, fills the controls. The other passengers decide
 * whether the wheelchair and walker boxes are offered at all. On OK, a new Passenger is built from
 * the visible checked boxes and posted as a fragment result under RESULT_KEY; Cancel only tracks
 * the tap.
 */
package com.dormeria.lib.passenger.options.passengerdialog

import android.app.Dialog
import android.os.Bundle
import android.widget.CheckBox
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.dormeria.domain.ride.models.Passenger
import com.dormeria.domain.ride.models.PassengerType
import com.dormeria.lib.passenger.options.PassengerOptionsFragment
import com.dormeria.lib.passenger.options.R
import com.dormeria.lib.passenger.options.databinding.DialogPassengerBinding
import com.dormeria.lib.tracking.event.PassengerAddOptions
import com.dormeria.lib.tracking.event.PassengerEditOptions
import com.dormeria.lib.tracking.track
import com.dormeria.utils.extensions.FragmentArgumentDelegate
import com.dormeria.utils.extensions.visible
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * One passenger of the passengers screen: their type and what they bring or hold, as far as the
 * product allows (a wheelchair or walker only while the ride has room for one more).
 */
class PassengerDialogFragment : DialogFragment() {

    private var dialogArguments by FragmentArgumentDelegate<PassengerDialogArguments>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Requires the dialog to be shown by a PassengerOptionsFragment through its
        // childFragmentManager; any other parent makes this cast fail.
        val viewModel = (requireParentFragment() as PassengerOptionsFragment).viewModel
        val constraints = viewModel.constraints
        // Null for Add, in which case passenger is null and others holds the whole list.
        val index = (dialogArguments as? PassengerDialogArguments.Edit)?.index
        val passenger = index?.let { viewModel.passengers[it] }
        // Excludes the edited passenger so that its own wheelchair does not count against the
        // limit. For example, with maxWheelchairs 1 and only this passenger using one, others
        // counts 0 and the box stays visible.
        val others = viewModel.passengers.filterIndexed { i, _ -> i != index }
        val binding = DialogPassengerBinding.inflate(layoutInflater)
        val types = mapOf(PassengerType.ADULT to binding.adultButton, PassengerType.CHILD to binding.childButton, PassengerType.INFANT to binding.infantButton)
        types.forEach { (type, button) -> button.visible(type in constraints.supportedPassengerTypes) }
        (types[passenger?.type] ?: types.getValue(constraints.supportedPassengerTypes.maxWith(PassengerType.ageComparator))).isChecked = true
        binding.ticketBox.visible(constraints.publicTransportTicketSupported)
        binding.bahncardBox.visible(constraints.bahncardSupported)
        binding.bluebadgeBox.visible(constraints.bluebadgeSupported)
        binding.wheelchairBox.visible(others.count { it.wheelchair } < constraints.maxWheelchairs)
        // A box is hidden once the others reach the limit; for example, maxWalkers 2 with two
        // other walkers hides the walker box.
        binding.walkerBox.visible(others.count { it.walker } < constraints.maxWalkers)
        // Only for Edit; a new passenger keeps the boxes' initial states from the layout.
        passenger?.let {
            binding.ticketBox.isChecked = it.publicTransportTicket
            binding.bahncardBox.isChecked = it.bahncard
            binding.bluebadgeBox.isChecked = it.bluebadge
            binding.wheelchairBox.isChecked = it.wheelchair
            binding.walkerBox.isChecked = it.walker
        }
        // Captured so the OK and Cancel handlers report add or edit events.
        val adding = passenger == null
        return MaterialAlertDialogBuilder(requireContext())
            .setView(binding.root)
            .setPositiveButton(R.string.common_ok) { _, _ ->
                track(if (adding) PassengerAddOptions.PassengerAddConfirmCtaTap else PassengerEditOptions.PassengerEditConfirmCtaTap)
                // A hidden box counts as unchecked even if it is checked, so an edited passenger
                // loses an option the constraints no longer offer.
                val checked = fun(box: CheckBox) = box.isVisible && box.isChecked
                // Keeps the edited passenger's name; a new passenger has none.
                val result = Passenger(
                    name = passenger?.name,
                    type = types.entries.first { it.value.isChecked }.key,
                    wheelchair = checked(binding.wheelchairBox),
                    walker = checked(binding.walkerBox),
                    bahncard = checked(binding.bahncardBox),
                    publicTransportTicket = checked(binding.ticketBox),
                    bluebadge = checked(binding.bluebadgeBox),
                )
                // Goes to the fragment manager the dialog was shown in, where the parent
                // registered its listener for this key.
                setFragmentResult(RESULT_KEY, bundleOf(KEY_PASSENGER to result))
            }
            .setNegativeButton(R.string.common_cancel) { _, _ ->
                track(if (adding) PassengerAddOptions.PassengerAddCancelCtaTap else PassengerEditOptions.PassengerEditCancelCtaTap)
            }
            .create()
    }

    companion object {
        const val RESULT_KEY = "passenger-dialog"

        /** Where the result bundle holds the passenger; PassengerDialogResultListener reads it. */
        internal const val KEY_PASSENGER = "passenger-selection-passenger"

        fun newInstance(arguments: PassengerDialogArguments) = PassengerDialogFragment().apply { dialogArguments = arguments }
    }
}
