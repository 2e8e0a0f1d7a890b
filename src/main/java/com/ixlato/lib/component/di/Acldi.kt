/*
 * Registers two Android-context singletons and offers top-level helpers that resolve dependencies
 * from the global Koin container. The inject variants return lazy delegates, while the get
 * variants resolve at once. The property helper reads a lazily held string. The modules extensions
 * let a KoinApplication run loader functions against itself. Koin must be started before any
 * helper runs, because each call reads the global context.
 */
package com.ixlato.lib.component.di

import com.ixlato.lib.component.utils.DhAppLaunchHelper
import com.ixlato.lib.component.utils.DhAppLaunchPreferences
import com.ixlato.lib.component.utils.DhStringFileLoader
import com.ixlato.lib.component.utils.DhStringFileLoaderAssets
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.context.GlobalContext
import org.koin.core.error.MissingPropertyException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.mp.KoinPlatformTools

val aclModule = module {
    // androidContext() only works if the Koin application was given an Android context at startup.
    single<DhStringFileLoader> { DhStringFileLoaderAssets(androidContext()) }
    single<DhAppLaunchHelper.AppLaunchPreferences> { DhAppLaunchPreferences(androidContext()) }
}

/**
 * GlobalContext is re-read on every access, so nothing is cached here.
 */
val koin: Koin
    get() = GlobalContext.get()

/**
 * Function form of [koin], as most callers write it.
 */
@JvmName("globalKoin")
fun getKoin(): Koin = koin

/**
 * Resolution is deferred until the returned Lazy's value is first read.
 */
inline fun <reified T : Any> inject(
    noinline parameters: (() -> ParametersHolder)? = null
) = koin.inject<T>(mode = KoinPlatformTools.defaultLazyMode(), parameters = parameters)

inline fun <reified T : Any> inject(
    name: String, noinline parameters: (() -> ParametersHolder)? = null
) = koin.inject<T>(named(name), mode = KoinPlatformTools.defaultLazyMode(), parameters = parameters)

inline fun <reified T : Any> inject(
    qualifier: Qualifier, noinline parameters: (() -> ParametersHolder)? = null
) = koin.inject<T>(qualifier, mode = KoinPlatformTools.defaultLazyMode(), parameters = parameters)

inline fun <reified T : Any> get(noinline parameters: (() -> ParametersHolder)? = null): T =
    koin.get<T>(parameters = parameters)

/**
 * The string is wrapped with named() to form the qualifier.
 */
inline fun <reified T : Any> get(
    name: String, noinline parameters: (() -> ParametersHolder)? = null
): T = koin.get<T>(named(name), parameters)

inline fun <reified T : Any> get(
    qualifier: Qualifier, noinline parameters: (() -> ParametersHolder)? = null
): T = koin.get<T>(qualifier, parameters)

/**
 * The stored property must itself be a Lazy<String>. A missing key throws instead of returning
 * null.
 */
@Throws(MissingPropertyException::class)
fun property(key: String): Lazy<String> =
    koin.getProperty<Lazy<String>>(key) ?: throw MissingPropertyException("Property '$key' not found")

/**
 * Loaders run in list order. An empty list does nothing.
 */
fun KoinApplication.modules(loaders: List<(KoinApplication) -> Unit>) =
    loaders.forEach { modules(it) }

fun KoinApplication.modules(loader: (KoinApplication) -> Unit) {
    loader(this)
}
