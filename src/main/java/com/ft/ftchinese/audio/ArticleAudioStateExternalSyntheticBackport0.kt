/*
 * Declares an internal class with no members, state or behaviour.
 */
package com.ft.ftchinese.audio

internal class ArticleAudioStateExternalSyntheticBackport0 {
}
