// A shared boolean flag that is also the lock its users synchronize on.
package com.brivitra.patientengagement.core.mychartweb.cache

/**
 * A boolean that several callbacks share and also synchronize on, so a check and the change that
 * follows it happen together.
 */
class LockBoolean(private var value: Boolean) {
    fun get(): Boolean = value

    fun set(value: Boolean) {
        this.value = value
    }
}
