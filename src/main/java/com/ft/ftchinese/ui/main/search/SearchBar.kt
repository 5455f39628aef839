/*
 * Top bar for the search page: a back button that calls onClose, then the search field, which
 * reads and writes the keyword through the given SearchInputState.
 */
package com.ft.ftchinese.ui.main.search

import androidx.compose.material.IconButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ft.ftchinese.ui.components.SearchInputState
import com.ft.ftchinese.ui.components.SearchTextField
import com.ft.ftchinese.ui.theme.Dimens

/**
 * Back arrow and the search field; onSubmit runs when the keyword is submitted.
 */
@Composable
fun SearchBar(
    state: SearchInputState,
    onSubmit: () -> Unit,
    onClose: () -> Unit,
) {
    TopAppBar(elevation = Dimens.zero) {
        IconButton(onClick = onClose, content = searchBarBackIcon)
        // Weight 1f lets the field take all the width left after the back button.
        SearchTextField(
            modifier = Modifier.weight(1f),
            state = state,
            onSubmit = onSubmit,
        )
    }
}
