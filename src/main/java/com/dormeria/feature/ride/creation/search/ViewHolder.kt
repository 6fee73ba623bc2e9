package com.dormeria.feature.ride.creation.search

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dormeria.domain.ride.models.Lounge
import com.dormeria.feature.ride.creation.R
import com.dormeria.feature.ride.creation.databinding.LayoutSearchChooseOnMapBinding
import com.dormeria.feature.ride.creation.databinding.LayoutSearchItemBinding
import com.dormeria.lib.tracking.event.SetRoute
import com.dormeria.lib.tracking.track
import com.dormeria.textref.TextRef
import com.dormeria.ui.widgets.showGenericInputTextDialog
import com.dormeria.utils.extensions.visible

/**
 * [RecyclerView.ViewHolder] implementations for search results.
 */
sealed class ViewHolder<I : SearchResult>(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Bind some data from the given [item] to this ViewHolder.
     *
     * @param item Data to bind.
     */
    abstract fun bind(item: I)

    /**
     * [ViewHolder] implementation for a [SearchResult.Places].
     *
     * @property binding Layout reference.
     * @property viewModel ViewModel to handle interactions with the layout.
     * @property lounge Selection context.
     */
    class Place(
        private val binding: LayoutSearchItemBinding,
        private val viewModel: SearchViewModel,
        private val lounge: Lounge,
    ) : ViewHolder<SearchResult.Places>(binding.root) {
        // Recycled holders are rebound with other items. Every view property and both listeners
        // are reassigned on each bind, so nothing from a previous item remains.
        override fun bind(item: SearchResult.Places) {
            with(binding) {
                mainTextView.text = item.mainText
                subTextView.text = item.subText
                iconImageView.setImageResource(R.drawable.ic_location_on)

                with(actionImageView) {
                    setImageResource(
                        if (item.favorite) R.drawable.ic_star_on else R.drawable.ic_star_border,
                    )

                    // The accessibility label must follow the icon state: removal when the place
                    // is already a favorite, adding otherwise.
                    contentDescription = context.getString(
                        if (item.favorite)
                            R.string.trip_search_accessibility_remove_fav_content_description
                        else
                            R.string.trip_search_accessibility_add_fav_content_description,
                    )

                    setOnClickListener {

                        // Removal happens immediately. Adding first asks for a name in a dialog,
                        // and nothing is added if that dialog is dismissed.
                        if (item.favorite) {
                            trackNoFavIconTap()
                            viewModel.onFavoriteRemoved(item.placeId)
                        } else {
                            trackFavIconTap()
                            showSaveFavoriteDialog(itemView.context, item)
                        }
                    }
                }

                container.setOnClickListener {
                    trackListItemTap()
                    // A favorite tap fires both the generic list-item event and the
                    // favorite-specific event.
                    if (item.favorite) trackFavItemTap()

                    viewModel.onPlaceSelected(item.placeId)
                }
            }
        }

        /**
         * Fire the corresponding "Item tap" analytics event.
         */
        private fun trackFavItemTap() {
            // The when is used as an expression, so it must cover every Lounge value. A new value
            // won't compile until it is mapped here and in the sibling trackers.
            when (lounge) {
                Lounge.Departure -> SetRoute.OriginFormFavItemTap
                Lounge.Arrival -> SetRoute.DestFormFavItemTap
            }.track()
        }

        /**
         * Fire the corresponding "List item tap" analytics event.
         */
        private fun trackListItemTap() {
            when (lounge) {
                Lounge.Departure -> SetRoute.OriginFormListItemTap
                Lounge.Arrival -> SetRoute.DestFormListItemTap
            }.track()
        }

        /**
         * Fire the corresponding "Fav icon tap" analytics event.
         */
        private fun trackFavIconTap() {
            when (lounge) {
                Lounge.Departure -> SetRoute.OriginFormFavIconTap
                Lounge.Arrival -> SetRoute.DestFormFavIconTap
            }.track()
        }

        /**
         * Fire the corresponding "No fav icon tap" analytics event.
         */
        private fun trackNoFavIconTap() {
            when (lounge) {
                Lounge.Departure -> SetRoute.OriginFormNoFavIconTap
                Lounge.Arrival -> SetRoute.DestFormNoFavIconTap
            }.track()
        }

        /**
         * Fire the corresponding "Fav save tap" analytics event.
         */
        private fun trackFavSaveTap() {
            when (lounge) {
                Lounge.Departure -> SetRoute.OriginFormFavSaveTap
                Lounge.Arrival -> SetRoute.DestFormFavSaveTap
            }.track()
        }

        /**
         * Fire the corresponding "Fav cancel tap" analytics event.
         */
        private fun trackFavCancelTap() {
            when (lounge) {
                Lounge.Departure -> SetRoute.OriginFormFavCancelTap
                Lounge.Arrival -> SetRoute.DestFormFavCancelTap
            }.track()
        }

        // The dialog is titled with the place's main text. The name typed by the user is passed to
        // onFavoriteAdded together with the placeId.
        private fun showSaveFavoriteDialog(
            context: Context,
            item: SearchResult.Places,
        ) {
            context.showGenericInputTextDialog(
                title = TextRef.string(item.mainText.toString()),
                inputHint = TextRef.stringRes(R.string.trip_search_add_favourite_hint),
                saveMessage = TextRef.stringRes(R.string.trip_search_add_favourite),
                listenerCallback = { name ->
                    trackFavSaveTap()
                    viewModel.onFavoriteAdded(item.placeId, name)
                },
                discardCallback = {
                    trackFavCancelTap()
                },
                neutralButtonMessage = TextRef.stringRes(R.string.common_save),
            )
        }
    }

    /**
     * [ViewHolder] implementation for a [SearchResult.ChooseOnMap].
     *
     * @param binding Layout reference.
     * @property viewModel ViewModel to handle interactions with the layout.
     * @property lounge Selection context.
     */
    class ChooseOnMap(
        binding: LayoutSearchChooseOnMapBinding,
        private val viewModel: SearchViewModel,
        private val lounge: Lounge,
    ) : ViewHolder<SearchResult.ChooseOnMap>(binding.root) {
        /**
         * The item carries no data. Only the click listener is bound, and it reports the map
         * choice for the current lounge.
         */
        override fun bind(item: SearchResult.ChooseOnMap) {
            itemView.setOnClickListener {
                when (lounge) {
                    Lounge.Departure -> SetRoute.OriginFormChooseMapTap
                    Lounge.Arrival -> SetRoute.DestFormChooseMapTap
                }.track()

                viewModel.onChooseOnMapClicked()
            }
        }
    }

    /**
     * [ViewHolder] implementation for a [SearchResult.Station].
     *
     * @property binding Layout reference.
     * @property viewModel ViewModel to handle interactions with the layout.
     * @property lounge Selection context.
     */
    class Station(
        private val binding: LayoutSearchItemBinding,
        private val viewModel: SearchViewModel,
        private val lounge: Lounge,
    ) : ViewHolder<SearchResult.Station>(binding.root) {
        /**
         * The same layout as Place is used, but with no favorite action. Taps fire only the
         * list-item events.
         */
        override fun bind(item: SearchResult.Station) {
            with(binding) {
                mainTextView.text = item.mainText
                subTextView.text = item.subText
                iconImageView.setImageResource(R.drawable.ic_location_on)

                with(actionImageView) {
                    /* hide the star (favourite action) because a station cannot be added
                     * to favourite. It can only be selected for ride.
                     */
                    visible(false)
                }

                container.setOnClickListener {
                    when (lounge) {
                        Lounge.Departure -> SetRoute.OriginFormListItemTap
                        Lounge.Arrival -> SetRoute.DestFormListItemTap
                    }.track()

                    // Stations are selected by their full location rather than by a place ID.
                    viewModel.onStationSelected(item.location)
                }
            }
        }
    }
}
