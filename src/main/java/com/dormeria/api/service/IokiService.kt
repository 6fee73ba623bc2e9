package com.dormeria.api.service

import com.dormeria.api.models.ApiAnnouncement
import com.dormeria.api.models.ApiBookingRequest
import com.dormeria.api.models.ApiBootstrap
import com.dormeria.api.models.ApiCancellationRequest
import com.dormeria.api.models.ApiCancellationVoucher
import com.dormeria.api.models.ApiCancellationVoucherRequest
import com.dormeria.api.models.ApiCreditPurchaseRequest
import com.dormeria.api.models.ApiDeviceRequest
import com.dormeria.api.models.ApiInquiryRequest
import com.dormeria.api.models.ApiInquiryResponse
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiMessage
import com.dormeria.api.models.ApiMessagesReadRequest
import com.dormeria.api.models.ApiPass
import com.dormeria.api.models.ApiPaymentMethod
import com.dormeria.api.models.ApiPaymentRequest
import com.dormeria.api.models.ApiPersonalDiscount
import com.dormeria.api.models.ApiProduct
import com.dormeria.api.models.ApiPromoCodeRequest
import com.dormeria.api.models.ApiRideFilterType
import com.dormeria.api.models.ApiRideRequest
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.models.ApiServiceCredits
import com.dormeria.api.models.ApiUser
import com.dormeria.api.models.ApiUserRequest
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The ride service's HTTP API. Every call needs a signed-in user; see createIokiService.
 */
interface IokiService {

  @get:GET("passenger/bootstrap")
  val bootstrap: Single<Result<ApiBootstrap>>

  @GET("passenger/products")
  fun getProducts(): Single<Result<List<ApiProduct>>>

  /** One page (from 1) of the user's rides of the given kind, newest first. */
  @GET("passenger/rides")
  fun getRides(
    @Query("page") page: Int,
    @Query("filter") rideFilterType: ApiRideFilterType,
  ): Single<Result<List<ApiRideResponse>>>

  @GET("passenger/rides/{rideId}")
  fun getRide(@Path("rideId") rideId: String): Single<Result<ApiRideResponse>>

  /** Checks a time, origin and destination before the ride is asked for; refusals say why. */
  @POST("passenger/rides/inquiry")
  fun inquireRide(@Body inquiryRequest: ApiInquiryRequest): Single<Result<ApiInquiryResponse>>

  /** The stations a product with fixed stations stops at. */
  @GET("passenger/products/{productId}/stations")
  fun getStations(@Path("productId") productId: String): Single<Result<List<ApiLocation>>>

  @POST("passenger/rides")
  fun createRide(@Body rideRequest: ApiRideRequest): Single<Result<ApiRideResponse>>

  @POST("passenger/rides/{rideId}/booking")
  fun bookRide(
    @Path("rideId") rideId: String,
    @Body bookingRequest: ApiBookingRequest,
  ): Single<Result<ApiRideResponse>>

  @POST("passenger/rides/{rideId}/cancellation_voucher")
  fun getCancellationVoucher(
    @Path("rideId") rideId: String,
    @Body cancellationVoucherRequest: ApiCancellationVoucherRequest,
  ): Single<Result<ApiCancellationVoucher>>

  @POST("passenger/rides/{rideId}/cancel")
  fun cancelRide(
    @Path("rideId") rideId: String,
    @Body cancellationRequest: ApiCancellationRequest,
  ): Single<Result<ApiRideResponse>>

  @GET("passenger/user")
  fun getUser(): Single<Result<ApiUser>>

  @PATCH("passenger/user")
  fun updateUser(@Body userRequest: ApiUserRequest): Single<Result<ApiUser>>

  /** Registers this device's push token for the signed-in user. */
  @POST("passenger/devices")
  fun registerDevice(@Body deviceRequest: ApiDeviceRequest): Single<Result<Unit>>

  @GET("passenger/announcements")
  fun getAnnouncements(): Single<Result<List<ApiAnnouncement>>>

  /** The ride the user is on or about to take; 404 when there is none. */
  @GET("passenger/rides/current")
  fun getCurrentRide(): Single<Result<ApiRideResponse>>
  /** Deletes the signed-in user's account; its session ends with it. */
  @DELETE("passenger/user")
  fun deleteUser(): Single<Result<Unit>>

  /** The signed-in user's messages, newest first. */
  @GET("passenger/messages")
  fun getMessages(): Single<Result<List<ApiMessage>>>

  /** Marks messages read; answers all of the user's messages as they are then. */
  @POST("passenger/messages/read")
  fun markMessagesRead(@Body request: ApiMessagesReadRequest): Single<Result<List<ApiMessage>>>
  /** The signed-in user's stored payment methods. */
  @GET("passenger/payment_methods")
  fun getPaymentMethods(): Single<Result<List<ApiPaymentMethod>>>

  /** Removes one of the signed-in user's stored payment methods. */
  @DELETE("passenger/payment_methods/{paymentMethodId}")
  fun deletePaymentMethod(@Path("paymentMethodId") paymentMethodId: String): Single<Result<Unit>>

  /** The signed-in user's service-credit balance. */
  @GET("passenger/service_credits")
  fun getServiceCredits(): Single<Result<ApiServiceCredits>>

  /** Buys a credit package; answers the new balance. */
  @POST("passenger/service_credits/purchases")
  fun buyServiceCredits(@Body request: ApiCreditPurchaseRequest): Single<Result<ApiServiceCredits>>

  /** Redeems a promo code for credits; answers the new balance. */
  @POST("passenger/service_credits/promo_codes")
  fun redeemPromoCode(@Body request: ApiPromoCodeRequest): Single<Result<ApiServiceCredits>>

  /** The user's discounts: passes bought, promotions, referrals and the operator's. */
  @GET("passenger/personal_discounts")
  fun getPersonalDiscounts(): Single<Result<List<ApiPersonalDiscount>>>

  /** The passes on offer. */
  @GET("passenger/passes")
  fun getPasses(): Single<Result<List<ApiPass>>>

  /** Buys a pass; answers the discount it gives. */
  @POST("passenger/passes/{passId}/purchase")
  fun buyPass(@Path("passId") passId: String, @Body request: ApiPaymentRequest): Single<Result<ApiPersonalDiscount>>

  /** The user's rides whose payment failed, newest first. */
  @GET("passenger/rides/failed_payments")
  fun getRidesWithFailedPayments(): Single<Result<List<ApiRideResponse>>>

  /** Pays a ride whose payment failed again. */
  @POST("passenger/rides/{rideId}/payment")
  fun payRide(@Path("rideId") rideId: String, @Body request: ApiPaymentRequest): Single<Result<ApiRideResponse>>
}
