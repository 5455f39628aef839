/*
 * Builds a scrollable form of five text fields seeded from the given address. The save button
 * turns the fields' current text back into an Address for onSave. The field states come from
 * rememberInputState, so the caller's key(address) wrapper is what discards them when a new
 * address arrives.
 */
package com.ft.ftchinese.ui.account.address

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ft.ftchinese.R
import com.ft.ftchinese.model.reader.Address
import com.ft.ftchinese.ui.components.PrimaryBlockButton
import com.ft.ftchinese.ui.components.TextInput
import com.ft.ftchinese.ui.components.rememberInputState
import com.ft.ftchinese.ui.theme.Dimens

/**
 * The postal address, one field a part, starting from the saved one. Blank fields are sent as null.
 */
@Composable
fun AddressScreen(
    address: Address,
    loading: Boolean,
    onSave: (Address) -> Unit,
) {
    // A null part starts as an empty field, so an unset part left alone goes back as null. ifBlank
    // does not trim, so "  " is sent as null while " a b " keeps its spaces.
    val province = rememberInputState(initialValue = address.province ?: "")
    val city = rememberInputState(initialValue = address.city ?: "")
    val district = rememberInputState(initialValue = address.district ?: "")
    val street = rememberInputState(initialValue = address.street ?: "")
    val postcode = rememberInputState(initialValue = address.postcode ?: "")

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(Dimens.dp16)
    ) {
        TextInput(label = stringResource(id = R.string.label_province), state = province)
        TextInput(label = stringResource(id = R.string.label_city), state = city)
        TextInput(label = stringResource(id = R.string.label_district), state = district)
        TextInput(label = stringResource(id = R.string.label_street), state = street)
        TextInput(label = stringResource(id = R.string.label_postcode), state = postcode)

        Spacer(modifier = Modifier.height(Dimens.dp16))

        // Disabled while a request runs, so a second save can't start mid-request. No field is
        // validated, so an all-blank form sends an Address of five nulls.
        PrimaryBlockButton(
            onClick = {
                onSave(
                    Address(
                        province = province.field.value.ifBlank { null },
                        city = city.field.value.ifBlank { null },
                        district = district.field.value.ifBlank { null },
                        street = street.field.value.ifBlank { null },
                        postcode = postcode.field.value.ifBlank { null },
                    )
                )
            },
            enabled = !loading,
            text = stringResource(id = R.string.btn_save),
        )
    }
}
