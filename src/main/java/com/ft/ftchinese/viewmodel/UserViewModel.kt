package com.ft.ftchinese.viewmodel

import android.app.Application
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.ft.ftchinese.model.reader.Account
import com.ft.ftchinese.store.SessionManager
import com.ft.ftchinese.store.WebAccessTokenStore

/**
 * Private to this file, so other files can declare their own TAG without a clash.
 */
private const val TAG = "UserViewModel"

/**
 * The signed-in account shared by the screens of an activity, backed by SessionManager.
 */
class UserViewModel(application: Application) : AndroidViewModel(application) {
    private val session = SessionManager.getInstance(application)
    private val webToken = WebAccessTokenStore.getInstance(application)

    val accountLiveData: MutableLiveData<Account?> = MutableLiveData(session.loadAccount())

    val loggedInLiveData: LiveData<Boolean> = accountLiveData.map { it != null }

    val account: Account?
        get() = accountLiveData.value

    fun saveAccount(account: Account) {
        session.saveAccount(account)
        account.webAccessToken?.let(webToken::save)
        publish(account)
    }

    // Picks up an account that another screen saved.
    fun reloadAccount() {
        publish(session.loadAccount(true))
    }

    fun logout() {
        session.logout()
        webToken.save(null)
        publish(null)
    }

    // A call's result may arrive off the main thread, where LiveData takes it by posting.
    private fun publish(account: Account?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            accountLiveData.value = account
        } else {
            accountLiveData.postValue(account)
        }
    }

    fun isWxSessionExpired(): Boolean {
        return account != null && session.loadWxSession()?.isExpired == true
    }
}
