package com.ft.ftchinese.ui.util

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object ShareUtils {
    // The app's id registered with WeChat; a placeholder until the app is registered.
    const val WX_APP_ID = "wx0000000000000000"

    fun createWxApi(context: Context): IWXAPI {
        return WXAPIFactory.createWXAPI(context, WX_APP_ID, false).apply {
            registerApp(WX_APP_ID)
        }
    }
}
