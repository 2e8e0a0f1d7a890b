/*
 * Holds the database file name and a map helper that compares keys as strings, so key 10 sorts
 * before key 9.
 */
package com.ixlato.lib.milton.shared.common.network

const val SHARED_NETWORK_CALLS_DATABASE_NAME = "shared-network-calls-database-2.db"

/**
 * Helper method that returns a Map ordered by the string form of its keys.
 */
fun <K, V> Map<K, V>.toSortedMap() = toList()
    .sortedBy { (it.first.toString()) }.toMap()
