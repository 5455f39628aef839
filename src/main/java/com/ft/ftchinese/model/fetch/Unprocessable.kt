/*
 * Holds file-private string codes naming kinds of field validation error.
 */
package com.ft.ftchinese.model.fetch

private const val codeAlreadyExists = "already_exists"
private const val codeInvalid = "invalid"
private const val codeMissing = "missing"
private const val codeMissingField = "missing_field"
