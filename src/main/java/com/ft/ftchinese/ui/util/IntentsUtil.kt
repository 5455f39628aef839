package com.ft.ftchinese.ui.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ft.ftchinese.R
import com.ft.ftchinese.model.reader.Account

/**
 * What happened to the account in a screen started for a result, handed back in its result data.
 */
enum class AccountAction {
    SignedIn,
    Deleted,
}

object IntentsUtil {
    const val EXTRA_ACCOUNT_ACTION = "extra_account_action"

    fun getAccountAction(data: Intent): AccountAction? {
        return data.getStringExtra(EXTRA_ACCOUNT_ACTION)?.let { name ->
            AccountAction.entries.find { it.name == name }
        }
    }

    /**
     * False when no app on the device handles email.
     */
    fun sendCustomerServiceEmail(ctx: Context): Boolean {
        return sendEmail(ctx, ctx.getString(R.string.customer_service_email), "", "")
    }

    /**
     * Asks customer service to delete an account that still has a valid subscription.
     */
    fun sendDeleteAccountEmail(ctx: Context, account: Account): Boolean {
        return sendEmail(
            ctx,
            ctx.getString(R.string.customer_service_email),
            ctx.getString(R.string.subject_delete_account_valid_subs),
            ctx.getString(R.string.message_delete_account_valid_subs, account.email, account.id),
        )
    }

    private fun sendEmail(ctx: Context, to: String, subject: String, body: String): Boolean {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        }

        return try {
            ctx.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
