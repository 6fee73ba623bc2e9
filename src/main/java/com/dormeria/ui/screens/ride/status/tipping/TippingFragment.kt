/*
 * Shows tip amounts and payment methods as two radio groups filled from the view model's options,
 * and sends the checked positions back when the tip button is tapped. The view model is keyed by
 * the ride id held as a fragment argument, so the fragment must be created through newInstance.
 * Progress disables the button, errors show a snackbar, and completion navigates back.
 */
package com.dormeria.ui.screens.ride.status.tipping

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import com.dormeria.R
import com.dormeria.databinding.FragmentRideTipBinding
import com.dormeria.lib.navigator.navigator
import com.dormeria.lib.tracking.event.RideTip
import com.dormeria.lib.tracking.track
import com.dormeria.textref.TextRef
import com.dormeria.ui.edgetoedge.Edge
import com.dormeria.ui.edgetoedge.EdgeToEdge
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.ui.screens.ride.RideViewModelFactory
import com.dormeria.utils.binding.bind
import com.dormeria.utils.extensions.FragmentArgumentDelegate
import com.dormeria.utils.extensions.visible

/** Tipping the driver: one of the amounts offered, one of the ways to pay, and tip. */
class TippingFragment : IokiFragment<FragmentRideTipBinding>() {

    private var rideIdArg: String by FragmentArgumentDelegate()

    /**
     * The factory reads rideIdArg only on first access to the view model, which happens in
     * onViewCreated, after newInstance has set it.
     */
    private val viewModel by viewModels<TippingViewModel> { RideViewModelFactory(rideIdArg) { tippingViewModel() } }

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentRideTipBinding =
        FragmentRideTipBinding::inflate

    override val toolbar: Toolbar
        get() = binding.appBarLayout.includeToolbar.iokiToolbar.apply { setTitle(R.string.ride_tip) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EdgeToEdge(requireActivity().window).apply {
            fit(binding.appBarLayout.appBarLayout) { Edge.Top }
            fit(view) { Edge.Bottom }
        }.build()
        // Each emission rebuilds both groups in list order, so a checked index points back into
        // the same options list.
        bind(viewModel.tippingOptions) { options ->
            binding.amountGroup.fill(options.amounts.map { it.second })
            binding.paymentMethodGroup.fill(options.paymentMethods.map { it.text })
        }
        bind(viewModel.progressVisible) {
            binding.appBarLayout.appProgressBar.visible(it)
            // The button is off while a request runs, so a second tap cannot start another tip.
            binding.tipButton.isEnabled = !it
        }
        bind(viewModel.actionShowError) { showSnackbar(it) }
        bind(viewModel.actionDone) { navigator.navigateBack() }
        binding.tipButton.setOnClickListener {
            track(RideTip.TipCtaTap)
            // Passes positions, not values; with nothing checked an index is -1 and onTip ignores
            // the tap.
            viewModel.onTip(binding.amountGroup.checkedIndex(), binding.paymentMethodGroup.checkedIndex())
        }
    }

    /** One choice per text, the first one chosen. */
    private fun RadioGroup.fill(texts: List<TextRef>) {
        // Clearing first makes a new options emission replace the old buttons rather than append
        // to them.
        removeAllViews()
        // Each button needs a generated id, because check and checkedRadioButtonId work by id.
        texts.forEach { text -> addView(RadioButton(context).apply { id = View.generateViewId(); this.text = text.resolve(context) }) }
        // Only an empty list leaves nothing checked.
        getChildAt(0)?.let { check(it.id) }
    }

    /**
     * With nothing checked the id is View.NO_ID, findViewById returns null, and indexOfChild gives
     * -1.
     */
    private fun RadioGroup.checkedIndex() = indexOfChild(findViewById(checkedRadioButtonId))

    companion object {
        fun newInstance(rideId: String) = TippingFragment().apply { rideIdArg = rideId }
    }
}
