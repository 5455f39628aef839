/*
 * An IOException with no fields and a fixed message.
 */
package com.ft.ftchinese.audio

import java.io.IOException

class AudioLookupException : IOException("Audio metadata is temporarily unavailable")
