/*
 * Names the tap events of the tip flow, all with a rideTip_ prefix, under a sealed interface that
 * serves here only as a namespace. The nested objects extend AnalyticsRegularEvent and implement
 * neither RideTip, Amount nor ChangePayment, so those types do not have them as subtypes.
 */
package com.dormeria.lib.tracking.event

sealed interface RideTip {
    object TipCtaTap : AnalyticsRegularEvent("rideTip_tip_cta_tap")

    object CancelCtaTap : AnalyticsRegularEvent("rideTip_cancel_cta_tap")

    object IndividualCtaTap : AnalyticsRegularEvent("rideTip_individual_cta_tap")

    sealed interface Amount : RideTip {
        object LittleCtaTap : AnalyticsRegularEvent("rideTip_little_cta_tap")

        object MediumCtaTap : AnalyticsRegularEvent("rideTip_medium_cta_tap")

        object LotsCtaTap : AnalyticsRegularEvent("rideTip_lots_cta_tap")
    }

    sealed interface ChangePayment : RideTip {
        object IconTap : AnalyticsRegularEvent("rideTip_changePayment_icon_tap")

        /**
         * The string shortens the name to SCredits, and CreditCardTap below uses CC, so the string
         * differs from the object name.
         */
        object ServiceCreditsTap : AnalyticsRegularEvent("rideTip_changePayment_SCredits_tap")

        object SEPATap : AnalyticsRegularEvent("rideTip_changePayment_SEPA_tap")

        object CreditCardTap : AnalyticsRegularEvent("rideTip_changePayment_CC_tap")

        object PayPalTap : AnalyticsRegularEvent("rideTip_changePayment_PayPal_tap")

        object CashTap : AnalyticsRegularEvent("rideTip_changePayment_Cash_tap")
    }
}
