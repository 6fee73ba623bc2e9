/*
 * Sent by its name, ACTIVE or FINISHED, as the filter query of getRides.
 */
package com.dormeria.api.models

enum class ApiRideFilterType { ACTIVE, FINISHED }
