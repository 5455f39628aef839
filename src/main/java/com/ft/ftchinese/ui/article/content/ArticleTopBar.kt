/*
 * Builds the article screen's top bar as one row: a back button at the start, a flexible middle
 * slot that holds the language switch only for bilingual content, and a trailing slot that holds a
 * headset button only when audio exists. The bar keeps no state of its own; it draws from the
 * flags it is given and passes taps out through its callbacks.
 */
package com.ft.ftchinese.ui.article.content

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ft.ftchinese.R
import com.ft.ftchinese.model.content.Language

/**
 * The switch shows whatever currentLang the caller passes, so the caller must update it after
 * onSelectLang for a new choice to appear.
 */
@Composable
fun ArticleToolBar(
    isBilingual: Boolean,
    currentLang: Language,
    onSelectLang: (Language) -> Unit,
    audioFound: Boolean,
    onClickAudio: () -> Unit,
    onBack: () -> Unit,
) {
    TopAppBar {
        IconButton(
            onClick = onBack,
            content = {
                Icon(
                    painter = painterResource(id = R.drawable.ic_arrow_back_black_24dp),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
            },
        )

        // Weight 1f gives this slot all width left after the back and audio slots, which pins the
        // audio slot to the bar's end; the switch is centered inside it.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart,
        ) {
            if (isBilingual) {
                // Show language switch only for bilingual content.
                LanguageSwitch(
                    modifier = Modifier.align(Alignment.Center),
                    currentLang = currentLang,
                    onSelect = onSelectLang,
                )
            }
        }

        // The minimum width keeps at least 24dp reserved at the end even when no audio button is
        // drawn.
        Box(
            modifier = Modifier.widthIn(min = 24.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Show audio button only when audio found.
            if (audioFound) {
                IconButton(
                    onClick = onClickAudio,
                    content = {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_headset_black_24dp),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                        )
                    }
                )
            }
        }
    }
}

@Preview
@Composable
fun PreviewArticleBar() {
    // Every flag is turned on, so the preview shows both the language switch and the audio button.
    ArticleToolBar(
        isBilingual = true,
        currentLang = Language.CHINESE,
        onSelectLang = {},
        audioFound = true,
        onClickAudio = {},
        onBack = {}
    )
}
