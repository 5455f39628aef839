/*
 * Serializable record of English audio, Chinese audio and interactive id strings.
 */
package com.ft.ftchinese.model.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps each property to a snake_case key, and the empty-string defaults let kotlinx
 * decode input that lacks a key.
 */
@Serializable
data class AiAudio(
    @SerialName("ai_audio_e")
    val english: String = "",
    @SerialName("ai_audio_c")
    val chinese: String = "",
    @SerialName("interactive_id")
    val interactiveId: String = ""
)
