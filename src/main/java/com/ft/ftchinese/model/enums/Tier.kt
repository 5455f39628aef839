/*
 * Enumerates two tiers that serialize and print as their lowercase symbol, map to a display string
 * resource, and are found from a symbol by fromString; in Android parcels they are written and
 * read by constant name instead.
 */
package com.ft.ftchinese.model.enums

import android.os.Parcel
import android.os.Parcelable
import com.ft.ftchinese.R
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

@Serializable
enum class Tier(val symbol: String): Parcelable {
    @SerialName("standard")
    STANDARD("standard"),
    @SerialName("premium")
    PREMIUM("premium");

    override fun toString(): String {
        return symbol
    }

    val stringRes: Int
        get() {
            return when(this) {
                STANDARD -> R.string.tier_standard
                PREMIUM -> R.string.tier_premium
            }
        }

    companion object {
        /**
         * The lookup is exact and case-sensitive: "premium" gives PREMIUM, but "Premium" or an
         * unknown string gives null.
         */
        private val stringToEnum = values().associateBy(Tier::symbol)

        @JvmStatic
        fun fromString(s: String?): Tier? {
            if (s == null) {
                return null
            }
            return stringToEnum[s]
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Tier> = object : Parcelable.Creator<Tier> {
            // This reads back the constant name that writeToParcel wrote, such as "PREMIUM",
            // rather than the symbol; a null string throws.
            override fun createFromParcel(p: Parcel) = valueOf(p.readString()!!)
            override fun newArray(size: Int): Array<Tier?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeString(name)
    }
}
