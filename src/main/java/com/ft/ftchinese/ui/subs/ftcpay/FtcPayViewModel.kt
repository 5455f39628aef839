/*
 * Holds the latest Alipay result as LiveData for observers to receive; both setters assign value,
 * so call them on the main thread.
 */
package com.ft.ftchinese.ui.subs.ftcpay

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FtcPayViewModel : ViewModel() {
    val aliPayResult: MutableLiveData<AliPayResult> by lazy {
        MutableLiveData()
    }

    fun setAliPayResult(r: AliPayResult) {
        aliPayResult.value = r
    }

    fun clear() {
        // Observers receive this null too, so they must ignore it.
        aliPayResult.value = null
    }
}
