/*
 * Stores the last purchase's invoices as JSON and its action as its symbol in the "invoices"
 * preferences. Each save overwrites the value held before, so only the latest purchase is kept.
 */
package com.ft.ftchinese.store

import android.content.Context
import com.ft.ftchinese.model.enums.PurchaseAction
import com.ft.ftchinese.model.fetch.marshaller
import com.ft.ftchinese.model.ftcsubs.Invoices

private const val PREF_NAME = "invoices"
private const val KEY_INVOICES = "invoices"
private const val KEY_ACTION = "purchase_action"

/**
 * The invoices of the last purchase and what it did, read by the buyer-info page.
 */
class InvoiceStore private constructor(context: Context) {
    private val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun saveInvoices(invoices: Invoices) {
        prefs.edit().putString(KEY_INVOICES, marshaller.encodeToString(Invoices.serializer(), invoices)).apply()
    }

    /**
     * Null when nothing has been saved; a decode failure is not caught here.
     */
    fun loadInvoices(): Invoices? = prefs.getString(KEY_INVOICES, null)?.let {
        marshaller.decodeFromString(Invoices.serializer(), it)
    }

    fun savePurchaseAction(action: PurchaseAction) {
        prefs.edit().putString(KEY_ACTION, action.symbol).apply()
    }

    /**
     * With nothing saved, PurchaseAction.fromString is given null.
     */
    fun loadPurchaseAction(): PurchaseAction? = PurchaseAction.fromString(prefs.getString(KEY_ACTION, null))

    companion object : ContextSingleton<InvoiceStore>(::InvoiceStore)
}
