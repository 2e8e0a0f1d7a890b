/*
 * Stand-in for the Uber Rides Android SDK, which no registry serves: an error answered by the Uber
 * API.
 */
package com.uber.sdk.rides.client.error;

public class ApiError {
}
