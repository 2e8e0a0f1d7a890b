/*
 * Extension helpers that query and rebuild a set of filter params looked up by key. Updates copy
 * the set, replace any entry with the same key and by default drop entries whose value is null, so
 * callers must keep the returned set. The emptiness checks can first pass the set through
 * attemptToRemoveLocationParams, then test the rest without that step.
 */
package com.ixlato.lib.milton.paramvalue

import com.ixlato.lib.milton.attemptToRemoveLocationParams
import com.ixlato.lib.milton.paramvalue.impl.FilterParamString
import com.ixlato.lib.milton.paramvalue.impl.FilterParamStringList

/**
 * Determine if all parameters have no values
 *
 * @return True if it has no values or its values are null
 */
fun Set<FilterParamValue>.isEmptyParams(excludeLocationParams:Boolean = true) = if(excludeLocationParams) attemptToRemoveLocationParams().isEmptyParams(false) else isEmpty() || all {
    val list = it as? FilterParamStringList
    // A param counts as empty when its value is null, an empty string list or a blank string, and
    // an empty set is empty as well.
    it.value == null || (list?.value?.isEmpty() == true) || (it.value as? String)?.isBlank() == true
}

/**
 * Determine if all parameters have any value
 *
 * @return True if it has any value
 */
fun Set<FilterParamValue>.isNotEmptyParams(excludeLocationParams:Boolean = true) = !isEmptyParams(excludeLocationParams)

/**
 * Find key's value in Tag list
 * @key The key you are looking for
 * @return The assigned value
 */
fun Set<FilterParamValue>.findValueWithKey(key: String) = find { it.key == key }?.value

/**
 * Find key's value in Tag list as String
 * @key The key you are looking for
 * @return The assigned value of the matching [FilterParamString]
 */
fun Set<FilterParamValue>.findStringParamWithKey(key: String) = filterIsInstance<FilterParamString>().find { it.key == key }?.value

/**
 * Update the value if the key matches, otherwise insert
 *
 * @param param The the param to search for
 * @param discardNullValues Whether entries with null values are removed from the result
 * @return The _new_ Tag list updated
 */
fun Set<FilterParamValue>.updateParam(param: FilterParamValue,discardNullValues :Boolean = true): Set<FilterParamValue> {
    // A param without a key is ignored and the receiver is returned as is.
    if (param.key == null) return this
    val list = toMutableSet()
    // Removing the old entry by key first leaves one entry for that key, even when the values
    // differ.
    list.find { it.key == param.key }?.let {
        list.remove(it)
    }
    list.add(param)
    // With discardNullValues true, adding a param whose value is null deletes that key from the
    // result.
    return if(discardNullValues) list.discardNullValues() else list
}

/**
 * Discard all entries with null values
 * @return The _new_ tag list
 */
fun Set<FilterParamValue>.discardNullValues() = filter { it.value != null}.toSet()

/**
 * For each param in [params]
 * @see [updateParam]
 * @return The _new_ Tag list updated with [params]
 */
fun Set<FilterParamValue>.updateParams(params: Set<FilterParamValue>): Set<FilterParamValue> {
    var result = this
    // Each step uses the default discardNullValues, so null-valued entries in params remove their
    // keys and older null entries are dropped too.
    params.forEach { result = result.updateParam(it) }
    return result
}

/**
 * Search if has key
 * @params key The key you are looking for
 * @return True if the list has any [key]
 */
fun Set<FilterParamValue>.hasKey(key: String) = any { it.key == key }
