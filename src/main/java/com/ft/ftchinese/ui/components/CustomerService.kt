/*
 * Renders a titled customer service section with a teal divider and a single text button that
 * tries to start a customer service email. When IntentsUtil reports that sending failed, it shows
 * a long toast instead. A preview composable renders the block with a background for the design
 * tools.
 */
package com.ft.ftchinese.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.ft.ftchinese.R
import com.ft.ftchinese.ui.theme.OColor
import com.ft.ftchinese.ui.util.IntentsUtil
import com.ft.ftchinese.ui.util.longToast

/**
 * Customer Service Block
 */
@Composable
fun CustomerService() {
    // The context is read during composition because the click lambda runs outside composition,
    // where LocalContext cannot be read.
    val ctx = LocalContext.current

    Box(
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(id = R.string.title_customer_service),
                style = MaterialTheme.typography.h6,
            )
            Divider(color = OColor.teal)
            PlainTextButton(
                onClick = {
                    if (!IntentsUtil.sendCustomerServiceEmail(ctx)) {
                        // Without this toast, a tap would have no visible effect when the email
                        // cannot be sent.
                        ctx.longToast(R.string.prompt_no_email_app)
                    }
                },
                text = stringResource(id = R.string.customer_service_email),
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewCustomerService() {
    CustomerService()
}
