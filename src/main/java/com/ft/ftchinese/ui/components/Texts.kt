/*
 * Thin wrappers around Material Text, each tied to one typography style. Only BodyText0 and
 * SubHeading2 accept a modifier. Only BodyText0 accepts a color; SubHeading2 always uses
 * OColor.black60.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.fromHtml
import com.ft.ftchinese.ui.theme.OColor

/**
 * Color.Unspecified lets Text take its color from the style or the surrounding content color.
 */
@Composable
fun BodyText0(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
) {
    Text(text = text, modifier = modifier, color = color, style = MaterialTheme.typography.subtitle1)
}

@Composable
fun BodyText1(text: String) {
    Text(text = text, style = MaterialTheme.typography.body1)
}

@Composable
fun BodyText2(text: String) {
    Text(text = text, style = MaterialTheme.typography.body2)
}

/**
 * Despite its name, this draws with the h6 style.
 */
@Composable
fun Heading2(text: String) {
    Text(text = text, style = MaterialTheme.typography.h6)
}

@Composable
fun SubHeading2(text: String, modifier: Modifier = Modifier) {
    Text(text = text, modifier = modifier, color = OColor.black60, style = MaterialTheme.typography.subtitle2)
}

/**
 * The text of a KVTextButton.
 */
@Composable
fun KVText(text: String) {
    Text(text = text, style = MaterialTheme.typography.body1)
}

/**
 * Shows text whose simple HTML markup (such as <b>) is turned into styles.
 */
@Composable
fun AnnotatedText(text: String) {
    // The HTML is parsed again on each recomposition, because the result is not remembered.
    Text(text = AnnotatedString.fromHtml(text))
}
