/*
 * The signed-in user, and the PATCH body of updateUser. Moshi leaves null properties out of the
 * JSON it writes, so the request sends only the version and the flags that are set.
 */
package com.dormeria.api.models

/**
 * version is what an ApiUserRequest must carry; absent names decode as empty strings.
 */
data class ApiUser(
  val id: String,
  val version: Int,
  val firstName: String = "",
  val lastName: String = "",
  val acceptedTermsOfServiceVersion: Int? = null,
  val email: String? = null,
  val receiptsByEmail: Boolean? = null,
  val newsletter: Boolean? = null,
  val marketing: Boolean? = null,
  val tracking: Boolean? = null,
  val phoneNumber: String? = null,
  val emailConfirmed: Boolean? = null,
  val concessionaryFare: ConcessionaryFare? = null,
) {
  /** A reduced fare the operator has applied to the user. */
  data class ConcessionaryFare(val title: String, val subtitle: String? = null)
}

/** The flags to change on the user's given version; a null flag stays as it is. */
data class ApiUserRequest(
  val version: Int,
  val acceptedTermsOfServiceVersion: Int? = null,
  val email: String? = null,
  val receiptsByEmail: Boolean? = null,
  val newsletter: Boolean? = null,
  val marketing: Boolean? = null,
  val tracking: Boolean? = null,
)
