// Stand-in for the ride service's HTTP API (the server behind com.dormeria.api.service.IokiService),
// which is not reachable here: a small working server on a free loopback port that keeps its data
// in memory and computes each answer from the requests it got. It serves every IokiService call,
// refuses a request without a known bearer token with 401, answers errors in the
// {"api_errors":[{code, message}]} shape and sends a Date header, shifted by clockSkew.
// It also serves the TICKeos ticket downloads of the TICKeos SDK's stand-in (tickeos/tickets/{ident}).
package com.dormeria.stubs.server

import com.dormeria.api.models.ApiAnnouncement
import com.dormeria.api.models.ApiArea
import com.dormeria.api.models.ApiBoundingBox
import com.dormeria.api.models.ApiInquiryRequest
import com.dormeria.api.models.ApiInquiryResponse
import com.dormeria.api.models.ApiPoint
import com.dormeria.api.models.ApiRideOptions
import com.dormeria.api.models.ApiBooking
import com.dormeria.api.models.ApiBookingRequest
import com.dormeria.api.models.ApiBootstrap
import com.dormeria.api.models.ApiCancellationRequest
import com.dormeria.api.models.ApiCancellationVoucher
import com.dormeria.api.models.ApiCancellationVoucherRequest
import com.dormeria.api.models.ApiCreditPurchaseRequest
import com.dormeria.api.models.ApiDeviceRequest
import com.dormeria.api.models.ApiDriver
import com.dormeria.api.models.ApiDriverCall
import com.dormeria.api.models.ApiError
import com.dormeria.api.models.ApiErrorBody
import com.dormeria.api.models.ApiLocation
import com.dormeria.api.models.ApiMessage
import com.dormeria.api.models.ApiMessagesReadRequest
import com.dormeria.api.models.ApiMoney
import com.dormeria.api.models.ApiOfferedSolution
import com.dormeria.api.models.ApiPass
import com.dormeria.api.models.ApiPaymentMethod
import com.dormeria.api.models.ApiPaymentRequest
import com.dormeria.api.models.ApiPersonalDiscount
import com.dormeria.api.models.ApiProduct
import com.dormeria.api.models.ApiPromoCodeRequest
import com.dormeria.api.models.ApiPublicTransportType
import com.dormeria.api.models.ApiRatingRequest
import com.dormeria.api.models.ApiStation
import com.dormeria.api.models.ApiStationDeparture
import com.dormeria.api.models.ApiTipRequest
import com.dormeria.api.models.ApiVehicle
import com.dormeria.api.models.ApiVehiclePosition
import com.dormeria.api.models.ApiReceipt
import com.dormeria.api.models.ApiRideFilterType
import com.dormeria.api.models.ApiRideRequest
import com.dormeria.api.models.ApiRideResponse
import com.dormeria.api.models.ApiTickeosTicket
import com.dormeria.api.models.ApiServiceCredits
import com.dormeria.api.models.ApiUser
import com.dormeria.api.models.ApiUserRequest
import com.dormeria.api.service.createApiMoshi
import com.dormeria.plugins.authorization.UserAuth
import android.net.Uri
import com.squareup.moshi.Types
import java.io.Closeable
import java.lang.reflect.Type
import java.net.InetAddress
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlin.math.cos
import kotlin.math.hypot
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class StandInServer : Closeable {

    /** Added to the server's clock in the Date header of every answer. */
    @Volatile var clockSkew: Duration = Duration.ZERO

    val products = mutableListOf(
        ApiProduct(
            id = "product-1",
            name = "Shuttle",
            timezone = ZoneId.of("Europe/Berlin"),
            supportsPassengerCancellationReason = true,
            supportsPrebookingUiAssistance = true,
            cancellationStatements = listOf(ApiProduct.CancellationStatement("reason-1", "Plans changed")),
            boundingBox = AREA,
            rideOptions = ApiRideOptions(preBookingThreshold = ApiRideOptions.PreBookingThreshold(minSeconds = 30 * 60, maxSeconds = 7 * 24 * 3600)),
            rideRatingCriteria = listOf("ride_rating", "driver_rating"),
            tipping = ApiProduct.Tipping(listOf(ApiMoney(100, "EUR"), ApiMoney(200, "EUR"), ApiMoney(500, "EUR"))),
        ),
        ApiProduct(
            id = "product-2", name = "Night bus", description = "After 10 pm", timezone = ZoneId.of("Europe/Berlin"),
            boundingBox = AREA, fixedStationIds = listOf("station-1", "station-2"),
        ),
        ApiProduct(
            id = "product-3", name = "Connect", description = "With buses and trams", timezone = ZoneId.of("Europe/Berlin"),
            boundingBox = AREA, supportsMultipleBookingSolutions = true,
            rideOptions = ApiRideOptions(
                ApiRideOptions.Passenger(listOf("adult", "child", "infant").map { ApiRideOptions.PassengerTypeOption(it) }, publicTransportTicket = true),
                maxWheelchairs = 1,
            ),
        ),
    )
    /** Where the fixed-station products stop. */
    val stations = listOf(
        ApiLocation(52.52, 13.40, "station-1", locationName = "Rotes Rathaus", streetName = "Rathausstraße", city = "Berlin"),
        ApiLocation(52.50, 13.45, "station-2", locationName = "Schlesisches Tor", streetName = "Skalitzer Straße", city = "Berlin"),
    )
    var bootstrap = ApiBootstrap(
        ApiBootstrap.Provider(id = "provider-1", name = "Dormeria"),
        termsOfServiceUrl = "https://dormeria.invalid/terms",
        privacyPolicyUrl = "https://dormeria.invalid/privacy",
        imprintUrl = "https://dormeria.invalid/imprint",
        supportEmail = "support@dormeria.invalid",
    )

    /** What the operator announces to every passenger. */
    val announcements = mutableListOf<ApiAnnouncement>()

    /** Each request as "METHOD /path (Authorization: ...)", in order. */
    val requestLog = mutableListOf<String>()

    private val moshi = createApiMoshi()
    private val server = MockWebServer()
    private val users = mutableMapOf<String, ApiUser>() // by token
    private val rides = mutableListOf<Ride>()

    /** The user as the server holds it now, by the auth it signed in with; null once deleted. */
    @Synchronized
    fun user(userAuth: UserAuth): ApiUser? = users[userAuth.accessToken]

    /** Makes the next [count] changes of users fail with a server error. */
    @Volatile var failingUserChanges = 0

    /** The push token each user's device registered last, by user id. */
    val devices = mutableMapOf<String, String>()
    private var nextId = 1

    /** Each user's messages, by user id, oldest first. */
    private val messages = mutableMapOf<String, MutableList<ApiMessage>>()

    /** Sends the user an unread message. */
    @Synchronized
    fun addMessage(userAuth: UserAuth, title: String, text: String): ApiMessage =
        ApiMessage("message-${nextId++}", title, text, Instant.now().truncatedTo(ChronoUnit.SECONDS))
            .also { messages.getOrPut(userAuth.userId) { mutableListOf() } += it }

    /** The user's messages as the server holds them now, oldest first. */
    @Synchronized
    fun messages(userAuth: UserAuth): List<ApiMessage> = messages[userAuth.userId].orEmpty().toList()
    /** The payment methods each user has stored, by user id, oldest first. */
    private val paymentMethods = mutableMapOf<String, MutableList<ApiPaymentMethod>>()

    /** Stores [method] for the user, as adding it through a payment provider would. */
    @Synchronized
    fun addPaymentMethod(userAuth: UserAuth, method: ApiPaymentMethod) {
        paymentMethods.getOrPut(userAuth.userId) { mutableListOf() } += method
    }

    /** The payment methods the user has stored now. */
    @Synchronized
    fun paymentMethods(userAuth: UserAuth): List<ApiPaymentMethod> = paymentMethods[userAuth.userId].orEmpty().toList()

    /** Products whose booked rides come with a TICKeos ticket; the others' tickets are web pages. */
    val tickeosProducts = mutableSetOf("product-2")

    /** Makes the next [count] TICKeos ticket downloads fail as an unavailable ticket service. */
    @Volatile var failingTicketDownloads = 0

    /** Charges to stored cards, SEPA mandates and PayPal accounts go through this stand-in. */
    val billing = StandInBilling()

    /** The promo codes the server knows and the credit each gives; a user can redeem each once. */
    val promoCodes = mutableMapOf<String, ApiMoney>()

    /** The passes on offer. */
    val passes = mutableListOf(
        ApiPass(
            "pass-1", ApiMoney(2900, "EUR"),
            ApiPersonalDiscount("pass-1", "Monthly pass", ApiPersonalDiscount.Channel.PURCHASED, ApiPersonalDiscount.Validity.TIME, ApiPersonalDiscount.DiscountType.RELATIVE, relativeDiscount = 50),
            description = "Half price on every ride for 30 days", validDays = 30,
        ),
        ApiPass(
            "pass-2", ApiMoney(1500, "EUR"),
            ApiPersonalDiscount(
                "pass-2", "10-ride card", ApiPersonalDiscount.Channel.PURCHASED, ApiPersonalDiscount.Validity.USAGE,
                ApiPersonalDiscount.DiscountType.FIXED_PER_RIDE, maximumUsages = 10, fixedPricePerRide = ApiMoney(200, "EUR"),
            ),
            description = "Ten rides at 2 € each",
        ),
    )
    private val balances = mutableMapOf<String, Int>() // euro cents, by user id
    private val redeemedCodes = mutableSetOf<Pair<String, String>>() // user id to code
    private val discounts = mutableMapOf<String, MutableList<ApiPersonalDiscount>>() // by user id
    private val failedPayments = mutableSetOf<String>() // ride ids

    /** Gives the user a discount, as the operator or a promotion does. */
    @Synchronized
    fun addPersonalDiscount(userAuth: UserAuth, discount: ApiPersonalDiscount) {
        discounts.getOrPut(userAuth.userId) { mutableListOf() } += discount
    }

    /** The user's service-credit balance now. */
    @Synchronized
    fun balance(userAuth: UserAuth): ApiMoney = serviceCredits(userAuth.userId).balance

    /**
     * Ends a booked ride, as its vehicle does at the destination, and charges its fare to the
     * ride's payment method (cash is paid in the vehicle); a charge that fails leaves the ride's
     * payment outstanding.
     */
    @Synchronized
    fun completeRide(rideId: String) {
        val ride = rides.first { it.response.id == rideId }
        val fare = ride.response.fare?.let { it.copy(finalPrice = it.bookingPrice) }
        ride.response = ride.response.copy(state = "completed", fare = fare, version = ride.response.version + 1)
        try {
            if (ride.response.paymentMethod?.summary?.kind != ApiPaymentMethod.Summary.Kind.CASH) {
                charge(ride.userId, ride.response.paymentMethod, fare?.finalPrice?.amount ?: 0)
            }
        } catch (refusal: Refusal) {
            failedPayments += rideId
        }
    }

    /**
     * Moves a booked ride on one step, as its vehicle does: approaching the pickup, at the pickup,
     * the passenger on board, at the dropoff, finished. The booked vehicle's details and its driver
     * come with the first.
     */
    @Synchronized
    fun moveRideOn(rideId: String) {
        val ride = rides.first { it.response.id == rideId }
        val next = PROGRESSION.getOrNull(PROGRESSION.indexOf(ride.response.state) + 1)
            ?: error("A ride that is ${ride.response.state} moves on no further")
        if (next == "completed") return completeRide(rideId)
        val from = ride.response.pickup ?: ride.response.origin
        val to = ride.response.dropoff ?: ride.response.destination
        val position = when (next) {
            "approaching" -> ApiVehiclePosition(from.lat + 0.01, from.lng)
            "at_pickup" -> ApiVehiclePosition(from.lat, from.lng)
            "on_board" -> ApiVehiclePosition((from.lat + to.lat) / 2, (from.lng + to.lng) / 2)
            "at_dropoff" -> ApiVehiclePosition(to.lat, to.lng)
            else -> null
        }
        ride.update {
            it.copy(state = next, vehicle = VEHICLE.copy(nickname = it.vehicle?.nickname ?: VEHICLE.nickname), driver = ApiDriver("Sam Driver"), driverCanBeCalled = next in CALLABLE, vehiclePosition = position)
        }
    }

    /** Public transport lines that leave a station every few minutes, by station id. */
    val timetables = mutableMapOf(
        "station-1" to listOf(Line("M4", "Hohenschönhausen", ApiPublicTransportType.TRAM, 10), Line("S5", "Strausberg Nord", ApiPublicTransportType.TRAIN_SUBURBAN_TRAIN, 20)),
    )

    class Line(val name: String, val direction: String, val type: ApiPublicTransportType, val everyMinutes: Long)

    /** A station as rides name it: its schedule page and the kinds of public transport that stop there. */
    private fun station(id: String?) = stations.find { it.stationId == id }?.let { place ->
        ApiStation(place.stationId!!, place.locationName!!, "https://dormeria.invalid/schedules/${place.stationId}", timetables[id].orEmpty().map { it.type })
    }

    /** How many vehicles each product has (by product id; [FLEET_SIZE] without an entry); a search finds none while all are booked. */
    val fleets = mutableMapOf<String, Int>()

    /** How long an offer holds for the passenger; then the ride is cancelled. */
    @Volatile var offerValidity: Duration = Duration.ofMinutes(10)

    private class Ride(
        val userId: String,
        var response: ApiRideResponse,
        val solutions: List<ApiOfferedSolution> = emptyList(),
    )

    private class Refusal(val status: Int, val code: String, message: String) : Exception(message)

    /** Starts on a free 127.0.0.1 port; gives the base URL, ending in "/". */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.requestUrl!!.pathSegments.first() == "tickeos") tickeosTicket(request.requestUrl!!.pathSegments.last()) else answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return url
    }

    val url: String get() = server.url("/").toString()

    /** Requests that reached the server. */
    val requestCount: Int get() = server.requestCount

    /**
     * Creates a user and signs it in: the auth a client sends as "Bearer <accessToken>". Its
     * tracking choice is made (denied) unless [tracking] is null, as for a user not yet asked.
     */
    @Synchronized
    fun createUser(email: String? = null, firstName: String = "Alex", lastName: String = "Rider", tracking: Boolean? = false): UserAuth {
        val auth = UserAuth(accessToken = UUID.randomUUID().toString(), userId = "user-${nextId++}")
        users[auth.accessToken] = ApiUser(
            id = auth.userId, version = 1, firstName = firstName, lastName = lastName, email = email,
            receiptsByEmail = false, newsletter = false, marketing = false, tracking = tracking, phoneNumber = "+49 30 1234567",
            emailConfirmed = false, // a new address waits for the user to confirm it
        )
        return auth
    }

    /** Applies a reduced fare to the user, as the operator does once it has checked the user's proof. */
    @Synchronized
    fun applyConcessionaryFare(userAuth: UserAuth, title: String, subtitle: String?) {
        val user = users.getValue(userAuth.accessToken)
        users[userAuth.accessToken] = user.copy(version = user.version + 1, concessionaryFare = ApiUser.ConcessionaryFare(title, subtitle))
    }

    /** Ends the user's session: its token is refused from now on. */
    @Synchronized
    fun revoke(userAuth: UserAuth) {
        users.remove(userAuth.accessToken)
    }

    override fun close() = server.shutdown()

    @Synchronized
    private fun answer(request: RecordedRequest): MockResponse = try {
        requestLog += "${request.method} ${request.requestUrl!!.encodedPath} (Authorization: ${request.getHeader("Authorization")})"
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
        val user = users[token] ?: throw Refusal(401, "unauthorized", "Please sign in again.")
        val path = request.requestUrl!!.pathSegments
        if (path.firstOrNull() != "passenger") throw Refusal(404, "not_found", "Unknown path.")
        val route = "${request.method} ${path.drop(1).joinToString("/") { if (it.startsWith("ride-")) "{id}" else it }}"
        val ride by lazy {
            rides.find { it.response.id == path[2] && it.userId == user.id } ?: throw Refusal(404, "not_found", "No such ride.")
        }
        when (route) {
            "GET bootstrap" -> ok(bootstrap)
            "GET products" -> ok(products, Types.newParameterizedType(List::class.java, ApiProduct::class.java))
            "GET products/${path.getOrNull(2)}/stations" -> {
                val product = products.find { it.id == path[2] } ?: throw Refusal(404, "not_found", "No such product.")
                ok(stations.filter { it.stationId in product.fixedStationIds.orEmpty() }, Types.newParameterizedType(List::class.java, ApiLocation::class.java))
            }
            "GET user" -> ok(user)
            "DELETE user" -> {
                users.remove(token)
                MockResponse().setResponseCode(204).setHeader("Date", date())
            }
            "GET announcements" -> ok(announcements.toList(), Types.newParameterizedType(List::class.java, ApiAnnouncement::class.java))
            "POST devices" -> {
                devices[user.id] = read<ApiDeviceRequest>(request).token
                MockResponse().setResponseCode(204).setHeader("Date", date())
            }
            "PATCH user" -> {
                val change = read<ApiUserRequest>(request)
                if (failingUserChanges > 0) {
                    failingUserChanges--
                    throw Refusal(500, "server_error", "The server could not save this.")
                }
                checkVersion(change.version, user.version)
                val updated = user.copy(
                    version = user.version + 1,
                    acceptedTermsOfServiceVersion = change.acceptedTermsOfServiceVersion ?: user.acceptedTermsOfServiceVersion,
                    email = change.email ?: user.email,
                    receiptsByEmail = change.receiptsByEmail ?: user.receiptsByEmail,
                    newsletter = change.newsletter ?: user.newsletter,
                    marketing = change.marketing ?: user.marketing,
                    tracking = change.tracking ?: user.tracking,
                )
                users[token!!] = updated
                ok(updated)
            }
            "GET messages" -> ok(messages[user.id].orEmpty().reversed(), Types.newParameterizedType(List::class.java, ApiMessage::class.java))
            "POST messages/read" -> {
                val ids = read<ApiMessagesReadRequest>(request).ids
                val list = messages[user.id] ?: mutableListOf()
                list.replaceAll { if (it.id in ids) it.copy(read = true) else it }
                ok(list.reversed(), Types.newParameterizedType(List::class.java, ApiMessage::class.java))
            }
            "GET rides" -> {
                val filter = ApiRideFilterType.valueOf(request.requestUrl!!.queryParameter("filter") ?: "ACTIVE")
                val page = request.requestUrl!!.queryParameter("page")?.toInt() ?: 1
                val list = rides.filter { it.userId == user.id && (filter == ApiRideFilterType.ACTIVE) == it.isActive }
                    .reversed().drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map { it.response }
                ok(list, Types.newParameterizedType(List::class.java, ApiRideResponse::class.java))
            }
            "POST rides" -> {
                val rideRequest = read<ApiRideRequest>(request)
                val product = products.find { it.id == rideRequest.productId } ?: throw Refusal(422, "unknown_product", "This product is not offered.")
                if (rides.any { it.userId == user.id && it.response.id in failedPayments }) {
                    throw Refusal(422, "outstanding_payments", "Please pay for the rides whose payment failed first.")
                }
                if (rideRequest.passengers.size > VEHICLE_SEATS) throw Refusal(422, "too_many_passengers", "Up to $VEHICLE_SEATS passengers fit in a vehicle.")
                // Picked up in 15 minutes at the earliest, driven at 30 km/h as the crow flies.
                val minutes = 2 + (km(rideRequest.origin, rideRequest.destination) * 2).toLong()
                val asked = rideRequest.time?.minus(Duration.ofMinutes(if (rideRequest.arrival) minutes else 0)) ?: Instant.MIN
                val departure = maxOf(asked, Instant.now().plus(Duration.ofMinutes(15))).truncatedTo(ChronoUnit.MINUTES)
                val arrival = departure.plus(Duration.ofMinutes(minutes))
                val origin = rideRequest.origin.copy(time = departure, displayTimes = listOf(departure), station = station(rideRequest.origin.stationId))
                val destination = rideRequest.destination.copy(time = arrival, displayTimes = listOf(arrival), station = station(rideRequest.destination.stationId))
                val id = "ride-${nextId++}"
                val solutions = solutions(id, origin, destination, departure, rideRequest.passengers, product.supportsMultipleBookingSolutions)
                val response = ApiRideResponse(
                    id = id, version = 1, productId = rideRequest.productId, state = "searching",
                    origin = origin, destination = destination,
                    pickup = origin, dropoff = destination, fare = solutions.first().fare,
                    supportUri = "https://dormeria.invalid/support/rides/$id", passengers = rideRequest.passengers,
                )
                rides += Ride(user.id, response, solutions = solutions)
                ok(response)
            }
            "POST rides/inquiry" -> ok(inquire(read(request)))
            "GET rides/current" -> rides.lastOrNull { it.userId == user.id && it.response.state in PROGRESSION.dropLast(1) }?.let { ok(it.response) }
                ?: throw Refusal(404, "not_found", "No current ride.")
            "GET rides/{id}" -> {
                ride.advance()
                ok(ride.response)
            }
            "POST rides/{id}/booking" -> {
                val booking = read<ApiBookingRequest>(request)
                checkVersion(booking.version, ride.response.version)
                if (ride.response.state != "offered") throw Refusal(422, "ride_not_bookable", "This ride can no longer be booked.")
                val solution = ride.solutions.find { it.id == (booking.solutionId ?: it.id) } ?: throw Refusal(422, "unknown_solution", "This connection is not offered.")
                if (!solution.bookable) throw Refusal(422, "solution_not_bookable", "This connection can't be booked here.")
                // Cash is paid in the vehicle; other methods are only checked now and charged by completeRide.
                booking.paymentMethod?.takeIf { it.summary?.kind != ApiPaymentMethod.Summary.Kind.CASH }
                    ?.let { charge(user.id, it, solution.fare?.bookingPrice?.amount ?: 0, capture = false) }
                ride.update {
                    it.copy(state = "confirming", paymentMethod = booking.paymentMethod, fare = solution.fare, booking = ApiBooking("%04d".format(it.id.hashCode().mod(10000))))
                }
            }
            "POST rides/{id}/cancellation_voucher" -> {
                checkVersion(read<ApiCancellationVoucherRequest>(request).version, ride.response.version)
                if (!ride.isCancellable) throw Refusal(422, "ride_not_cancellable", "This ride can no longer be cancelled.")
                ok(ApiCancellationVoucher(ride.voucherToken, ride.fee))
            }
            "POST rides/{id}/cancel" -> {
                val cancellation = read<ApiCancellationRequest>(request)
                checkVersion(cancellation.version, ride.response.version)
                if (!ride.isCancellable) throw Refusal(422, "ride_not_cancellable", "This ride can no longer be cancelled.")
                // A fee is taken only with the voucher of the ride as it is now.
                if (ride.fee.amount > 0 && cancellation.cancellationToken != ride.voucherToken) {
                    throw Refusal(422, "invalid_cancellation_voucher", "The cancellation fee has changed. Please try again.")
                }
                val reason = cancellation.cancellationReasonId?.let { id ->
                    products.first { it.id == ride.response.productId }.cancellationStatements?.find { it.id == id }
                        ?: throw Refusal(422, "unknown_cancellation_reason", "Please pick one of the reasons.")
                }
                val id = ride.response.id
                ride.update {
                    val receipt = ApiReceipt("https://dormeria.invalid/receipts/$id-cancellation.pdf", ApiReceipt.Type.CANCELLATION)
                    it.copy(
                        state = "cancelled", ticketUrl = null, receipts = it.receipts + receipt, cancellationReason = "passenger_cancelled",
                        cancellationReasonTranslated = reason?.let { "You cancelled: ${it.title}" } ?: "You cancelled this ride.",
                    )
                }
            }
            "POST rides/{id}/call_driver" -> {
                if (ride.response.driverCanBeCalled != true) throw Refusal(422, "driver_not_callable", "The driver can't be called now.")
                ok(ApiDriverCall("+49 30 555 ${ride.response.id.removePrefix("ride-")}"))
            }
            "POST rides/{id}/rating" -> {
                val rating = read<ApiRatingRequest>(request)
                checkVersion(rating.version, ride.response.version)
                if (ride.response.state != "completed") throw Refusal(422, "ride_not_finished", "Only a finished ride can be rated.")
                if (ride.response.rating != null) throw Refusal(422, "ride_already_rated", "This ride has been rated.")
                val criteria = products.first { it.id == ride.response.productId }.rideRatingCriteria.orEmpty().toSet()
                if (rating.ratings.keys != criteria || rating.ratings.values.any { it !in 1..5 }) {
                    throw Refusal(422, "rating_incomplete", "Please give each point 1 to 5 stars.")
                }
                ride.update { it.copy(rating = rating) }
            }
            "POST rides/{id}/tip" -> {
                val tip = read<ApiTipRequest>(request)
                if (ride.response.state != "completed") throw Refusal(422, "ride_not_finished", "Only a finished ride can be tipped.")
                if (ride.response.tip != null) throw Refusal(422, "ride_already_tipped", "This ride has been tipped.")
                charge(user.id, tip.paymentMethod, tip.amount.amount)
                ride.update { it.copy(tip = tip.amount) }
            }
            "GET stations/${path.getOrNull(2)}/departures" -> {
                val station = station(path[2]) ?: throw Refusal(404, "not_found", "No such station.")
                // The next departure of each line and the one after, soonest first.
                val now = Instant.now().truncatedTo(ChronoUnit.MINUTES)
                val departures = timetables[station.id].orEmpty().flatMap { line ->
                    val next = now.plus(Duration.ofMinutes(line.everyMinutes - now.atZone(ZoneOffset.UTC).minute % line.everyMinutes))
                    listOf(next, next.plus(Duration.ofMinutes(line.everyMinutes))).map { ApiStationDeparture(line.name, line.direction, it, line.type) }
                }.sortedBy { it.time }
                ok(departures, Types.newParameterizedType(List::class.java, ApiStationDeparture::class.java))
            }
            "GET payment_methods" -> ok(
                paymentMethods[user.id].orEmpty().toList(),
                Types.newParameterizedType(List::class.java, ApiPaymentMethod::class.java),
            )
            "DELETE payment_methods/${path.getOrNull(2)}" -> {
                if (paymentMethods[user.id]?.removeIf { it.id == path[2] } != true) throw Refusal(404, "not_found", "No such payment method.")
                MockResponse().setResponseCode(204).setHeader("Date", date())
            }
            "GET service_credits" -> ok(serviceCredits(user.id))
            "POST service_credits/purchases" -> {
                val purchase = read<ApiCreditPurchaseRequest>(request)
                val creditPackage = bootstrap.provider.creditOptions?.packages.orEmpty().find { it.id == purchase.creditPackageId }
                    ?: throw Refusal(404, "not_found", "This credit package is not sold.")
                charge(user.id, purchase.paymentMethod, creditPackage.price.amount)
                ok(credit(user.id, creditPackage.value.amount))
            }
            "POST service_credits/promo_codes" -> {
                val code = read<ApiPromoCodeRequest>(request).code.trim()
                if (code.isEmpty()) throw Refusal(422, "promo_code_missing", "Please enter a code.")
                val credit = promoCodes[code] ?: throw Refusal(422, "promo_code_invalid", "This code is not valid.")
                if (!redeemedCodes.add(user.id to code)) throw Refusal(422, "promo_code_used", "You have already redeemed this code.")
                ok(credit(user.id, credit.amount))
            }
            "GET personal_discounts" -> ok(discounts[user.id].orEmpty().toList(), Types.newParameterizedType(List::class.java, ApiPersonalDiscount::class.java))
            "GET passes" -> ok(passes.toList(), Types.newParameterizedType(List::class.java, ApiPass::class.java))
            "POST passes/${path.getOrNull(2)}/purchase" -> {
                val pass = passes.find { it.id == path[2] } ?: throw Refusal(404, "not_found", "This pass is not sold.")
                charge(user.id, read<ApiPaymentRequest>(request).paymentMethod, pass.price.amount)
                val discount = pass.discount.copy(
                    id = "discount-${nextId++}",
                    usages = pass.discount.maximumUsages?.let { 0 },
                    validUntil = pass.validDays?.let { Instant.now().plus(Duration.ofDays(it.toLong())).truncatedTo(ChronoUnit.SECONDS) },
                )
                discounts.getOrPut(user.id) { mutableListOf() } += discount
                ok(discount)
            }
            "GET rides/failed_payments" -> ok(
                rides.filter { it.userId == user.id && it.response.id in failedPayments }.reversed().map { it.response },
                Types.newParameterizedType(List::class.java, ApiRideResponse::class.java),
            )
            "POST rides/{id}/payment" -> {
                if (ride.response.id !in failedPayments) throw Refusal(422, "nothing_outstanding", "This ride is paid.")
                val method = read<ApiPaymentRequest>(request).paymentMethod
                charge(user.id, method, ride.response.fare?.finalPrice?.amount ?: 0)
                failedPayments -= ride.response.id
                ride.update { it.copy(paymentMethod = method) }
            }
            else -> throw Refusal(404, "not_found", "Unknown path.")
        }
    } catch (refusal: Refusal) {
        json(refusal.status, ApiErrorBody(listOf(ApiError(refusal.code, refusal.message))), ApiErrorBody::class.java)
    } catch (e: Exception) {
        json(400, ApiErrorBody(listOf(ApiError("bad_request", e.message))), ApiErrorBody::class.java)
    }

    /** The TICKeos ticket service's answer to a ticket download: the ticket with its validity. */
    @Synchronized
    private fun tickeosTicket(ident: String): MockResponse {
        requestLog += "GET /tickeos/tickets/$ident"
        val ride = rides.map { it.response }.find { ride -> ride.tickeosTickets.any { it.ident == ident } }
        val refusal = when {
            failingTicketDownloads > 0 -> Refusal(503, "ticketing_unavailable", "Tickets can't be downloaded right now.").also { failingTicketDownloads-- }
            ride == null -> Refusal(404, "not_found", "No such ticket.")
            else -> return ok(
                mapOf(
                    "name" to ride.tickeosTickets.first { it.ident == ident }.name,
                    "validity" to "Valid from ${ride.origin.time} until ${ride.destination.time}",
                ),
                Map::class.java,
            )
        }
        return json(refusal.status, ApiErrorBody(listOf(ApiError(refusal.code, refusal.message))), ApiErrorBody::class.java)
    }

    /**
     * A time must lie within the product's window ahead (a ride within two minutes is one for now),
     * places within its area, origin and destination apart, and with fixed stations one end a
     * station of the product.
     */
    private fun inquire(inquiry: ApiInquiryRequest): ApiInquiryResponse {
        val product = products.find { it.id == inquiry.productId } ?: throw Refusal(422, "unknown_product", "This product is not offered.")
        val now = Instant.now()
        val threshold = product.rideOptions.preBookingThreshold
        when {
            inquiry.time < now.minus(Duration.ofMinutes(2)) -> throw Refusal(422, "time_in_past", "This time has passed.")
            inquiry.time < now.plus(Duration.ofMinutes(2)) -> Unit
            threshold == null -> throw Refusal(422, "prebooking_not_supported", "${product.name} only takes rides for now.")
            inquiry.time < now.plusSeconds(threshold.minSeconds.toLong()) ->
                throw Refusal(422, "time_too_early", "Rides can be booked from ${threshold.minSeconds / 60} minutes ahead.")
            inquiry.time > now.plusSeconds(threshold.maxSeconds.toLong()) ->
                throw Refusal(422, "time_too_late", "Rides can be booked up to ${threshold.maxSeconds / 86400} days ahead.")
        }
        for (place in listOfNotNull(inquiry.origin, inquiry.destination)) {
            val box = product.boundingBox
            if (box != null && (place.lat !in box.min.lat..box.max.lat || place.lng !in box.min.lng..box.max.lng)) {
                throw Refusal(422, "outside_area", "${place.locationName ?: "This place"} is outside the area of ${product.name}.")
            }
            val stations = product.fixedStationIds
            if (place.stationId != null && stations != null && place.stationId !in stations) throw Refusal(422, "unknown_station", "This station is not served.")
        }
        val (origin, destination) = inquiry.origin to inquiry.destination
        if (origin != null && destination != null) {
            if (km(origin, destination) < 0.05) throw Refusal(422, "too_close", "Origin and destination are too close to each other.")
            if (product.fixedStationIds != null && origin.stationId == null && destination.stationId == null) {
                throw Refusal(422, "station_required", "${product.name} stops at its stations only.")
            }
        }
        return ApiInquiryResponse(ApiArea("area-${product.id}", product.name))
    }

    private val Ride.isActive get() = response.state in listOf("searching", "offered", "confirming") + PROGRESSION.dropLast(1)

    /**
     * What the dispatcher did since the passenger last looked: a search ends in the offer (or,
     * with every vehicle of the product booked, in no vehicle), an offer not booked in time
     * lapses, and a booking is confirmed.
     */
    private fun Ride.advance() {
        val now = Instant.now()
        val booked = rides.count { it.response.productId == response.productId && it.response.state == "booked" }
        when {
            response.state == "searching" && booked >= (fleets[response.productId] ?: FLEET_SIZE) -> update {
                val uri = Uri.parse("https://dormeria.invalid/public-transport?from=${it.origin.lat},${it.origin.lng}&to=${it.destination.lat},${it.destination.lng}")
                it.copy(state = "cancelled", cancellationReason = "no_vehicle_available", cancellationReasonTranslated = "No vehicle is free for this ride.", publicTransportUri = uri)
            }
            response.state == "searching" -> update {
                it.copy(state = "offered", offeredSolutions = solutions, validForPassengerUntil = now.plus(offerValidity).truncatedTo(ChronoUnit.SECONDS))
            }
            response.state == "offered" && response.validForPassengerUntil?.isBefore(now) == true ->
                update { it.copy(state = "cancelled", cancellationReason = "passenger_not_accepted_in_time") }
            response.state == "confirming" -> update {
                it.copy(
                    state = "booked", vehicle = solutions.firstNotNullOfOrNull { solution -> solution.hops.firstNotNullOfOrNull { hop -> hop.vehicle } },
                    ticketUrl = "https://dormeria.invalid/tickets/${it.id}",
                    receipts = listOf(ApiReceipt("https://dormeria.invalid/receipts/${it.id}-booking.pdf", ApiReceipt.Type.BOOKING)),
                    tickeosTickets = if (it.productId in tickeosProducts) listOf(ApiTickeosTicket("ticket-${it.id}", "Single ticket")) else emptyList(),
                )
            }
        }
    }

    /** A ride can be cancelled until the passenger is on board. */
    private val Ride.isCancellable get() = response.state in listOf("searching", "offered", "confirming", "booked", "approaching", "at_pickup")

    /** A booked ride costs a fifth of its price to cancel; one not booked yet costs nothing. */
    private val Ride.fee: ApiMoney
        get() = (response.fare?.bookingPrice ?: ApiMoney(0, "EUR")).let { ApiMoney(if (response.state in PROGRESSION) it.amount / 5 else 0, it.currency) }

    /** The voucher holds for one version of the ride. */
    private val Ride.voucherToken get() = "voucher-${response.id}-v${response.version}"

    /**
     * Takes [cents] for [method]: service credits from the balance, a stored method through billing;
     * without [capture] the balance is only checked (billing is asked all the same).
     */
    private fun charge(userId: String, method: ApiPaymentMethod?, cents: Int, capture: Boolean = true) {
        if (method?.summary?.kind == ApiPaymentMethod.Summary.Kind.SERVICE_CREDITS) {
            val balance = balances[userId] ?: 0
            if (balance < cents) throw Refusal(422, "insufficient_service_credits", "Your service credits don't cover this.")
            if (capture) balances[userId] = balance - cents
            return
        }
        if (method == null || paymentMethods[userId].orEmpty().none { it.id != null && it.id == method.id }) {
            throw Refusal(422, "unknown_payment_method", "Please choose one of your payment methods.")
        }
        if (!billing.charge(method, ApiMoney(cents, "EUR"))) throw Refusal(402, "payment_failed", "The payment was declined.")
    }

    private fun serviceCredits(userId: String) = ApiServiceCredits(ApiMoney(balances[userId] ?: 0, "EUR"))

    private fun credit(userId: String, cents: Int): ApiServiceCredits {
        balances[userId] = (balances[userId] ?: 0) + cents
        return serviceCredits(userId)
    }

    private fun Ride.update(change: (ApiRideResponse) -> ApiRideResponse): MockResponse {
        response = change(response).copy(version = response.version + 1)
        return ok(response)
    }

    private fun checkVersion(sent: Int, current: Int) {
        if (sent != current) throw Refusal(409, "version_conflict", "This was changed in the meantime. Please try again.")
    }

    private inline fun <reified T> read(request: RecordedRequest): T =
        moshi.adapter(T::class.java).fromJson(request.body.readUtf8()) ?: throw IllegalArgumentException("No body")

    private fun ok(body: Any, type: Type = body.javaClass) = json(200, body, type)

    private fun json(status: Int, body: Any, type: Type) = MockResponse()
        .setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setHeader("Date", date())
        .setBody(moshi.adapter<Any>(type).toJson(body))

    private fun date() = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plus(clockSkew))

    internal companion object {
        const val PAGE_SIZE = 10
        const val FLEET_SIZE = 10

        /** A booked ride's states, in the order it goes through them. */
        val PROGRESSION = listOf("booked", "approaching", "at_pickup", "on_board", "at_dropoff", "completed")

        /** While the driver drives to the passenger, the passenger may call the driver. */
        val CALLABLE = setOf("approaching", "at_pickup")

        val VEHICLE = ApiVehicle(
            nickname = "Shuttle 7", seats = 8, licensePlate = "B-DR 1234", fuelType = "Electric", operatorInfo = "Dormeria Mobility GmbH",
            manufacturer = "Volkswagen", model = "ID. Buzz",
        )

        /** Where the products drive: central Berlin. */
        val AREA = ApiBoundingBox(ApiPoint(52.45, 13.28), ApiPoint(52.58, 13.52))

        /** 2 € plus 1.50 € a kilometre as the crow flies. */
        fun priceInCents(from: ApiLocation, to: ApiLocation): Int = 200 + (km(from, to) * 150).toInt()

        fun km(from: ApiLocation, to: ApiLocation) = 111.2 * hypot(to.lat - from.lat, (to.lng - from.lng) * cos(Math.toRadians(from.lat)))
    }
}
