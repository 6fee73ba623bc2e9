/*
 * Draws the rating screen from RatingViewModel and hands taps back to it. Rows are built once from
 * ratingBars: each criterion gets a label and a RatingBar whose changes go to onRatingChanged.
 * progressVisible, actionShowError and actionDone drive the progress bar and submit button, the
 * snackbar and leaving the screen. The comment text is read only when submit is tapped, so it
 * never reaches the view model before then.
 */
package com.dormeria.ui.screens.ride.rating

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import com.dormeria.R
import com.dormeria.databinding.FragmentRideRatingBinding
import com.dormeria.lib.navigator.navigator
import com.dormeria.lib.tracking.event.Rating
import com.dormeria.lib.tracking.event.Screen
import com.dormeria.lib.tracking.track
import com.dormeria.ui.edgetoedge.Edge
import com.dormeria.ui.edgetoedge.EdgeToEdge
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.ui.screens.ride.RideViewModelFactory
import com.dormeria.utils.binding.bind
import com.dormeria.utils.extensions.FragmentArgumentDelegate
import com.dormeria.utils.extensions.visible

/** Rating a finished ride: a row of stars for each criterion, a comment, and send. */
class RatingFragment : IokiFragment<FragmentRideRatingBinding>() {

    /**
     * Set by newInstance; the view model factory reads it, so it has to be in place before
     * viewModel is first used.
     */
    private var rideIdArg: String by FragmentArgumentDelegate()

    private val viewModel by viewModels<RatingViewModel> { RideViewModelFactory(rideIdArg) { ratingViewModel() } }

    override val viewBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentRideRatingBinding =
        FragmentRideRatingBinding::inflate

    override val toolbar: Toolbar
        get() = binding.appBarLayout.includeToolbar.iokiToolbar.apply { setTitle(R.string.ride_rate) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        track(Screen.Rating)
        EdgeToEdge(requireActivity().window).apply {
            fit(binding.appBarLayout.appBarLayout) { Edge.Top }
            fit(view) { Edge.Bottom }
        }.build()
        // Rows are appended without clearing the container; ratingBars emits at most once per
        // subscription, so each view gets one set, carrying any stars already given.
        bind(viewModel.ratingBars) { bars ->
            bars.forEach { bar ->
                binding.criteriaContainer.addView(TextView(requireContext()).apply { setText(bar.criteria.text) })
                binding.criteriaContainer.addView(
                    RatingBar(requireContext()).apply {
                        numStars = MAX_STARS
                        // Whole stars only, so stars.toInt() is exact, from 0 to MAX_STARS.
                        stepSize = 1f
                        rating = bar.rating.toFloat()
                        isEnabled = bar.enabled
                        // The listener is attached after rating is set, so showing the loaded
                        // stars does not report a change back to the view model.
                        setOnRatingBarChangeListener { _, stars, _ -> viewModel.onRatingChanged(bar.criteria, stars.toInt()) }
                    },
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT),
                )
            }
        }
        bind(viewModel.progressVisible) {
            binding.appBarLayout.appProgressBar.visible(it)
            // Submit is off while loading or sending, so a second tap cannot send the rating
            // twice.
            binding.submitButton.isEnabled = !it
        }
        bind(viewModel.actionShowError) { showSnackbar(it) }
        // Fires only after rateRide succeeds.
        bind(viewModel.actionDone) { navigator.navigateBack() }
        binding.submitButton.setOnClickListener {
            track(Rating.SubmitCtaTap)
            // The comment is taken as typed; the view model turns a blank one into null.
            viewModel.onSubmit(binding.commentEditText.text.toString())
        }
    }

    companion object {
        private const val MAX_STARS = 5

        fun newInstance(rideId: String) = RatingFragment().apply { rideIdArg = rideId }
    }
}
