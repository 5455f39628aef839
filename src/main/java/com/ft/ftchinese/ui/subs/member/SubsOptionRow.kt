/*
 * Three option rows: going to the paywall, and cancelling or reactivating a Stripe subscription.
 */
package com.ft.ftchinese.ui.subs.member

enum class SubsOptionRow {
    GoToPaywall,
    CancelStripe,
    ReactivateStripe,
}
