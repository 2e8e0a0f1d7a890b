/*
 * Stateless marker posted on the Rx2Bus when a forced app update is required.
 */
package com.ixlato.app.enterprise.api.update

object AppForceUpdateEvent
