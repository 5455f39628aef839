/*
 * A WeChat SDK response stub that always passes its argument check and reports itself as a
 * pay-by-WeChat command.
 */
package com.ft.ftchinese.wxapi

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp

class MockResp : BaseResp() {
    val errCode: Int = 0

    override fun checkArgs(): Boolean {
        return true
    }
    override fun getType(): Int {
        return ConstantsAPI.COMMAND_PAY_BY_WX
    }
}
