/*
 * Stand-in for the ad SDK's request (com.google.ads.AdRequest): nothing is requested.
 */
package com.google.ads;

public class AdRequest {
	public AdRequest() {
	}
}
