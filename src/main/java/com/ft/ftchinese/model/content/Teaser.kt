package com.ft.ftchinese.model.content

import android.os.Parcel
import android.os.Parcelable
import com.ft.ftchinese.model.enums.ArticleType
import com.ft.ftchinese.model.reader.Permission
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * An entry of a channel list, reading history or the audio queue that leads to an article.
 */
@Serializable
data class Teaser(
    val id: String,
    val type: ArticleType,
    val subType: String? = null,
    val title: String = "",
    val tags: String = "",
    val audioUrl: String? = null,
    val radioUrl: String? = null,
    val audioId: String? = null,
    val isCreatedFromUrl: Boolean = false,
    val hideAd: Boolean = false,
    val language: Language = Language.CHINESE,
    val channelPerm: Permission? = null,
) : Parcelable {
    // The language the reader chose for this article.
    val langVariant: Language
        get() = language

    // Stories and premium articles are served as JSON; other types are plain web pages.
    val hasJsAPI: Boolean
        get() = type == ArticleType.Story || type == ArticleType.Premium

    val jsApiPath: String
        get() = "/api/$type/$id"

    fun withLangVariant(lang: Language) = copy(language = lang)

    // A teaser listed in a channel inherits the channel's permission.
    fun withParentPerm(perm: Permission?) = copy(channelPerm = perm)

    fun permission(): Permission = when {
        type == ArticleType.Premium -> Permission.PREMIUM
        channelPerm != null -> channelPerm
        else -> Permission.FREE
    }

    override fun describeContents() = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeString(Json.encodeToString(serializer(), this))
    }

    companion object CREATOR : Parcelable.Creator<Teaser> {
        override fun createFromParcel(p: Parcel) = Json.decodeFromString(serializer(), p.readString()!!)
        override fun newArray(size: Int): Array<Teaser?> = arrayOfNulls(size)
    }
}
