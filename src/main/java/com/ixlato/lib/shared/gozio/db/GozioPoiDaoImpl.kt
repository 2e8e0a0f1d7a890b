/*
 * Helpers that run SQLDelight queries and map their rows, either once or on every Flow emission.
 */
package com.ixlato.lib.shared.gozio.db

import app.cash.sqldelight.Query
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private inline fun <T, R> Query<out T>.executeAndMap(transform: (T) -> R): List<R> =
    executeAsList().map(transform)

/**
 * crossinline is needed because transform runs inside map's lambda.
 */
private inline fun <T, R> Flow<Query<out T>>.executeAndMap(crossinline transform: (T) -> R): Flow<List<R>> =
    map { it.executeAndMap(transform) }
