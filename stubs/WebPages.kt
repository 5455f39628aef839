/*
 * Stand-in for the web pages of the app's site that its web views open: the legal documents
 * (model/content/LegalPages.kt), customer care and the chat bot (ui/webpage). Each is a small HTML
 * page generated on request; it tells a reader whose access-token cookie carries a token the stub
 * issued at sign-in from a guest, and links through the app's bridge (`Android.openLink`) to an article.
 */
package stubs

private val webPages = mapOf(
    "/legal/privacy" to "Privacy Policy",
    "/legal/terms" to "Terms of Service",
    "/customer-care" to "Customer Care",
    "/chat" to "Chat",
)

internal fun ApiStubServer.addWebPages() {
    webPages.forEach { (path, title) ->
        page(path) { call ->
            val reader = if (readerOf(call) == null) "guest" else "signed-in reader"
            """<!doctype html><html><head><meta charset="utf-8"><title>$title</title></head>
<body><h1>$title</h1><p>Shown to a $reader.</p>
<p><a href="#" onclick="Android.openLink(location.origin+'/story/001');return false;">An article</a></p></body></html>"""
        }
    }
}
