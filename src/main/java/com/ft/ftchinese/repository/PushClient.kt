package com.ft.ftchinese.repository

/**
 * These constants are file-private, so code outside PushClient.kt cannot use them.
 */
private const val TAG = "PushClient"

private const val LOG_PREFIX = "[FTCPush]"

private const val PUSH_PROVIDER_FCM = "fcm"

private const val PUSH_PROVIDER_VIVO = "vivo"

private const val PUSH_PLATFORM_ANDROID = "android"

private const val NOTIFICATION_DENIED = "denied"

private const val NOTIFICATION_GRANTED = "granted"
