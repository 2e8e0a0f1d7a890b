/*
 * Stand-in for the Lyft Android SDK, which no registry serves: an estimated pickup time.
 */
package com.lyft.networking.apiObjects;

public class Eta {
}
