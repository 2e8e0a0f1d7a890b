/*
 * Stand-in for the Lyft Android SDK, which no registry serves: an estimated ride cost.
 */
package com.lyft.networking.apiObjects;

public class CostEstimate {
}
