/*
 * Gathers the dependency definitions of every feature library into one Koin module,
 * featureModules, so the application can load them all by registering a single module. It declares
 * nothing of its own: every entry is a module exported by a library and brought in through
 * includes. The module block runs once, when this top-level property is initialized, and later
 * readers share that same Module instance.
 */
package com.ixlato.app.enterprise

import com.ixlato.lib.blog.blogModule
import com.ixlato.lib.eone.remoteconfig.eoneRemoteConfig
import com.ixlato.lib.eula.eulaModule
import com.ixlato.lib.events.eventsModule
import com.ixlato.lib.externalLinks.externalLinksModule
import com.ixlato.lib.gozio.gozioModule
import com.ixlato.lib.homescreen.homescreenModule
import com.ixlato.lib.introduction.introModule
import com.ixlato.lib.library.coffey.libraryModule
import com.ixlato.lib.locations.locationsModule
import com.ixlato.lib.login.loginModule
import com.ixlato.lib.mapWidget.mapWidgetModule
import com.ixlato.lib.mealplans.mealplansModule
import com.ixlato.lib.meditations.meditationsModule
import com.ixlato.lib.message.messageModule
import com.ixlato.lib.myChartNativeLogin.myChartNativeLoginModule
import com.ixlato.lib.mychart.mychartModule
import com.ixlato.lib.pagebuilder.pageBuilderModule
import com.ixlato.lib.patientSimplifier.patientSimplifierModule
import com.ixlato.lib.picker.pickerModule
import com.ixlato.lib.providerLogin.providerLoginModule
import com.ixlato.lib.providers.providersModule
import com.ixlato.lib.push.fcm.di.fcmModule
import com.ixlato.lib.referralWidget.referralWidgetModule
import com.ixlato.lib.rideshare.rideshareModule
import com.ixlato.lib.segmentedView.segmentedViewModule
import com.ixlato.lib.specialties.specialtiesModule
import com.ixlato.lib.valet.valetModule
import com.ixlato.lib.wayfinding.wayfindingModule
import com.ixlato.lib.webclient.webClientModule
import com.ixlato.lib.zoom.zoomModule
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Contains dependencies of each Feature module.
 */
val featureModules: Module = module {
    // Including a module adds its definitions along with those of its own includes, so adding a
    // feature library to the app means listing its module here. The order matters only when two
    // modules define the same type without a qualifier, and then Koin's override setting decides
    // the outcome.
    includes(
            eoneRemoteConfig,
            homescreenModule,
            blogModule,
            eulaModule,
            eventsModule,
            externalLinksModule,
            fcmModule,
            gozioModule,
            introModule,
            libraryModule,
            locationsModule,
            loginModule,
            mapWidgetModule,
            mealplansModule,
            meditationsModule,
            messageModule,
            mychartModule,
            myChartNativeLoginModule,
            pageBuilderModule,
            pickerModule,
            providerLoginModule,
            providersModule,
            segmentedViewModule,
            specialtiesModule,
            referralWidgetModule,
            rideshareModule,
            valetModule,
            wayfindingModule,
            webClientModule,
            zoomModule,
            patientSimplifierModule,
    )
}
