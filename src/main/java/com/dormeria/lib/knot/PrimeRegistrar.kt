/*
 * Lets several parts each add their share to one CompositeKnot of state S.
 */
package com.dormeria.lib.knot

import de.halfbit.knot.CompositeKnot

/** A part of a state machine: it adds its reducers, actions and event sources to the shared knot. */
interface PrimeRegistrar<S : Any> {
    fun registerPrime(knot: CompositeKnot<S>)
}
