package com.ft.ftchinese.model.content

import android.os.Parcel
import android.os.Parcelable

/**
 * A web page opened in the app's web view: its title and address.
 */
data class WebpageMeta(
    val title: String,
    val canonicalUrl: String,
) : Parcelable {
    val url: String
        get() = canonicalUrl

    override fun describeContents() = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeString(title)
        p.writeString(canonicalUrl)
    }

    companion object CREATOR : Parcelable.Creator<WebpageMeta> {
        override fun createFromParcel(p: Parcel) = WebpageMeta(p.readString().orEmpty(), p.readString().orEmpty())
        override fun newArray(size: Int): Array<WebpageMeta?> = arrayOfNulls(size)
    }
}
