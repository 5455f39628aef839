package com.ft.ftchinese.store

import android.content.Context
import java.io.File

/**
 * Files the app keeps: here the buyer-info page template, cached after its first download.
 */
class FileStore(context: Context) {
    private val dir = context.filesDir

    fun loadBuyerInfoTemplate(): String? = File(dir, BUYER_INFO).takeIf { it.exists() }?.readText()

    fun saveBuyerInfoTemplate(html: String) {
        File(dir, BUYER_INFO).writeText(html)
    }

    companion object {
        private const val BUYER_INFO = "buyer_info.html"
    }
}
