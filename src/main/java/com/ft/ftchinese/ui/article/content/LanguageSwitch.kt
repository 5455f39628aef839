/*
 * Draws the language buttons, in the order of the labels list. Each tap passes its language to
 * onSelect, and the button matching currentLang is coloured with the theme's claret accent.
 */
package com.ft.ftchinese.ui.article.content

import androidx.compose.foundation.layout.Row
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.model.content.Language
import com.ft.ftchinese.ui.theme.OColor

/**
 * The order of these pairs is the order of the buttons. A Language missing from this list gets no
 * button.
 */
private val labels = listOf(
    Language.CHINESE to R.string.lang_chinese,
    Language.ENGLISH to R.string.lang_english,
    Language.BILINGUAL to R.string.lang_bilingual,
)

/**
 * One button per language; the current one is shown in the accent colour.
 */
@Composable
fun LanguageSwitch(
    modifier: Modifier = Modifier,
    currentLang: Language,
    onSelect: (Language) -> Unit,
) {
    // Dark themes use the lighter claret100 so the accent stays readable.
    val accent = if (MaterialTheme.colors.isLight) OColor.claret else OColor.claret100
    Row(modifier = modifier) {
        labels.forEach { (lang, label) ->
            TextButton(onClick = { onSelect(lang) }) {
                Text(
                    text = stringResource(id = label),
                    color = if (lang == currentLang) accent else MaterialTheme.colors.onPrimary,
                )
            }
        }
    }
}
