package com.dormeria.plugins.authorization

import java.io.IOException

/** A call that needs a signed-in user was made without one; it never left the app. */
class AccessTokenUnavailableException(message: String) : IOException(message)
