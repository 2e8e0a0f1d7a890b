/*
 * Result of a remote call as a value: Success carries the data, Error the message of the failure.
 */
package com.ixlato.lib.patientSimplifier.domain.model

sealed class Resource<T>(val data: T? = null, val message: String? = null) {
    class Success<T>(data: T) : Resource<T>(data)
    class Error<T>(message: String, data: T? = null) : Resource<T>(data, message)
}
