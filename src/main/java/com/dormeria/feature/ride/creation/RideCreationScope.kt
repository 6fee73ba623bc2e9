package com.dormeria.feature.ride.creation

import com.dormeria.domain.map.models.Point
import javax.inject.Qualifier
import javax.inject.Scope

/** One ride creation flow: its state machine and the delegates that share it. */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class RideCreationScope

/** The product the flow was opened for, if any. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ProductId

/** Where the map looks before anything else is known. */
val IOKI_HQ = Point(52.5200, 13.4050)

/** The answers of the ticket reminder dialog. */
enum class DialogEvent { ACCEPT_TICKET_REMINDER, REJECT_TICKET_REMINDER }
