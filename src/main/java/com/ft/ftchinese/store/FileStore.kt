package com.ft.ftchinese.store

import android.content.Context
import androidx.annotation.RawRes
import com.ft.ftchinese.R
import com.ft.ftchinese.model.settings.AppLanguage
import java.io.File

/**
 * Files the app ships or keeps: the HTML templates its pages are rendered from, and the
 * buyer-info page template, cached after its first download.
 */
class FileStore(context: Context) {
    private val resources = context.resources
    private val dir = context.filesDir

    // The template holds no fixed Chinese text, so one file serves every app language: the
    // rendered page is converted to the traditional script afterwards.
    fun readStoryTemplate(appLang: AppLanguage): String {
        return readRaw(R.raw.story)
    }

    fun loadBuyerInfoTemplate(): String? = File(dir, BUYER_INFO).takeIf { it.exists() }?.readText()

    fun saveBuyerInfoTemplate(html: String) {
        File(dir, BUYER_INFO).writeText(html)
    }

    private fun readRaw(@RawRes id: Int): String {
        return resources.openRawResource(id).bufferedReader().use { it.readText() }
    }

    companion object {
        private const val BUYER_INFO = "buyer_info.html"
    }
}
