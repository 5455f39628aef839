package com.ft.ftchinese.store

import android.content.Context
import androidx.annotation.RawRes
import com.ft.ftchinese.R
import com.ft.ftchinese.model.settings.AppLanguage

/**
 * Files the app ships or keeps: the HTML templates its pages are rendered from.
 */
class FileStore(context: Context) {
    private val resources = context.resources

    // The template holds no fixed Chinese text, so one file serves every app language: the
    // rendered page is converted to the traditional script afterwards.
    fun readStoryTemplate(appLang: AppLanguage): String {
        return readRaw(R.raw.story)
    }

    private fun readRaw(@RawRes id: Int): String {
        return resources.openRawResource(id).bufferedReader().use { it.readText() }
    }
}
