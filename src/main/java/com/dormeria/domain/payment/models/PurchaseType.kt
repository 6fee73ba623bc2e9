package com.dormeria.domain.payment.models

/** What a payment is for; each kind may be paid with its own set of payment methods. */
enum class PurchaseType { TIP }
