package com.dormeria.feature.user.privacy.model

/**
 * What the privacy settings' knot does besides changing its state. Each pending switch change
 * keeps its action, so a result is applied only to the change it belongs to.
 */
interface Action
