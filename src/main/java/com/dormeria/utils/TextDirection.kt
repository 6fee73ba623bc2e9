package com.dormeria.utils

/** Shows this text left to right even inside right-to-left text, as phone numbers read. */
fun String.forceLeftToRight(): String = "\u202A$this\u202C"
