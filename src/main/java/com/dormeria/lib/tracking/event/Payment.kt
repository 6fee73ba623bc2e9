/*
 * Defines the fixed analytics events for the payment menu as singleton objects, and each one
 * passes a single constant name to AnalyticsRegularEvent. The outer interface holds the taps on
 * the overview screen. Nested interfaces group the events of each payment method's screens and
 * dialogs. Objects carry no state, so every tap of one kind reports the same instance with the
 * same name.
 */
package com.dormeria.lib.tracking.event

/**
 * Payment only serves as a namespace because it declares no members. The objects nested in it are
 * not subtypes of Payment, so Payment.BackCtaTap must be qualified to tell it apart from
 * CreditCard.BackCtaTap.
 */
interface Payment {

    object BackCtaTap : AnalyticsRegularEvent(name = "menu_payment_back_cta_tap")
    object CreditCardEditCtaTap : AnalyticsRegularEvent(name = "menu_creditCard_edit_cta_tap")
    object DebitEditCtaTap : AnalyticsRegularEvent(name = "menu_debit_edit_cta_tap")
    object CreditsEditCtaTap : AnalyticsRegularEvent(name = "menu_credits_edit_cta_tap")
    object PassesEditCtaTap : AnalyticsRegularEvent(name = "menu_passes_edit_cta_tap")
    object PaypalEditCtaTap : AnalyticsRegularEvent(name = "menu_paypal_edit_cta_tap")
    object LogpayEditCtaTap : AnalyticsRegularEvent(name = "menu_logpay_edit_cta_tap")

    /**
     * Extending Payment adds no behaviour because Payment is empty, and the nested objects still
     * extend only AnalyticsRegularEvent.
     */
    interface CreditCard : Payment {
        object BackCtaTap : AnalyticsRegularEvent(name = "menu_creditCard_back_cta_tap")
        object AddFabTap : AnalyticsRegularEvent(name = "menu_creditCard_add_fab_tap")
        object AddBackCtaTap : AnalyticsRegularEvent(name = "menu_creditCard_add_back_cta_tap")
        object AddSaveCtaTap : AnalyticsRegularEvent(name = "menu_creditCard_add_save_cta_tap")
        object DeleteCtaTap : AnalyticsRegularEvent(name = "menu_creditCard_delete_cta_tap")
        /**
         * Dialog events use the dialogue_payment_ prefix instead of menu_, so the name alone shows
         * whether the tap came from a dialog or from the screen.
         */
        object DialogDeleteCtaTap : AnalyticsRegularEvent(name = "dialogue_payment_credit_delete_cta_tap")
        object DialogCancelCtaTap : AnalyticsRegularEvent(name = "dialogue_payment_credit_cancel_cta_tap")
    }

    interface Debit : Payment {
        object BackCtaTap : AnalyticsRegularEvent(name = "menu_debit_back_cta_tap")
        object AddFabTap : AnalyticsRegularEvent(name = "menu_debit_add_fab_tap")
        object AddBackCtaTap : AnalyticsRegularEvent(name = "menu_debit_add_back_cta_tap")
        object AddSaveCtaTap : AnalyticsRegularEvent(name = "menu_debit_add_save_cta_tap")
        object MoreCtaTap : AnalyticsRegularEvent(name = "menu_debit_more_cta_tap")
        object MoreMandateCtaTap : AnalyticsRegularEvent(name = "menu_debit_more_mandate_cta_tap")
        object MoreCancelCtaTap : AnalyticsRegularEvent(name = "menu_debit_more_cancel_cta_tap")
        object MoreCloseCtaTap : AnalyticsRegularEvent(name = "menu_debit_more_close_cta_tap")
        /**
         * The Debit dialog names follow the CreditCard ones with debit in place of credit, so one
         * name pattern covers both methods.
         */
        object DialogDeleteCtaTap : AnalyticsRegularEvent(name = "dialogue_payment_debit_delete_cta_tap")
        object DialogCancelCtaTap : AnalyticsRegularEvent(name = "dialogue_payment_debit_cancel_cta_tap")
    }

    interface Credits : Payment {
        object EnterCreditCtaTap : AnalyticsRegularEvent(name = "menu_credits_enterCredit_cta_tap")
        object BuyCreditCtaTap : AnalyticsRegularEvent(name = "menu_credits_buyCredit_cta_tap")
        object CancelCtaTap : AnalyticsRegularEvent(name = "menu_credits_cancel_cta_tap")
        object EnterCreditOkCtaTap : AnalyticsRegularEvent(name = "menu_credits_enterCredit_ok_cta_tap")
        object EnterCreditCancelCtaTap : AnalyticsRegularEvent(name = "menu_credits_enterCredit_canc_cta_tap")
        object BuyCreditBackCtaTap : AnalyticsRegularEvent(name = "menu_credits_buyCredit_back_cta_tap")
        object BuyCreditSelectedTap : AnalyticsRegularEvent(name = "menu_credits_buyCredit_selected_tap")
        object BuyCreditBuyCtaTap : AnalyticsRegularEvent(name = "menu_credits_buyCredit_buy_cta_tap")
        object DialogConfirmCtaTap : AnalyticsRegularEvent(name = "dialogue_payment_buyC_confirm_cta_tap")
        object DialogCancelCtaTap : AnalyticsRegularEvent(name = "dialogue_payment_buyC_cancel_cta_tap")
    }

    /**
     * Passes has select, buy and confirm or cancel dialog events like Credits, but it has no enter
     * step.
     */
    interface Passes : Payment {
        object BackCtaTap : AnalyticsRegularEvent(name = "menu_passes_back_cta_tap")
        object SelectedTap : AnalyticsRegularEvent(name = "menu_passes_selected_tap")
        object BuyCtaTap : AnalyticsRegularEvent(name = "menu_passes_buy_cta_tap")
        object DialogConfirmCtaTap : AnalyticsRegularEvent(name = "dialogue_payment_buyP_confirm_cta_tap")
        object DialogCancelCtaTap : AnalyticsRegularEvent(name = "dialogue_payment_buyP_cancel_cta_tap")
    }

    /**
     * AddNative and Failed hold only dialogue_ events, and no menu_ event is declared for them.
     */
    interface AddNative : Payment {
        object DialogAddCtaTap : AnalyticsRegularEvent(name = "dialogue_payment_add_natAdd_cta_tap")
        object DialogCancelCtaTap : AnalyticsRegularEvent(name = "dialogue_payment_add_natCancel_cta_tap")
    }

    interface Failed : Payment {
        object DialogResolveCtaTap : AnalyticsRegularEvent(name = "dialogue_payment_fail_resolve_cta_tap")
    }
}
