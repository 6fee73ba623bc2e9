/*
 * Keeps the latest server-minus-device offset in a BehaviorSubject, so each new subscriber first
 * gets the current value, and an offset equal to the last one is not emitted again.
 */
package com.dormeria.utils.datetime

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.ZonedDateTime

/**
 * How far the server's clock is ahead of the device's (negative when behind), from the reference
 * times the server sends; zero until the first one.
 */
class TimeOffsetProvider(private val clock: Clock = Clock.systemUTC()) {
    private val subject = BehaviorSubject.createDefault(Duration.ZERO)

    val offset: Observable<Duration> = subject.distinctUntilChanged()

    fun setReferenceTime(referenceTime: ZonedDateTime) {
        // If the server stamps 12:02:00 while the device reads 12:00:00, this gives plus two
        // minutes.
        subject.onNext(Duration.between(Instant.now(clock), referenceTime.toInstant()))
    }
}
