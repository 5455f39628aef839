/*
 * Turns a preference interest identifier into a label in simplified Chinese, traditional Chinese
 * or English. The fixed table holds three spellings per interest. resolve finds an entry by key or
 * by display text, then picks a spelling from the language tag, and returns the caller's own text
 * when nothing matches.
 */
package com.ft.ftchinese.repository

internal object PreferenceInterestDisplay {
    private data class Labels(
        val simplified: String,
        val traditional: String,
        val english: String,
    )

    /**
     * Keys must stay trimmed and lowercase, because resolve normalizes both inputs that way before
     * lookup.
     */
    private val labels = mapOf(
        "china" to Labels("中国", "中國", "China"),
        "hong kong" to Labels("香港", "香港", "Hong Kong"),
        "taiwan" to Labels("台湾", "臺灣", "Taiwan"),
        "chinese government" to Labels("中国政府", "中國政府", "Chinese Government"),
        "artificial intelligence" to Labels("人工智能", "人工智慧", "Artificial intelligence"),
        "electric vehicles" to Labels("电动汽车", "電動汽車", "Electric vehicles"),
        "the big read" to Labels("FT大视野", "FT大視野", "The Big Read"),
        "undercover economist" to Labels("卧底经济学家", "臥底經濟學家", "Undercover Economist"),
        "lunch with the ft" to Labels("与FT共进午餐", "與FT共進午餐", "Lunch with the FT"),
        "the weekend essay" to Labels("周末随笔", "週末隨筆", "The Weekend Essay"),
        "technology sector" to Labels("科技", "科技", "Technology Sector"),
        "economy" to Labels("经济", "經濟", "Economy"),
        "markets" to Labels("金融市场", "金融市場", "Markets"),
        "chinese business & finance" to Labels("中国商业与金融", "中國商業與金融", "Chinese business & finance"),
        "climate change" to Labels("气候变化", "氣候變化", "Climate change"),
        "semiconductors" to Labels("半导体", "半導體", "Semiconductors"),
        "cryptocurrencies" to Labels("加密货币", "加密貨幣", "Cryptocurrencies"),
        "work & careers" to Labels("职场", "職場", "Work & Careers"),
        "personal finance" to Labels("个人理财", "個人理財", "Personal Finance"),
    )

    fun resolve(
        key: String,
        display: String,
        language: String?,
    ): String {
        // The key is tried before the display text. If neither is in the table, a blank display
        // falls back to the key, so resolve("ai", "", null) returns "ai".
        val labels = labels[key.trim().lowercase()]
            ?: labels[display.trim().lowercase()]
            ?: return display.ifBlank { key }

        return when {
            // A null or blank language, or a bare "zh", gets simplified. Matches are prefixes, so
            // "zh-Hans-HK" hits zh-Hans here before the zh-HK check below.
            language.isNullOrBlank() || language.equals("zh", ignoreCase = true) ||
                language.startsWith("zh-CN", ignoreCase = true) ||
                language.startsWith("zh-Hans", ignoreCase = true) ||
                language.startsWith("zh-SG", ignoreCase = true) ||
                language.startsWith("zh-MY", ignoreCase = true) -> labels.simplified

            // Tags matching nothing, such as "en-US" or "ja", fall through to English.
            language.startsWith("zh-TW", ignoreCase = true) ||
                language.startsWith("zh-HK", ignoreCase = true) ||
                language.startsWith("zh-MO", ignoreCase = true) ||
                language.startsWith("zh-Hant", ignoreCase = true) -> labels.traditional

            else -> labels.english
        }
    }
}
