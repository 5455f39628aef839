package com.ft.ftchinese.model.fetch

import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * A response with an error status. The message is the body's "message" field, or the status text.
 */
class APIError(
    val statusCode: Int,
    override val message: String,
) : Exception(message) {
    companion object {
        fun from(statusCode: Int, statusText: String, body: String?): APIError {
            val message = try {
                body?.let { marshaller.parseToJsonElement(it).jsonObject["message"]?.jsonPrimitive?.contentOrNull }
            } catch (e: Exception) {
                null
            }
            return APIError(statusCode, message ?: statusText)
        }
    }
}
