package com.ft.ftchinese.text

import com.ft.ftchinese.model.settings.AppLanguage
import com.ft.ftchinese.store.ContextSingleton
import com.github.houbb.opencc4j.core.ZhConvert
import com.github.houbb.opencc4j.core.impl.ZhConvertBootstrap
import com.github.houbb.opencc4j.support.datamap.impl.DataMaps
import com.github.houbb.opencc4j.support.segment.impl.Segments

/**
 * The simplified-to-traditional dictionaries (OpenCC's, shipped in the opencc4j library), loaded on
 * first use and kept for the app's lifetime.
 */
class ChineseDictionaryManager private constructor() {
    private val traditional: ZhConvert by lazy {
        ZhConvertBootstrap.newInstance()
    }

    // Taiwan's dictionary also swaps phrases, such as 软件 → 軟體.
    private val taiwan: ZhConvert by lazy {
        ZhConvertBootstrap.newInstance(Segments.twFastForward()).dataMap(DataMaps.taiwan())
    }

    // Null for the simplified app language, which needs no conversion.
    fun converterFor(language: AppLanguage): ZhConvert? = when (language) {
        AppLanguage.SIMPLIFIED -> null
        AppLanguage.TRADITIONAL_HK -> traditional
        AppLanguage.TRADITIONAL_TW -> taiwan
    }

    companion object : ContextSingleton<ChineseDictionaryManager>({ ChineseDictionaryManager() })
}
