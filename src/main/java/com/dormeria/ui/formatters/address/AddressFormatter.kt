/*
 * Picks the most specific readable label for a server location or a geocoded Address.
 */
package com.dormeria.ui.formatters.address

import android.location.Address
import com.dormeria.api.models.ApiLocation
import javax.inject.Inject

/** A place's name as the app shows it: its own name, else street and number, else where it lies. */
class AddressFormatter @Inject constructor() {

    fun format(location: ApiLocation): String =
        location.locationName ?: street(location.streetName, location.streetNumber) ?: "%.5f, %.5f".format(location.lat, location.lng)

    fun format(address: Address): String =
        street(address.thoroughfare, address.subThoroughfare) ?: address.featureName ?: address.getAddressLine(0).orEmpty()

    /**
     * A number without a street name gives null; e.g. name "N" with number "5" gives "N 5", and
     * with no number just "N".
     */
    private fun street(name: String?, number: String?): String? = name?.let { listOfNotNull(it, number).joinToString(" ") }
}
