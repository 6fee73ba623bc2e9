package com.dormeria.dagger

import javax.inject.Qualifier

/** The scheduler for work that waits or computes, off the main thread. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class Computation
