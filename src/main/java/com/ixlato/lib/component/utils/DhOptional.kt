/*
 * Wraps a nullable value, null by default, with data-class equality, hashing and copy.
 */
package com.ixlato.lib.component.utils

data class DhOptional<T>(val item: T?=null)
