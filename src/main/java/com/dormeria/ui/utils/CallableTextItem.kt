package com.dormeria.ui.utils

import androidx.annotation.DrawableRes
import com.dormeria.textref.TextRef

/** A text the user can pick; picking it runs [callback]. */
class CallableTextItem(val text: TextRef, val callback: () -> Unit)

/** A text with an icon (0 for none) the user can pick; picking it runs [callback]. */
class CallableTextIconItem(val text: TextRef, @DrawableRes val iconId: Int, val callback: () -> Unit)
