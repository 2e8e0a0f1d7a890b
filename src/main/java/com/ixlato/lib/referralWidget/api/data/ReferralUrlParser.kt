/*
 * Turns a referral link into ReferralUrlParams.
 */
package com.ixlato.lib.referralWidget.api.data

import android.net.Uri

internal interface ReferralUrlParser {

    fun parseUri(uri: Uri): ReferralUrlParams
}
