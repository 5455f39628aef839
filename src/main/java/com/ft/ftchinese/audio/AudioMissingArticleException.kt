/*
 * An IOException that AudioRepository.request throws when a GET returns 404 or 410.
 */
package com.ft.ftchinese.audio

import java.io.IOException

class AudioMissingArticleException : IOException("Article no longer exists")
