/*
 * Adds suspend helpers to MyChartJavascriptInterface that each pass a reference to one of the
 * interface's check functions to WebViewGlobals.getValueFromWebFunctionCallbackAsync and return
 * the resulting Deferred<Boolean>. Each helper only starts the query, and the caller decides when
 * to await it. tryGoBack awaits them one at a time in a fixed priority order.
 */
package com.brivitra.patientengagement.core.mychartweb

import com.brivitra.patientengagement.core.webview.WebViewGlobals
import kotlinx.coroutines.Deferred

internal suspend fun MyChartJavascriptInterface.queryCancelExists(): Deferred<Boolean> =
    WebViewGlobals.getValueFromWebFunctionCallbackAsync(::checkIfCancelExists)

internal suspend fun MyChartJavascriptInterface.queryLegacyMobileBackImplemented(): Deferred<Boolean> =
    WebViewGlobals.getValueFromWebFunctionCallbackAsync(::checkIfLegacyMobileBackImplemented)

internal suspend fun MyChartJavascriptInterface.queryMobileBackImplemented(): Deferred<Boolean> =
    WebViewGlobals.getValueFromWebFunctionCallbackAsync(::checkIfMobileBackImplemented)

internal suspend fun MyChartJavascriptInterface.queryPopupExists(): Deferred<Boolean> =
    WebViewGlobals.getValueFromWebFunctionCallbackAsync(::checkIfPopupExists)

internal suspend fun MyChartJavascriptInterface.queryPreviousStepExists(): Deferred<Boolean> =
    WebViewGlobals.getValueFromWebFunctionCallbackAsync(::checkIfPreviousStepExists)
