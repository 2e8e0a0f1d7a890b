/*
 * App-wide RxJava 2 event bus: post hands an event to every current subscriber, and register
 * gives the stream of posted events of one type (subclasses included). Events posted before
 * registering are not replayed.
 */
package com.ixlato.lib.rx2.bus

import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observable

class Rx2Bus private constructor() {

    private val bus: Relay<Any> = PublishRelay.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.accept(event)
    }

    fun <T : Any> register(eventClass: Class<T>): Observable<T> = bus.ofType(eventClass)

    companion object {
        private val bus by lazy { Rx2Bus() }

        @JvmStatic
        fun getInstance(): Rx2Bus = bus
    }
}
