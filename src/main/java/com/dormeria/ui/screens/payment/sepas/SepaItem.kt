package com.dormeria.ui.screens.payment.sepas

/** One stored SEPA mandate; its overflow button calls [onMoreClicked]. */
data class SepaItem(val id: String, val title: String, val onMoreClicked: () -> Unit)
