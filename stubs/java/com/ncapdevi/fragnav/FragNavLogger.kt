/*
 * Stand-in for the FragNav library, which no registry serves: receives the errors the fragment
 * navigator catches while committing its transactions.
 */
package com.ncapdevi.fragnav

interface FragNavLogger {
    fun error(message: String, throwable: Throwable)
}
