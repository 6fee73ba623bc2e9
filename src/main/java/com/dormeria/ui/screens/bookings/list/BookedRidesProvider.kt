/*
 * Wraps the server's paged rides call. It turns the 0-based page index into the server's 1-based
 * numbering, unwraps the result and marks the end of the list.
 */
package com.dormeria.ui.screens.bookings.list

import com.dormeria.api.models.ApiRideFilterType
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result
import io.reactivex.Single
import javax.inject.Inject

/** One page of rides; [page] is the index (from 0) of the page after it. */
data class BookedRidesPage(
    val rides: List<ApiRideResponse>,
    val page: Int,
    val isLastPage: Boolean,
)

interface BookedRidesProvider {
    /** The page with index [page] (from 0); fails when the server can't give it. */
    fun getRides(page: Int, filterType: ApiRideFilterType): Single<BookedRidesPage>
}

class DefaultBookedRidesProvider @Inject constructor(
    private val iokiService: IokiService,
) : BookedRidesProvider {

    // The server counts pages from 1; an empty page is the end.
    override fun getRides(page: Int, filterType: ApiRideFilterType): Single<BookedRidesPage> =
        iokiService.getRides(page + 1, filterType).map { result ->
            val rides = (result as? Result.Success)?.data ?: throw IllegalStateException("Rides page $page: $result")
            // Example: getRides(0) asks the server for page 1 and returns page = 1, the index to
            // ask for next. The end shows only as an empty page, so a last page with rides still
            // reports isLastPage false and one more request is needed.
            BookedRidesPage(rides = rides, page = page + 1, isLastPage = rides.isEmpty())
        }
}
