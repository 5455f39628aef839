package com.ft.ftchinese.model.content

import com.ft.ftchinese.repository.HostConfig

/**
 * The legal documents, listed in this order in About; the terms of service (index 1) are shown at
 * first launch. Built on each read from the one server setting.
 */
val legalPages: List<WebpageMeta>
    get() = HostConfig.server.trimEnd('/').let { base ->
        listOf(
            WebpageMeta("Privacy Policy", "$base/legal/privacy"),
            WebpageMeta("Terms of Service", "$base/legal/terms"),
        )
    }
