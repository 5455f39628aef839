/*
 * Enumerates two kinds, LOGIN and LINK, with no attached data or behavior.
 */
package com.ft.ftchinese.model.reader

enum class WxOAuthKind {
    LOGIN,
    LINK
}
