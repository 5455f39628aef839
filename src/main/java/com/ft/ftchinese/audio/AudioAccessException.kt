/*
 * Reports denied audio access as an IOException that keeps a status number.
 */
package com.ft.ftchinese.audio

import java.io.IOException

/**
 * The status also appears in the exception message.
 */
class AudioAccessException(
    val status: Int,
) : IOException("Audio access denied ($status)")
