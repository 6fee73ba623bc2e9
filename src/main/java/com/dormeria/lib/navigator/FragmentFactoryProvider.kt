/*
 * Exposes the FragmentFactory that turns a Destination into its screen.
 */
package com.dormeria.lib.navigator

import com.dormeria.lib.navigator.destination.FragmentFactory

interface FragmentFactoryProvider {
    val fragmentFactory: FragmentFactory
}
