/*
 * Declares an empty interface with no members to implement.
 */
package com.ixlato.lib.milton.setu.authenication

interface OnLoginListenerStub
