package com.ft.ftchinese.model.ftcsubs

/**
 * A combination of `Price` and `Order`
 */
class FtcPayIntent(
        val price: Price,
        val order: Order
) {
    /**
     * Returns a new intent with the same price; this instance is left unchanged.
     */
    fun withConfirmed(o: Order): FtcPayIntent {
        return FtcPayIntent(
            price = price,
            order = o,
        )
    }
}
