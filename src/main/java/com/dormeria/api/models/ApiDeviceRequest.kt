/*
 * Body of registerDevice, holding this device's push token.
 */
package com.dormeria.api.models

data class ApiDeviceRequest(
  val token: String,
)
