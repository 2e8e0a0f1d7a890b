/*
 * Builds the Moshi setup that decodes action JSON into CommonAction subtypes by the "type" field,
 * and turns plain strings into web or internal-app-link actions. Moshi consults factories in the
 * order they were added, so the polymorphic factory sees CommonAction requests before
 * KotlinJsonAdapterFactory does.
 */
package com.ixlato.lib.common.action

import android.util.Patterns
import android.webkit.URLUtil
import com.ixlato.lib.networking.moshi.SemiSafePolymorphicJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * A getter, not a stored property, so every access builds a new Moshi instance.
 */
internal val moshi: Moshi
    get() = Moshi.Builder()
            .addCommonActionsSubtypes()
            .add(KotlinJsonAdapterFactory())
            .build()

/**
 * Each subtype's tag must match the "type" value in the JSON; the phone and liaison tags come from
 * their classes' TYPE constants, so registration and construction use the same tag.
 */
fun Moshi.Builder.addCommonActionsSubtypes(): Moshi.Builder = add(
        SemiSafePolymorphicJsonAdapterFactory.of(CommonAction::class.java, "type")
                .withSubtype(CommonActionAddress::class.java, "address")
                .withSubtype(CommonActionDismiss::class.java, "dismiss")
                .withSubtype(CommonActionExternalAppLink::class.java, "external_app_link")
                .withSubtype(CommonActionInternalAppLink::class.java, "internal_app_link")
                .withSubtype(CommonActionProviderLogoutLink::class.java, "provider_logout")
                .withSubtype(CommonActionPhone::class.java, CommonActionPhone.TYPE)
                .withSubtype(CommonActionLiaisonPhone::class.java, CommonActionLiaisonPhone.TYPE)
                .withSubtype(CommonActionLiaisonWeb::class.java, CommonActionLiaisonWeb.TYPE)
                .withSubtype(CommonActionVideoWeb::class.java, "video_web")
                .withSubtype(CommonActionWeb::class.java, "web")
)

fun String.toCommonAction(): CommonAction = if (URLUtil.isValidUrl(this) || Patterns.WEB_URL.matcher(this).matches()) {
    CommonActionWeb.internal(this)
} else {
    CommonActionWeb.external(this)
}

fun String.toCommonActionInternalAppLink(): CommonAction = CommonActionInternalAppLink.push(this)
